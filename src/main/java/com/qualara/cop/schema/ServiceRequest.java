/*
 * Serializable bean selecting services by id or by type, sent to getServiceById, getService and
 * getServicesByType.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * Asks for services by id or type.
 */
public class ServiceRequest implements Serializable {

	private String id;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
