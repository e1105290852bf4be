/*
 * Serializable bean with an id and a service type, sent to getServiceConfigFiles to choose which
 * configuration files come back.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * Asks for the configuration files of a service.
 */
public class ConfigFilesRequest implements Serializable {

	private String id;
	private String serviceType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
