/*
 * Serializable bean with the CoP client's connection and login settings and the ManagedServer the
 * client represents. Port and ssl are kept as strings, so callers parse them before use.
 * getManagedServer is how the client's current server details are read back, as the example does
 * after registering.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * The CoP settings of this service and its managed server, kept in spssservice.xml.
 */
public class SpssService implements Serializable {

	private String host;
	private String port;
	private String ssl;
	private String username;
	private String password;
	private String providerId;
	/**
	 * Returned and stored as it is, so changes made through the returned object show in this bean.
	 */
	private ManagedServer managedServer;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSsl() {
		return ssl;
	}

	public void setSsl(String ssl) {
		this.ssl = ssl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public ManagedServer getManagedServer() {
		return managedServer;
	}

	public void setManagedServer(ManagedServer managedServer) {
		this.managedServer = managedServer;
	}
}
