package com.qualara.cop.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.standin.StandInCoP;

/**
 * Points the client at a new spssservice.xml for each test, and starts the stand-in CoP.
 */
public abstract class ClientTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The folder of spssservice.xml. */
	protected File configDir;

	/** The port of the stand-in CoP, once started. */
	protected static int copPort;

	protected static void startCoP() throws Exception {
		SimpleAxisServer server = StandInCoP.start(0, false);
		copPort = server.getServerSocket().getLocalPort();
	}

	/**
	 * Gives the client of the type, on a new spssservice.xml that holds no server yet.
	 */
	protected COPClientImpl freshClient(int type) throws IOException {
		COPClientImpl.setRequesterType(type);
		configDir = folder.newFolder();
		// A bare root element gives the client a file that exists but holds no server, host or
		// credentials.
		Files.write(new File(configDir, COPClientImpl.DEFAULT_SERVICE_CONFIG_FILENAME).toPath(), "<spss-service/>".getBytes());
		COPClientImpl client = (COPClientImpl) COPClientImpl.instance();
		client.setConfigFileDirPath(configDir.getPath());
		if (copPort > 0) {
			client.setCOPHostAndPort("localhost", copPort);
		}
		return client;
	}

	/** The content of spssservice.xml in the folder the client was last pointed at. */
	protected String configFile() throws IOException {
		return new String(Files.readAllBytes(new File(configDir, COPClientImpl.DEFAULT_SERVICE_CONFIG_FILENAME).toPath()), StandardCharsets.UTF_8);
	}

	protected static PropertyValue property(String name, String value) {
		PropertyValue property = new PropertyValue();
		property.setName(name);
		property.setValue(value);
		return property;
	}
}
