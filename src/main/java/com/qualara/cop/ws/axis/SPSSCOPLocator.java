/*
 * Axis Service that returns a new SPSSCOPStub on each call, bound to the given endpoint URL and to
 * one of three operation namespaces. The namespace alone decides whether the stub works as the
 * Routing, Status or Configuration port.
 */
package com.qualara.cop.ws.axis;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Gives the JAX-RPC stubs of the CoP's Routing, Status and Configuration services.
 */
public class SPSSCOPLocator extends Service {

	/** Namespace of the Routing operations. */
	public static final String ROUTING_NAMESPACE = "urn:spsscop-routing";

	/** Namespace of the Status operations. */
	public static final String STATUS_NAMESPACE = "urn:spsscop-status";

	/** Namespace of the Configuration operations. */
	public static final String CONFIGURATION_NAMESPACE = "urn:spsscop-configuration";

	public RoutingService getRouting(URL portAddress) throws ServiceException {
		// Each call makes a new stub, so headers set on one port's stub do not reach another.
		return new SPSSCOPStub(portAddress, this, ROUTING_NAMESPACE);
	}

	public StatusService getStatus(URL portAddress) throws ServiceException {
		return new SPSSCOPStub(portAddress, this, STATUS_NAMESPACE);
	}

	public ConfigurationService getConfiguration(URL portAddress) throws ServiceException {
		return new SPSSCOPStub(portAddress, this, CONFIGURATION_NAMESPACE);
	}
}
