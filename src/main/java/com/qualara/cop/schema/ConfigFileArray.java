/*
 * Collects ConfigFile objects in the order they are added and returns them as a new array on each
 * call.
 */
package com.qualara.cop.schema;

import java.io.Serializable;
import java.util.Vector;

/**
 * Collects configuration files to store with the CoP.
 */
public class ConfigFileArray implements Serializable {

	private Vector<ConfigFile> configFiles = new Vector<ConfigFile>();

	public void addConfigFile(ConfigFile configFile) {
		configFiles.add(configFile);
	}

	public ConfigFile[] getConfigFile() {
		return configFiles.toArray(new ConfigFile[configFiles.size()]);
	}
}
