package com.qualara.cop.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.qualara.cop.schema.ClusterCriteria;
import com.qualara.cop.schema.ClusterId;
import com.qualara.cop.schema.ConfigFile;
import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.ServerCluster;
import com.qualara.cop.schema.types.State;
import com.qualara.cop.util.ManagedServerHelper;
import com.qualara.cop.ws.axis.SPSSCOPLocator;

/**
 * Services, server clusters and configuration files, by SOAP to the stand-in CoP.
 */
public class ServerClusterTest extends ClientTestSupport {

	@BeforeClass
	public static void startStandIn() throws Exception {
		startCoP();
	}

	private static URL copURL(String service) throws Exception {
		return new URL("http://localhost:" + copPort + "/spsscop-ws/services/" + service);
	}

	// Registers a server of the type, state and system load straight with the CoP.
	private static String seed(String type, State state, double load) throws Exception {
		ManagedServer server = new ManagedServer();
		server.setServiceType(type);
		server.setState(state);
		server.setPropertyValue(new PropertyValue[] { ManagedServerHelper.getSystemLoadPropertyValue(load) });
		// Registering through the locator bypasses the client, so the test controls state and load
		// and gets back the identifier the CoP assigned.
		return new SPSSCOPLocator().getStatus(copURL("Status")).registerService(server).getId();
	}

	@Test
	public void servicesAreFoundByTypeIdAndLoad() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		String busy = seed("ROUTED", State.RUNNING, 50);
		String idle = seed("ROUTED", State.RUNNING, 20);
		seed("ROUTED", State.STOPPED, 5);
		assertEquals(3, client.getServicesByType("ROUTED").length);
		// Other tests in the class also register servers, so only a lower bound holds here.
		assertTrue(client.getServices().length >= 3);
		// getService takes only RUNNING servers and then the lowest load: loads 50 and 20 give
		// idle, and the stopped server with 5 is passed over.
		assertEquals(idle, client.getService("ROUTED").getIdentifier());
		assertEquals(State.RUNNING, client.getServiceById(busy).getState());
		assertEquals(0, client.getServicesByType("NOSUCHTYPE").length);
		assertNull(client.getService("NOSUCHTYPE"));
	}

	@Test
	public void serverClustersAreCreatedReadUpdatedAndDeleted() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		String busy = seed("CLUSTERED", State.RUNNING, 50);
		String idle = seed("CLUSTERED", State.RUNNING, 20);
		String stopped = seed("CLUSTERED", State.STOPPED, 5);
		ServerCluster cluster = new ServerCluster();
		cluster.setName("pool");
		cluster.setServerId(new String[] { busy, idle, stopped });
		// The identifier the CoP gives back is the one used for every later call on the cluster.
		String id = client.createClusterServer(cluster);
		assertEquals("pool", client.getServerCluster(id).getName());
		assertArrayEquals(new String[] { busy, idle, stopped }, client.getServerCluster(id).getServerId());
		assertTrue(client.getServerClusters().length >= 1);
		assertEquals(3, client.getServicesFromCluster(id).length);

		ClusterCriteria criteria = new ClusterCriteria();
		criteria.setClusterId(id);
		// Without a state the criteria pick the least loaded running member, idle; with STOPPED
		// set, only the stopped member is a candidate.
		assertEquals(idle, client.getServiceFromCluster(criteria).getIdentifier());
		criteria.setState(State.STOPPED);
		assertEquals(stopped, client.getServiceFromCluster(criteria).getIdentifier());

		// updateClusterServer finds the cluster by the identifier on the object, so the identifier
		// must be set first.
		cluster.setId(id);
		cluster.setName("renamed");
		assertTrue(client.updateClusterServer(cluster));
		assertEquals("renamed", client.getServerCluster(id).getName());

		ClusterId clusterId = new ClusterId();
		clusterId.setId(id);
		assertTrue(client.deleteClusterServer(clusterId));
		assertNull(client.getServerCluster(id));
		// Deleting a second time, and updating a deleted cluster, must both answer false.
		assertFalse(client.deleteClusterServer(clusterId));
		assertFalse(client.updateClusterServer(cluster));
	}

	@Test
	public void configFilesAreStoredAndWrittenInsideTheFolder() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		assertTrue(client.registerService("CONFIGURED", "configured", "running", null, null));
		File first = folder.newFile("first.properties");
		byte[] content = "a=\u00e9\n".getBytes(StandardCharsets.UTF_8);
		Files.write(first.toPath(), content);
		File second = folder.newFile("second.xml");
		Files.write(second.toPath(), "<b/>".getBytes());
		// The list mixes a flag and a path to a file that does not exist; the call still answers
		// true, and only the two real files come back below.
		assertTrue(client.storeSPSSServiceConfigFiles(new String[] { first.getPath(), "-s", "/no/such/file", second.getPath() }));

		File out = folder.newFolder("out");
		assertEquals(2, client.getSPSSServiceConfigFiles(out.getPath()).length);
		// The tests run with a default charset other than UTF-8, and the bytes come back unchanged.
		assertArrayEquals(content, Files.readAllBytes(new File(out, "first.properties").toPath()));
		assertEquals("<b/>", new String(Files.readAllBytes(new File(out, "second.xml").toPath())));

		// A received name that leaves the folder is not written, and the call answers null.
		ConfigFile escaping = new ConfigFile();
		// Storing under the client's own identifier means the client receives this file along with
		// its others.
		escaping.setIdentifier(client.getSpssServiceInstance().getManagedServer().getIdentifier());
		escaping.setFileName("../escaped");
		escaping.setContent("x".getBytes());
		new SPSSCOPLocator().getConfiguration(copURL("Configuration")).storeServiceConfigFiles(new ConfigFile[] { escaping });
		assertNull(client.getSPSSServiceConfigFiles(out.getPath()));
		// The escaped name would land one level above out, in the temporary folder's root, so that
		// is where its absence is checked.
		assertFalse(new File(folder.getRoot(), "escaped").exists());
	}
}
