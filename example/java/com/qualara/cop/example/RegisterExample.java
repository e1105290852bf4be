/*
 * Command-line example of a managed server's life with the CoP: it picks the server interface,
 * points the client at a host and port, sets the tokens, checks that the CoP answers, registers a
 * service with two properties, sets its state to running, prints the managed server the client
 * holds and stops the client.
 */
package com.qualara.cop.example;

import java.util.Vector;

import com.qualara.cop.client.COPClientFactory;
import com.qualara.cop.client.COPClientImpl;
import com.qualara.cop.client.ICOPClientForServer;
import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;

/**
 * Registers a service with the CoP at HOST PORT, updates its state and stops the client.
 * A CoP, such as the stand-in, must be running there.
 */
public class RegisterExample {

	public static void main(String[] args) throws Exception {
		COPClientImpl.setRequesterType(COPClientFactory.SERVER_INTERFACE_TYPE);
		// The cast matches the SERVER_INTERFACE_TYPE chosen on the line before; a client that does
		// not implement ICOPClientForServer throws ClassCastException.
		ICOPClientForServer client = (ICOPClientForServer) COPClientImpl.instance();
		// args[0] is the host and args[1] the port; fewer than two arguments or a port that is not
		// a number end main with an exception.
		client.setCOPHostAndPort(args[0], Integer.parseInt(args[1]));
		client.setSecurityTokens("example/admin/REPORTSERVICE", "secret");

		Vector<PropertyValue> properties = new Vector<PropertyValue>();
		properties.add(property("region", "north"));
		properties.add(property("capacity", "8"));
		System.out.println("CoP answers: " + client.sendCOPSanityRequest());
		System.out.println("Registered: " + client.registerService("REPORTSERVICE", null, "unknown", "Report service", properties));
		System.out.println("Updated: " + client.updateServiceSynchronously(null, "running", null, null));
		ManagedServer server = client.getSpssServiceInstance().getManagedServer();
		System.out.println("Identifier " + server.getIdentifier() + ", name " + server.getName() + ", state " + server.getState());
		client.stopCOPClient();
	}

	private static PropertyValue property(String name, String value) {
		PropertyValue property = new PropertyValue();
		property.setName(name);
		property.setValue(value);
		return property;
	}
}
