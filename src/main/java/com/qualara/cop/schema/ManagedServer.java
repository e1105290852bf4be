/*
 * Serializable bean describing one managed server: identifier, service type, name, description,
 * State and its properties. Instances are sent to the register and update calls and come back from
 * the routing queries. ManagedServerHelper adds to and reads the propertyValue array.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

import com.qualara.cop.schema.types.State;

/**
 * A server managed by the CoP.
 */
public class ManagedServer implements Serializable {

	private String identifier;
	private String serviceType;
	private String name;
	private String description;
	private State state;
	/**
	 * Null until a property is set; ManagedServerHelper treats null as having no properties.
	 */
	private PropertyValue[] propertyValue;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public PropertyValue[] getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(PropertyValue[] propertyValue) {
		this.propertyValue = propertyValue;
	}
}
