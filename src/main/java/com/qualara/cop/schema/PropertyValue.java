/*
 * Serializable name/value pair of strings; ManagedServerHelper.addPropertyValue keeps names unique
 * by replacing the value of an existing name.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * A named property of a managed server.
 */
public class PropertyValue implements Serializable {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
