package com.qualara.cop.client;

/**
 * The interface types of the CoP client, given to COPClientImpl.setRequesterType.
 */
public class COPClientFactory {

	/** Requester (Server manager) interface. */
	public static final int REQUESTER_INTERFACE_TYPE = 0;

	/** Server interface. */
	public static final int SERVER_INTERFACE_TYPE = 1;
}
