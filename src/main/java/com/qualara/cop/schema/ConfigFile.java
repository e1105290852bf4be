/*
 * Serializable bean for one service configuration file: its identifier, file name, timestamp and
 * description as strings and its body as bytes. Arrays of it go to and come from the Configuration
 * service.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * A configuration file of a service.
 */
public class ConfigFile implements Serializable {

	private String identifier;
	private String fileName;
	private String timestamp;
	private String description;
	private byte[] content;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The array is returned and stored as it is, not copied, so callers share it with this bean.
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
