/*
 * Remote interface of the configuration operations, implemented by SPSSCOPStub: one fetches the
 * files matching a ConfigFilesRequest, the other sends files to store and returns the CoP's
 * Response.
 */
package com.qualara.cop.ws.axis;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.qualara.cop.schema.ConfigFile;
import com.qualara.cop.schema.ConfigFilesRequest;
import com.qualara.cop.schema.Response;

/**
 * The CoP's Configuration service: keeps the configuration files of services.
 */
public interface ConfigurationService extends Remote {

	ConfigFile[] getServiceConfigFiles(ConfigFilesRequest request) throws RemoteException;

	Response storeServiceConfigFiles(ConfigFile[] files) throws RemoteException;
}
