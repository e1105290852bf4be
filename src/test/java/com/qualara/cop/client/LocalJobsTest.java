/*
 * Checks the client's work that stays local: what the setters and initializeCOPClient write to
 * spssservice.xml, ManagedServerHelper's property rules, and the load measure on each
 * operating-system branch. Most tests start from freshClient and read the file back through
 * configFile after each call. The one network test points the client at a port where nothing
 * listens.
 */
package com.qualara.cop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.util.ManagedServerHelper;
import com.qualara.util.crypto.SwordFish;

/**
 * The jobs that need no CoP: the settings and the managed server kept in spssservice.xml.
 */
public class LocalJobsTest extends ClientTestSupport {

	@Test
	public void setCOPHostAndPortIsWrittenOnlyForTheServerType() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		// The three-argument form sets ssl explicitly; the two-argument form on the following line
		// is checked to write ssl false.
		client.setCOPHostAndPort("cop.example", 8443, true);
		assertTrue(configFile().contains("<host>cop.example</host>"));
		assertTrue(configFile().contains("<port>8443</port>"));
		assertTrue(configFile().contains("<ssl>true</ssl>"));
		client.setCOPHostAndPort("cop.example", 8080);
		assertTrue(configFile().contains("<ssl>false</ssl>"));

		String written = configFile();
		// The file is captured before the static requester type changes, so the setter under the
		// requester type must leave it byte for byte the same.
		COPClientImpl.setRequesterType(COPClientFactory.REQUESTER_INTERFACE_TYPE);
		client.setCOPHostAndPort("other.example", 9090, true);
		assertEquals(written, configFile());
	}

	@Test
	public void setSecurityTokensKeepsTheProviderAndTheEncryptedPassword() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		// A name of the form domain/user/type puts its first part into provider-id, as the next
		// line checks.
		client.setSecurityTokens("dom/usr/TYPE", "secret");
		assertTrue(configFile().contains("<provider-id>dom</provider-id>"));
		assertFalse(configFile().contains("secret"));
		// The stored password is the encrypted form, so decrypting it must give the plain text
		// back.
		assertEquals("secret", SwordFish.decrypt(client.getSpssServiceInstance().getPassword()));

		client.setSecurityTokens("usr", "other", "provider");
		assertTrue(configFile().contains("<provider-id>provider</provider-id>"));
		// A name that is not "domain/USERNAME/SERVICETYPE" keeps the provider id.
		client.setSecurityTokens("dom\\usr", "other");
		assertTrue(configFile().contains("<provider-id>provider</provider-id>"));
		assertEquals("other", SwordFish.decrypt(client.getSpssServiceInstance().getPassword()));
	}

	@Test
	public void initializeCOPClientCreatesTheFileAndKeepsEachPropertyOnce() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		// Pointing the client at an empty folder makes initializeCOPClient create the file itself;
		// configDir is moved too, so configFile reads the new folder.
		File emptyDir = folder.newFolder();
		client.setConfigFileDirPath(emptyDir.getPath());
		configDir = emptyDir;
		Vector<PropertyValue> properties = new Vector<PropertyValue>(Arrays.asList(property("region", "north")));
		assertTrue(client.initializeCOPClient(null, "engine", "Running", "An engine", properties));
		// A second call with the same property and empty strings must not add anything, which the
		// occurrence count below checks.
		assertTrue(client.initializeCOPClient(null, "", "", "", properties));
		String file = configFile();
		for (String expected : new String[] { "<identifier>-1</identifier>", "<service-type>UNKNOWNSERVICE</service-type>",
				"<name>engine</name>", "<state>RUNNING</state>", "<description>An engine</description>", "<name>region</name>",
				"<name>" + ManagedServerHelper.NUM_CPU_CORES + "</name>", "<name>" + ManagedServerHelper.SYSTEM_LOAD + "</name>" }) {
			// split with limit -1 keeps trailing empty pieces, so pieces minus one counts
			// occurrences even at the end: "a<x>b<x>" splits into "a", "b" and "", giving 2.
			assertEquals(expected, 1, file.split(expected, -1).length - 1);
		}

		// The call with state flying, which names no State value, must answer false.
		assertFalse(client.initializeCOPClient("TYPE", null, "flying", null, null));
	}

	@Test
	public void registerTimeoutAndPropertyRules() {
		ManagedServer server = new ManagedServer();
		// With no timeout property the timeout is 0, and the non-numeric "soon" on the next lines
		// still gives 0.
		assertEquals(0, ManagedServerHelper.getRegisterTimeout(server));
		ManagedServerHelper.addPropertyValue(server, property(ManagedServerHelper.REGISTER_TIMEOUT, "soon"));
		assertEquals(0, ManagedServerHelper.getRegisterTimeout(server));
		ManagedServerHelper.addPropertyValue(server, property(ManagedServerHelper.REGISTER_TIMEOUT, "7"));
		ManagedServerHelper.addPropertyValue(server, property("region", "north"));
		assertEquals(7, ManagedServerHelper.getRegisterTimeout(server));
		// Three adds under two names leave two properties, so adding a name already present
		// replaces its value (7 replaces "soon").
		assertEquals(2, server.getPropertyValue().length);
	}

	@Test
	public void systemLoadIsMeasuredOnBothOperatingSystemBranches() throws Exception {
		String osName = System.getProperty("os.name");
		try {
			// os.name is set so that getOSType picks the Windows branch. System properties are
			// shared by the whole JVM, so the finally block restores the value.
			System.setProperty("os.name", "Windows 10");
			assertEquals(OperatingSystemMonitorUtil.OSType.WIN, OperatingSystemMonitorUtil.getOSType());
			OperatingSystemMonitorUtil.startPerformanceCounters();
			// Waits so that the counters started above have run before the load is read.
			Thread.sleep(2500);
			double load = OperatingSystemMonitorUtil.getSystemLoadAverage();
			OperatingSystemMonitorUtil.stopPerformanceCounters();
			assertTrue("cpu load " + load, load >= 0 && load <= 100);

			System.setProperty("os.name", "Linux");
			assertEquals(OperatingSystemMonitorUtil.OSType.OTHER, OperatingSystemMonitorUtil.getOSType());
			// The expected value is the load average per processor as a percent, for example 2.0
			// on 4 processors gives 50. The delta of 25 allows for the load moving between the two
			// reads.
			double expected = ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage()
				/ Runtime.getRuntime().availableProcessors() * 100;
			assertEquals(expected, OperatingSystemMonitorUtil.getSystemLoadAverage(), 25.0);
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	@Test
	public void sendCOPSanityRequestWithNoCoPAnswersFalse() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		int port;
		// Binding port 0 and closing the socket at once gives a port on which nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		client.setCOPHostAndPort("localhost", port);
		assertFalse(client.sendCOPSanityRequest());
		// A failed sanity request also leaves the web-service status false.
		assertFalse(client.getCOPWSStatus());
	}
}
