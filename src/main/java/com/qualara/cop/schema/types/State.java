/*
 * Enum of managed-server states; fromString matches names exactly, so "running" throws
 * IllegalArgumentException.
 */
package com.qualara.cop.schema.types;

/**
 * The state of a managed server.
 */
public enum State {
	UNKNOWN, RUNNING, STOPPED;

	/**
	 * Returns the State of that name.
	 */
	public static State fromString(String value) {
		return valueOf(value);
	}
}
