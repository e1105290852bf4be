/*
 * Remote interface of the status operations, implemented by SPSSCOPStub; both send a whole
 * ManagedServer and get back a StatusResponse.
 */
package com.qualara.cop.ws.axis;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.StatusResponse;

/**
 * The CoP's Status service: registers managed servers and their updates.
 */
public interface StatusService extends Remote {

	StatusResponse registerService(ManagedServer server) throws RemoteException;

	StatusResponse updateService(ManagedServer server) throws RemoteException;
}
