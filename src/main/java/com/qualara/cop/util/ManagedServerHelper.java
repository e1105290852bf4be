/*
 * Static helpers that treat a ManagedServer's property array as a small map keyed by name. They
 * build the numCpuCores, systemLoad and registerTimestamp properties as strings and parse values
 * back. Writes go through addPropertyValue, which grows the array by copying, so each new name
 * costs one full copy; reads scan the array in order. getState folds letter case before the strict
 * State lookup.
 */
package com.qualara.cop.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.types.State;

/**
 * Sets and reads the properties and state of a ManagedServer.
 */
public class ManagedServerHelper {

	/** Number of cpu cores hardware property. */
	public static final String NUM_CPU_CORES = "numCpuCores";

	/** System load (% of the machine) property. */
	public static final String SYSTEM_LOAD = "systemLoad";

	/** Time of the last registration (ms) property. */
	public static final String REGISTER_TIMESTAMP = "registerTimestamp";

	/** Seconds between registrations property. */
	public static final String REGISTER_TIMEOUT = "registerTimeout";

	/**
	 * Replaces the value of the property of that name, else appends the property.
	 */
	public static void addPropertyValue(ManagedServer server, PropertyValue propertyValue) {
		// A null array is treated as empty, so the first add creates a one-element array.
		PropertyValue[] values = server.getPropertyValue();
		if (values == null) {
			values = new PropertyValue[0];
		}
		for (PropertyValue value : values) {
			// The first stored property with that name gets the new value in place, and the passed
			// object is not stored. A stored property with a null name throws NullPointerException
			// here.
			if (value.getName().equals(propertyValue.getName())) {
				value.setValue(propertyValue.getValue());
				return;
			}
		}
		// Example: two stored properties and a new name give a copy of length 3 with the new
		// object at index 2, which is then set back on the server.
		values = Arrays.copyOf(values, values.length + 1);
		values[values.length - 1] = propertyValue;
		server.setPropertyValue(values);
	}

	/**
	 * Adds each of the properties.
	 */
	public static void addPropertyValues(ManagedServer server, Vector<PropertyValue> propertyValues) {
		// Later entries overwrite earlier ones of the same name; a null Vector throws
		// NullPointerException.
		for (PropertyValue propertyValue : propertyValues) {
			addPropertyValue(server, propertyValue);
		}
	}

	public static PropertyValue getNumCpuCoresPropertyValue(int cores) {
		return newPropertyValue(NUM_CPU_CORES, Integer.toString(cores));
	}

	public static PropertyValue getSystemLoadPropertyValue(double load) {
		return newPropertyValue(SYSTEM_LOAD, Double.toString(load));
	}

	public static PropertyValue getRegisterTimestampPropertyValue(long timestamp) {
		return newPropertyValue(REGISTER_TIMESTAMP, Long.toString(timestamp));
	}

	/**
	 * Returns the seconds of the register timeout property, 0 when it is absent or no number.
	 */
	public static int getRegisterTimeout(ManagedServer server) {
		String timeout = getPropertyValue(server, REGISTER_TIMEOUT);
		try {
			// Example: " 30 " trims to 30, while "abc" or a number outside the int range gives 0.
			return timeout == null ? 0 : Integer.parseInt(timeout.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the value of the server's property of that name, null when it is absent.
	 */
	public static String getPropertyValue(ManagedServer server, String name) {
		if (server.getPropertyValue() != null) {
			for (PropertyValue value : server.getPropertyValue()) {
				// Calling equals on the argument skips stored properties with null names; a null
				// argument throws NullPointerException. The first match wins.
				if (name.equals(value.getName())) {
					return value.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the State of that name in any letter case.
	 * @throws IllegalArgumentException when the name is no State
	 */
	public static State getState(String state) {
		// Locale.ENGLISH makes the upper-casing independent of the default locale, so "running"
		// always becomes RUNNING.
		return State.fromString(state.toUpperCase(Locale.ENGLISH));
	}

	private static PropertyValue newPropertyValue(String name, String value) {
		PropertyValue propertyValue = new PropertyValue();
		propertyValue.setName(name);
		propertyValue.setValue(value);
		return propertyValue;
	}
}
