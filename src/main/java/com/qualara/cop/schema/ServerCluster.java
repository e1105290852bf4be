/*
 * Serializable bean for a server cluster: its id, its name and the ManagedServer identifiers of
 * its members. It is used to create, update and return clusters.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * A server cluster and the identifiers of its member servers.
 */
public class ServerCluster implements Serializable {

	private String id;
	private String name;
	private String[] serverId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getServerId() {
		return serverId;
	}

	public void setServerId(String[] serverId) {
		this.serverId = serverId;
	}
}
