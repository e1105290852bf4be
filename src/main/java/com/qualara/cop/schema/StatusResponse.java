/*
 * Serializable bean with the id and name the Status service returns for registerService or
 * updateService.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * The CoP's answer to a registration or update.
 */
public class StatusResponse implements Serializable {

	private String id;
	private String name;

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
}
