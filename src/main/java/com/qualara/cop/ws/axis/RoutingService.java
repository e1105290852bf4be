/*
 * Remote interface of the routing operations, implemented by SPSSCOPStub, which sends each method
 * as the operation of the same name in the routing namespace, with its arguments in the declared
 * order.
 */
package com.qualara.cop.ws.axis;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.qualara.cop.schema.ClusterCriteria;
import com.qualara.cop.schema.ClusterId;
import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.Request;
import com.qualara.cop.schema.Response;
import com.qualara.cop.schema.ServerCluster;
import com.qualara.cop.schema.ServiceRequest;

/**
 * The CoP's Routing service: finds services and manages server clusters.
 */
public interface RoutingService extends Remote {

	/**
	 * Round trip with an empty Request; the Response shows whether the CoP answers.
	 */
	Response sanityCheck(Request request) throws RemoteException;

	/**
	 * The PropertyValue array travels as one argument of the query.
	 */
	ManagedServer[] getServices(PropertyValue[] propertyValues) throws RemoteException;

	ManagedServer[] getServicesByType(ServiceRequest request, PropertyValue[] propertyValues) throws RemoteException;

	ManagedServer getService(ServiceRequest request, PropertyValue[] propertyValues) throws RemoteException;

	ManagedServer getServiceById(ServiceRequest request) throws RemoteException;

	ServerCluster[] getServerClusters(Request request) throws RemoteException;

	ServerCluster getServerCluster(ClusterId clusterId) throws RemoteException;

	ManagedServer[] getServicesFromServerCluster(ClusterId clusterId) throws RemoteException;

	ManagedServer getServiceFromServerCluster(ClusterCriteria criteria) throws RemoteException;

	/**
	 * The new cluster's id comes back as a ClusterId, the type that deleteServerCluster,
	 * getServerCluster and getServicesFromServerCluster take.
	 */
	ClusterId createServerCluster(ServerCluster cluster) throws RemoteException;

	Response deleteServerCluster(ClusterId clusterId) throws RemoteException;

	Response updateServerCluster(ServerCluster cluster) throws RemoteException;
}
