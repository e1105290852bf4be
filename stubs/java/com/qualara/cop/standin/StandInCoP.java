/*
 * Stand-in for the CoP server, which can't be had here. It serves the Routing, Status and
 * Configuration services on Axis's SimpleAxisServer and keeps its registry in memory.
 */
package com.qualara.cop.standin;

import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocketFactory;
import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.message.MessageElement;
import org.apache.axis.transport.http.SimpleAxisServer;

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
import com.qualara.cop.util.ManagedServerHelper;
import com.qualara.security.ws.axis.WSSecurityUtil;

/**
 * Stand-in for the CoP: the operations of its three services over one in-memory registry.
 */
public class StandInCoP {

	private static Logger mLogger = Logger.getLogger(StandInCoP.class.getName());

	private static final AtomicInteger mNextId = new AtomicInteger();

	private static final Map<String, ManagedServer> mServers = new LinkedHashMap<String, ManagedServer>();

	private static final Map<String, ServerCluster> mClusters = new LinkedHashMap<String, ServerCluster>();

	// Files by service type (or identifier), then by file name.
	private static final Map<String, Map<String, ConfigFile>> mConfigFiles = new LinkedHashMap<String, Map<String, ConfigFile>>();

	/**
	 * Starts the stand-in on the port (0 for a free one), serving HTTPS when ssl is true.
	 */
	public static SimpleAxisServer start(int port, boolean ssl) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(StandInCoP.class.getResourceAsStream("/standin-cop.wsdd")));
		server.setServerSocket(ssl ? SSLServerSocketFactory.getDefault().createServerSocket(port) : new ServerSocket(port));
		server.start(true);
		return server;
	}

	/**
	 * Runs the stand-in: PORT [ssl].
	 */
	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("ssl")).getServerSocket().getLocalPort();
		mLogger.info("Stand-in CoP listening on port " + port);
		Thread.currentThread().join();
	}

	// Status service

	public StatusResponse registerService(ManagedServer server) {
		log("registerService", server);
		synchronized (mServers) {
			String id = server.getIdentifier();
			if (id == null || id.equals("-1") || !mServers.containsKey(id)) {
				server.setIdentifier(Integer.toString(mNextId.incrementAndGet()));
			}
			return store(server);
		}
	}

	public StatusResponse updateService(ManagedServer server) throws RemoteException {
		log("updateService", server);
		synchronized (mServers) {
			if (!mServers.containsKey(server.getIdentifier())) {
				throw new RemoteException("Unknown service: " + server.getIdentifier());
			}
			return store(server);
		}
	}

	// Routing service

	public Response sanityCheck(Request request) {
		log("sanityCheck", null);
		return response("success");
	}

	public ManagedServer[] getServices(PropertyValue[] propertyValues) {
		log("getServices", null);
		return select(null, null);
	}

	public ManagedServer[] getServicesByType(ServiceRequest request, PropertyValue[] propertyValues) {
		log("getServicesByType", null);
		return select(request.getType(), null);
	}

	public ManagedServer getService(ServiceRequest request, PropertyValue[] propertyValues) {
		log("getService", null);
		return leastLoaded(select(request.getType(), State.RUNNING));
	}

	public ManagedServer getServiceById(ServiceRequest request) {
		log("getServiceById", null);
		synchronized (mServers) {
			return mServers.get(request.getId());
		}
	}

	public ClusterId createServerCluster(ServerCluster cluster) {
		log("createServerCluster", null);
		ClusterId clusterId = new ClusterId();
		clusterId.setId(Integer.toString(mNextId.incrementAndGet()));
		cluster.setId(clusterId.getId());
		synchronized (mClusters) {
			mClusters.put(clusterId.getId(), cluster);
		}
		return clusterId;
	}

	public ServerCluster[] getServerClusters(Request request) {
		log("getServerClusters", null);
		synchronized (mClusters) {
			return mClusters.values().toArray(new ServerCluster[0]);
		}
	}

	public ServerCluster getServerCluster(ClusterId clusterId) {
		log("getServerCluster", null);
		synchronized (mClusters) {
			return mClusters.get(clusterId.getId());
		}
	}

	public ManagedServer[] getServicesFromServerCluster(ClusterId clusterId) {
		log("getServicesFromServerCluster", null);
		return members(clusterId.getId(), null);
	}

	public ManagedServer getServiceFromServerCluster(ClusterCriteria criteria) {
		log("getServiceFromServerCluster", null);
		return leastLoaded(members(criteria.getClusterId(), criteria.getState() == null ? State.RUNNING : criteria.getState()));
	}

	public Response updateServerCluster(ServerCluster cluster) {
		log("updateServerCluster", null);
		synchronized (mClusters) {
			return response(mClusters.replace(cluster.getId(), cluster) != null ? "0" : "1");
		}
	}

	public Response deleteServerCluster(ClusterId clusterId) {
		log("deleteServerCluster", null);
		synchronized (mClusters) {
			return response(mClusters.remove(clusterId.getId()) != null ? "0" : "1");
		}
	}

	// Configuration service

	public Response storeServiceConfigFiles(ConfigFile[] files) {
		log("storeServiceConfigFiles", null);
		for (ConfigFile file : files) {
			ManagedServer server;
			synchronized (mServers) {
				server = mServers.get(file.getIdentifier());
			}
			String key = server != null ? server.getServiceType() : file.getIdentifier();
			synchronized (mConfigFiles) {
				if (!mConfigFiles.containsKey(key)) {
					mConfigFiles.put(key, new LinkedHashMap<String, ConfigFile>());
				}
				mConfigFiles.get(key).put(file.getFileName(), file);
			}
		}
		return response("0");
	}

	public ConfigFile[] getServiceConfigFiles(ConfigFilesRequest request) {
		log("getServiceConfigFiles", null);
		synchronized (mConfigFiles) {
			Map<String, ConfigFile> files = mConfigFiles.get(request.getServiceType());
			if (files == null) {
				files = mConfigFiles.get(request.getId());
			}
			return files == null ? new ConfigFile[0] : files.values().toArray(new ConfigFile[0]);
		}
	}

	// Registry

	private static StatusResponse store(ManagedServer server) {
		if (server.getName() == null) {
			server.setName(server.getServiceType() + "-" + server.getIdentifier());
		}
		mServers.put(server.getIdentifier(), server);
		StatusResponse response = new StatusResponse();
		response.setId(server.getIdentifier());
		response.setName(server.getName());
		return response;
	}

	// The servers of the type (any when null) in the state (any when null).
	private static ManagedServer[] select(String type, State state) {
		List<ManagedServer> selected = new ArrayList<ManagedServer>();
		synchronized (mServers) {
			for (ManagedServer server : mServers.values()) {
				if ((type == null || type.equals(server.getServiceType())) && (state == null || state == server.getState())) {
					selected.add(server);
				}
			}
		}
		return selected.toArray(new ManagedServer[0]);
	}

	// The registered members of the cluster in the state (any when null); null for no cluster.
	private static ManagedServer[] members(String clusterId, State state) {
		ServerCluster cluster;
		synchronized (mClusters) {
			cluster = mClusters.get(clusterId);
		}
		if (cluster == null) {
			return null;
		}
		List<ManagedServer> members = new ArrayList<ManagedServer>();
		for (ManagedServer server : select(null, state)) {
			for (String id : cluster.getServerId() == null ? new String[0] : cluster.getServerId()) {
				if (id.equals(server.getIdentifier())) {
					members.add(server);
				}
			}
		}
		return members.toArray(new ManagedServer[0]);
	}

	// The server with the lowest system load property; null for none.
	private static ManagedServer leastLoaded(ManagedServer[] servers) {
		ManagedServer least = null;
		for (ManagedServer server : servers == null ? new ManagedServer[0] : servers) {
			if (least == null || systemLoad(server) < systemLoad(least)) {
				least = server;
			}
		}
		return least;
	}

	private static double systemLoad(ManagedServer server) {
		String load = ManagedServerHelper.getPropertyValue(server, ManagedServerHelper.SYSTEM_LOAD);
		return load == null ? Double.MAX_VALUE : Double.parseDouble(load);
	}

	private static Response response(String resp) {
		Response response = new Response();
		response.setResp(resp);
		return response;
	}

	/**
	 * Logs the operation, who sent it and the server passed, if any.
	 */
	private static void log(String operation, ManagedServer server) {
		String sender = "none";
		MessageElement security = null;
		try {
			security = MessageContext.getCurrentContext().getRequestMessage().getSOAPEnvelope()
				.getHeaderByName(WSSecurityUtil.WSSE_NAMESPACE, "Security");
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
		}
		if (security != null && security.getChildElement(wsse("BinarySecurityToken")) != null) {
			sender = "sso token";
		} else if (security != null && security.getChildElement(wsse("UsernameToken")) != null) {
			MessageElement token = security.getChildElement(wsse("UsernameToken"));
			sender = "user " + text(token, "Username") + " provider " + text(token, "ProviderId") + " domain " + text(token, "Domain");
		}
		mLogger.info(operation + " from " + sender
				+ (server == null ? "" : " server " + server.getIdentifier() + " " + server.getState()));
	}

	private static QName wsse(String name) {
		return new QName(WSSecurityUtil.WSSE_NAMESPACE, name);
	}

	private static String text(MessageElement parent, String name) {
		MessageElement child = parent.getChildElement(wsse(name));
		return child == null ? null : child.getValue();
	}
}
