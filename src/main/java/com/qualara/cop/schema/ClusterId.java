/*
 * Serializable bean wrapping a cluster's id string for the cluster operations.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * The id of a server cluster.
 */
public class ClusterId implements Serializable {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
