package com.qualara.cop.client;

/**
 * The CoP client interface of a requester (server manager).
 */
public interface ICOPClientForRequester extends ICOPClient {

	/** Register ManagedServer using tags which is stored in spssservice.xml. */
	boolean registerService();
}
