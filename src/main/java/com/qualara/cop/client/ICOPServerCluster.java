package com.qualara.cop.client;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import com.qualara.cop.schema.ClusterCriteria;
import com.qualara.cop.schema.ClusterId;
import com.qualara.cop.schema.ConfigFile;
import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.ServerCluster;

/**
 * The CoP client interface for services, server clusters and configuration files.
 */
public interface ICOPServerCluster extends ICOPClient {

	/** Get the list of service config files, written to outputLoc. */
	ConfigFile[] getSPSSServiceConfigFiles(String outputLoc) throws ServiceException, RemoteException, MalformedURLException;

	/** Store the service config files. */
	boolean storeSPSSServiceConfigFiles(String[] files);

	/** Get every managed server. */
	ManagedServer[] getServices();

	/** Get the Managed Services with the serviceType. */
	ManagedServer[] getServicesByType(String serviceType);

	/** Get the ManagedServer instance with the serviceType. */
	ManagedServer getService(String serviceType);

	/** Get the ManagedServer instance with the given id. */
	ManagedServer getServiceById(String Id);

	/** Get the list of server clusters. */
	ServerCluster[] getServerClusters();

	/** Get the ServerCluster instance with the clusterId. */
	ServerCluster getServerCluster(String clusterId);

	/** Get Managed Servers from the cluster. */
	ManagedServer[] getServicesFromCluster(String clusterId);

	/** Get a ManagedServer instance from the cluster. */
	ManagedServer getServiceFromCluster(ClusterCriteria inClusterCriteria);

	/** Create ServerCluster. */
	String createClusterServer(ServerCluster inServerCluster);

	/** Delete ServerCluster. */
	boolean deleteClusterServer(ClusterId inClusterId);

	/** Update ServerCluster. */
	boolean updateClusterServer(ServerCluster inServerCluster);
}
