package com.qualara.cop.client;

import java.io.IOException;
import java.util.Vector;

import javax.xml.rpc.ServiceException;

import com.qualara.cop.schema.PropertyValue;

/**
 * The CoP client interface of a managed server.
 */
public interface ICOPClientForServer extends ICOPClient {

	/** Register ManagedServer instance. */
	boolean registerService(String type, String name, String state, String desc, Vector<PropertyValue> propertyValues);

	/** Update the Service, at once when sync is true, else about 2 s after the last call. */
	boolean updateService(String state, Vector<PropertyValue> propertyValues, boolean sync);

	/** Update the Service, at once when sync is true, else about 2 s after the last call. */
	boolean updateService(String name, String state, String desc, Vector<PropertyValue> propertyValues, boolean sync);

	/** Update the Service at once. */
	boolean updateServiceSynchronously(String name, String state, String desc,
			Vector<PropertyValue> propertyValues) throws ServiceException, IOException;

	/** Set the SPSS CoP Service configuration file 'spssservice.xml' location. */
	void setConfigFileDirPath(String dirPath);

	/** Load spssservice.xml file and set the details of Managed Server instance. */
	boolean initializeCOPClient(String type, String name, String state, String desc, Vector<PropertyValue> propertyValues);

	/** Starts the CoP Client Communication handler. */
	boolean startCOPClient();

	/** Stops the CoP Client Communication handler. */
	boolean stopCOPClient();
}
