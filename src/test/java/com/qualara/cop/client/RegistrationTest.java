package com.qualara.cop.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.types.State;
import com.qualara.cop.standin.StandInCoP;
import com.qualara.cop.util.ManagedServerHelper;

/**
 * Registration, updates, the timers and the credentials, by SOAP to the stand-in CoP.
 */
public class RegistrationTest extends ClientTestSupport {

	@BeforeClass
	public static void startStandIn() throws Exception {
		startCoP();
	}

	private static String identifier(COPClientImpl client) {
		return client.getSpssServiceInstance().getManagedServer().getIdentifier();
	}

	// The CoP's copy of the client's managed server.
	private static ManagedServer copCopy(COPClientImpl client) {
		return client.getServiceById(identifier(client));
	}

	@Test
	public void sanityRequestAnsweredByTheCoP() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		assertTrue(client.sendCOPSanityRequest());
		assertTrue(client.getCOPWSStatus());
	}

	@Test
	public void registerServiceKeepsTheIdentifierAndNameTheCoPAnswered() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		assertTrue(client.registerService("REGTYPE", null, "running", "A server", new Vector<PropertyValue>()));
		String id = identifier(client);
		assertNotEquals("-1", id);
		assertTrue(configFile().contains("<identifier>" + id + "</identifier>"));
		assertTrue(configFile().contains("<name>REGTYPE-" + id + "</name>"));
		// The state string "running" arrives at the CoP as State.RUNNING.
		assertEquals(State.RUNNING, copCopy(client).getState());
	}

	@Test
	public void requesterRegistersWhatTheFileHolds() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		assertTrue(client.initializeCOPClient("REQTYPE", "requested", "running", null, null));
		// The file is filled while the type is SERVER; switching to REQUESTER makes the
		// no-argument registerService send the server that the file holds.
		COPClientImpl.setRequesterType(COPClientFactory.REQUESTER_INTERFACE_TYPE);
		assertTrue(client.registerService());
		ManagedServer[] registered = client.getServicesByType("REQTYPE");
		assertEquals(1, registered.length);
		assertEquals("requested", registered[0].getName());
	}

	@Test
	public void updatesReachTheCoP() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		assertTrue(client.registerService("UPDTYPE", "updated", "running", null, null));
		// With true as the last argument the update goes out at once, so the next line can see
		// STOPPED.
		assertTrue(client.updateService(null, "stopped", null, null, true));
		assertEquals(State.STOPPED, copCopy(client).getState());
		assertTrue(client.updateServiceSynchronously(null, "running", null, null));
		assertEquals(State.RUNNING, copCopy(client).getState());

		// Deferred updates: only the last is sent, about 2 s after it.
		assertTrue(client.updateService("unknown", null, false));
		assertTrue(client.updateService("stopped", null, false));
		// After 1 s the CoP still holds RUNNING from the synchronous update; after 3 s in total it
		// holds the last deferred state, STOPPED, and never the unknown state sent before it.
		Thread.sleep(1000);
		assertEquals(State.RUNNING, copCopy(client).getState());
		Thread.sleep(2000);
		assertEquals(State.STOPPED, copCopy(client).getState());

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		client.setCOPHostAndPort("localhost", port);
		try {
			// With nothing listening, the synchronous update must throw IOException instead of
			// answering false.
			client.updateServiceSynchronously(null, "running", null, null);
			fail("no CoP listens");
		} catch (IOException expected) {
		}
	}

	@Test
	public void startRegistersRepeatedlyAndStopLeavesTheServerStopped() throws Exception {
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		Vector<PropertyValue> properties = new Vector<PropertyValue>(
				Arrays.asList(property(ManagedServerHelper.REGISTER_TIMEOUT, "1")));
		assertTrue(client.registerService("TIMERTYPE", "timed", "stopped", null, properties));
		assertTrue(client.startCOPClient());
		Thread.sleep(1500);
		String first = ManagedServerHelper.getPropertyValue(copCopy(client), ManagedServerHelper.REGISTER_TIMESTAMP);
		// The server was registered as stopped, but after the start the CoP holds RUNNING.
		assertEquals(State.RUNNING, copCopy(client).getState());
		Thread.sleep(1000);
		assertNotEquals(first, ManagedServerHelper.getPropertyValue(copCopy(client), ManagedServerHelper.REGISTER_TIMESTAMP));

		assertTrue(client.stopCOPClient());
		assertEquals(State.STOPPED, copCopy(client).getState());
		Thread.sleep(1500);
		// Waiting past the 1 s period with the state still STOPPED shows that no timer
		// re-registers after the stop.
		assertEquals(State.STOPPED, copCopy(client).getState());
	}

	@Test
	public void systemLoadIsReportedOnceItMovesUntilDisabled() throws Exception {
		String osName = System.getProperty("os.name");
		List<Thread> busy = new ArrayList<Thread>();
		final boolean[] running = { true };
		try {
			// Forces the Windows branch of the load measure for this client; the finally block
			// restores os.name.
			System.setProperty("os.name", "Windows 10");
			COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
			assertTrue(client.registerService("LOADTYPE", "loaded", "running", null, null));
			assertTrue(client.enableSystemLoadAverage(1));
			assertTrue(client.startCOPClient());
			// The load rises after the first registration, which the start sends after 1 s.
			Thread.sleep(1500);
			// One spinning thread per processor raises the load; the one-element array lets the
			// anonymous threads read the flag, which the finally block clears.
			for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
				Thread thread = new Thread() {
					public void run() {
						while (running[0]) {
							Math.sqrt(Math.random());
						}
					}
				};
				thread.start();
				busy.add(thread);
			}
			String load = "1.0";
			// Polls up to 30 times at 500 ms, about 15 s, until the value the CoP holds is no
			// longer 1.0.
			for (int i = 0; i < 30 && load.equals("1.0"); i++) {
				Thread.sleep(500);
				load = ManagedServerHelper.getPropertyValue(copCopy(client), ManagedServerHelper.SYSTEM_LOAD);
			}
			assertTrue("measured load " + load, Double.parseDouble(load) >= 9);

			// disableSystemLoadAverage must answer false here, and the value the CoP holds must
			// then stay the same over 3 s while the spinning stops.
			assertFalse(client.disableSystemLoadAverage());
			load = ManagedServerHelper.getPropertyValue(copCopy(client), ManagedServerHelper.SYSTEM_LOAD);
			running[0] = false;
			Thread.sleep(3000);
			assertEquals(load, ManagedServerHelper.getPropertyValue(copCopy(client), ManagedServerHelper.SYSTEM_LOAD));
			client.stopCOPClient();
		} finally {
			running[0] = false;
			System.setProperty("os.name", osName);
		}
	}

	@Test
	public void credentialsReachTheCoP() throws Exception {
		final List<String> logged = new ArrayList<String>();
		Logger.getLogger(StandInCoP.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		COPClientImpl client = freshClient(COPClientFactory.SERVER_INTERFACE_TYPE);
		client.setSecurityTokens("dom/usr/TYPE", "secret");
		client.sendCOPSanityRequest();
		// The backslash name and an explicit provider are expected to arrive as username usr,
		// provider provider and domain dom, unlike the slash name, which is sent whole with no
		// domain.
		client.setSecurityTokens("dom\\usr", "secret", "provider");
		client.sendCOPSanityRequest();
		// Once an SSO token is set, it is sent in place of the username token, as the third
		// expected log line shows.
		client.setSsoToken("token".getBytes());
		client.sendCOPSanityRequest();
		client.setSsoToken(null);
		assertEquals(Arrays.asList("sanityCheck from user dom/usr/TYPE provider null domain null",
				"sanityCheck from user usr provider provider domain dom", "sanityCheck from sso token"), logged);
	}
}
