/*
 * Axis client stub behind all three CoP port interfaces. Every public method goes through invoke,
 * which builds a new Call, targets the stored endpoint, names the operation in this stub's
 * namespace, registers mappings for the schema types, copies the stub's headers onto the call and
 * converts the result to the declared type. An operation of another port called on this stub is
 * still sent in this stub's namespace.
 */
package com.qualara.cop.ws.axis;

import java.lang.reflect.Array;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.utils.JavaUtils;

import com.qualara.cop.schema.ClusterCriteria;
import com.qualara.cop.schema.ClusterId;
import com.qualara.cop.schema.ConfigFile;
import com.qualara.cop.schema.ConfigFilesRequest;
import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.Request;
import com.qualara.cop.schema.Response;
import com.qualara.cop.schema.ServerCluster;
import com.qualara.cop.schema.ServiceRequest;
import com.qualara.cop.schema.StatusResponse;
import com.qualara.cop.schema.types.State;

/**
 * The stub of the three CoP ports: calls the operation of the same name, in the port's
 * namespace, on the port's URL, with the stub's headers.
 */
public class SPSSCOPStub extends Stub implements RoutingService, StatusService, ConfigurationService {

	/** Namespace of the schema types. */
	public static final String SCHEMA_NAMESPACE = "urn:spsscop-schema";

	/**
	 * Every bean type that can appear in a request or response; each gets a bean mapping and a
	 * mapping for its array type, so a schema bean missing here cannot be sent or decoded.
	 */
	private static final Class<?>[] BEANS = { ClusterCriteria.class, ClusterId.class, ConfigFile.class,
		ConfigFilesRequest.class, ManagedServer.class, PropertyValue.class, Request.class, Response.class,
		ServerCluster.class, ServiceRequest.class, StatusResponse.class };

	/**
	 * One of the three SPSSCOPLocator namespaces, fixed for the life of the stub.
	 */
	private final String mNamespace;

	/**
	 * Package-private, so stubs come from SPSSCOPLocator; cachedEndpoint and service are inherited
	 * Stub fields.
	 */
	SPSSCOPStub(URL endpoint, Service service, String namespace) {
		this.cachedEndpoint = endpoint;
		this.service = service;
		mNamespace = namespace;
	}

	/**
	 * The schema type of a bean, or "ArrayOf" and the bean's name for its array.
	 */
	private static QName getXmlType(Class<?> type) {
		// Example: ManagedServer maps to {urn:spsscop-schema}ManagedServer and ManagedServer[] to
		// {urn:spsscop-schema}ArrayOfManagedServer.
		return new QName(SCHEMA_NAMESPACE, type.isArray() ? "ArrayOf" + type.getComponentType().getSimpleName() : type.getSimpleName());
	}

	private <T> T invoke(String operation, Class<T> returnType, Object... params) throws RemoteException {
		try {
			// Each request gets a new Call, so mappings and headers of earlier calls never carry
			// over.
			Call call = _createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			call.setOperationName(new QName(mNamespace, operation));
			for (Class<?> bean : BEANS) {
				// The empty array exists only to obtain the array Class, e.g.
				// ManagedServer[].class.
				Class<?> array = Array.newInstance(bean, 0).getClass();
				call.registerTypeMapping(bean, getXmlType(bean), new BeanSerializerFactory(bean, getXmlType(bean)),
						new BeanDeserializerFactory(bean, getXmlType(bean)), false);
				call.registerTypeMapping(array, getXmlType(array), new ArraySerializerFactory(array, getXmlType(array)),
						new ArrayDeserializerFactory(), false);
			}
			// State is an enum, so it needs enum factories rather than bean ones, and it has no
			// array mapping.
			QName stateType = getXmlType(State.class);
			call.registerTypeMapping(State.class, stateType, new EnumSerializerFactory(State.class, stateType),
					new EnumDeserializerFactory(State.class, stateType), false);
			// Copies headers set on this stub, such as WSSecurityUtil's Security header, onto the
			// call; without this step the request is sent without them.
			setRequestHeaders(call);
			// JavaUtils.convert turns the decoded result into returnType, e.g. an Object[] into
			// ManagedServer[], and cast checks it.
			return returnType.cast(JavaUtils.convert(call.invoke(params), returnType));
		} catch (ServiceException e) {
			// AxisFault is already a RemoteException, so wrapping ServiceException lets every
			// method declare only RemoteException.
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public Response sanityCheck(Request request) throws RemoteException {
		return invoke("sanityCheck", Response.class, request);
	}

	public ManagedServer[] getServices(PropertyValue[] propertyValues) throws RemoteException {
		// Casting to Object makes the array one argument; without the cast, varargs would spread
		// its elements as separate parameters.
		return invoke("getServices", ManagedServer[].class, (Object) propertyValues);
	}

	public ManagedServer[] getServicesByType(ServiceRequest request, PropertyValue[] propertyValues) throws RemoteException {
		return invoke("getServicesByType", ManagedServer[].class, request, propertyValues);
	}

	public ManagedServer getService(ServiceRequest request, PropertyValue[] propertyValues) throws RemoteException {
		return invoke("getService", ManagedServer.class, request, propertyValues);
	}

	public ManagedServer getServiceById(ServiceRequest request) throws RemoteException {
		return invoke("getServiceById", ManagedServer.class, request);
	}

	public ServerCluster[] getServerClusters(Request request) throws RemoteException {
		return invoke("getServerClusters", ServerCluster[].class, request);
	}

	public ServerCluster getServerCluster(ClusterId clusterId) throws RemoteException {
		return invoke("getServerCluster", ServerCluster.class, clusterId);
	}

	public ManagedServer[] getServicesFromServerCluster(ClusterId clusterId) throws RemoteException {
		return invoke("getServicesFromServerCluster", ManagedServer[].class, clusterId);
	}

	public ManagedServer getServiceFromServerCluster(ClusterCriteria criteria) throws RemoteException {
		return invoke("getServiceFromServerCluster", ManagedServer.class, criteria);
	}

	public ClusterId createServerCluster(ServerCluster cluster) throws RemoteException {
		return invoke("createServerCluster", ClusterId.class, cluster);
	}

	public Response deleteServerCluster(ClusterId clusterId) throws RemoteException {
		return invoke("deleteServerCluster", Response.class, clusterId);
	}

	public Response updateServerCluster(ServerCluster cluster) throws RemoteException {
		return invoke("updateServerCluster", Response.class, cluster);
	}

	public StatusResponse registerService(ManagedServer server) throws RemoteException {
		return invoke("registerService", StatusResponse.class, server);
	}

	public StatusResponse updateService(ManagedServer server) throws RemoteException {
		return invoke("updateService", StatusResponse.class, server);
	}

	public ConfigFile[] getServiceConfigFiles(ConfigFilesRequest request) throws RemoteException {
		return invoke("getServiceConfigFiles", ConfigFile[].class, request);
	}

	public Response storeServiceConfigFiles(ConfigFile[] files) throws RemoteException {
		// Same Object cast as in getServices, so the files go as one array argument.
		return invoke("storeServiceConfigFiles", Response.class, (Object) files);
	}
}
