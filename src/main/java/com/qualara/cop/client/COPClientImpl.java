package com.qualara.cop.client;

import com.qualara.cop.Copyright;
import com.qualara.cop.schema.ClusterCriteria;
import com.qualara.cop.schema.ClusterId;
import com.qualara.cop.schema.ConfigFile;
import com.qualara.cop.schema.ConfigFileArray;
import com.qualara.cop.schema.ConfigFilesRequest;
import com.qualara.cop.schema.ManagedServer;
import com.qualara.cop.schema.PropertyValue;
import com.qualara.cop.schema.Request;
import com.qualara.cop.schema.Response;
import com.qualara.cop.schema.ServerCluster;
import com.qualara.cop.schema.ServiceRequest;
import com.qualara.cop.schema.SpssService;
import com.qualara.cop.schema.StatusResponse;
import com.qualara.cop.schema.types.State;
import com.qualara.cop.util.ManagedServerHelper;
import com.qualara.cop.ws.axis.ConfigurationService;
import com.qualara.cop.ws.axis.RoutingService;
import com.qualara.cop.ws.axis.SPSSCOPLocator;
import com.qualara.cop.ws.axis.StatusService;
import com.qualara.security.ws.axis.WSSecurityUtil;
import com.qualara.util.crypto.SwordFish;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.ServiceException;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;

/**
 * COPClientImpl class manages the spssservice.xml document. Provides API for
 * SPSS components. Implements ICOPClientForServer, ICOPClientForRequester and
 * ICOPServerCluster interfaces. Uses Castor to load/save a XML
 * representation into/from a SpssService object structure and the JAX/RPC
 * Routing, Status and Configuration services to call the CoP.
 */
@Copyright(
		"\r\n" +
		"\r\n" +
		"Licensed Materials - Property of Northwind Labs\r\n" +
		"\r\n" +
		"Northwind Labs SPSS Products: Collaboration and Deployment Services\r\n" +
		"\r\n" +
		"\u00a9 Copyright Northwind Labs 2000, 2011\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Northwind Labs.\r\n"+
		"\r\n")

public class COPClientImpl implements ICOPClientForServer,ICOPClientForRequester,ICOPServerCluster {

	// This logger is used to log messages.
	private static Logger mLogger = Logger.getLogger(COPClientImpl.class.getName());

	// Single Instance of the SPSSCOPClient.
	private static COPClientImpl mSPSSCOPClient = null;

	// This flag is used to differentiate the requester and server interfaces.
	//      REQUESTER_INTERFACE_TYPE : Requester (Server managaer) interface
	//      SERVER_INTERFACE_TYPE    : Server interface
	private static int mRequesterType = COPClientFactory.REQUESTER_INTERFACE_TYPE;

	// COPClient Timer thread.
	private static Timer mCOPClientTimer = null;

	// Sanity check Timer thread.  
	private static Timer mSanityCheckTimer = null;

	/**
	 * This holds the pending deferred update from updateService when sync is false. It is replaced
	 * on each such call.
	 */
	private static Timer mUpdateRequestTimer = null;

	/** Managed server instance.  */
	private static ManagedServer mManagedServer = null;

	/** Sanity Request status.  */
	private static boolean mCOPWSStatus = false;

	//System Load Monitoring enable/disable flag.
	private static boolean mEnableSystemLoad = false;

	//System load reporting timer thread.
	private static Timer mSystemLoadTimer = null;

	//Keeps the previous System Load Average.
	private static double mPreviousSystemLoadAvg = 0.0;

	//System Load monitoring reporting interval in seconds.
	private static int DEFAULT_SYSTEMLOAD_MONINTERVAL = 5;
	/**
	 * This value is in seconds and is converted to milliseconds when the timer is scheduled.
	 */
	private static int mSystemLoadMonitorInterval = DEFAULT_SYSTEMLOAD_MONINTERVAL;

	//System Load Monitor change percentage(%).
	private static int PERCENTAGE_CHANGE_SYSTEMLOAD = 9;

	//Default SPSSCOP url
	private static String mCopURL = "http://spsscop:80/";

	/**
	 * Constant Strings used for COP interface
	 */
	private static final String STATUS_WEBSERVICE_URL = "spsscop-ws/services/Status";
	private static final String ROUTING_WEBSERVICE_URL = "spsscop-ws/services/Routing";
	private static final String CONFIGURATION_WEBSERVICE_URL = "spsscop-ws/services/Configuration";

	/**
	 * This context is shared by all loads and saves. loadServiceXMLFile adds a mapping to it on
	 * every call.
	 */
	private static XMLContext mXMLContext = new XMLContext();

	/** SPSS Service instance  which contains ManagedServer instance.  */
	private static SpssService mSpssService = new SpssService();

	/** SPSS Service configuration file name.  */
	private static String mServerConfigFileName = "spssservice.xml";

	/** Default SPSS Service configuration file name.  */
	public static final String DEFAULT_SERVICE_CONFIG_FILENAME = "spssservice.xml";

	/** Flag that indicates external config file is being loaded.  */
	private static boolean mUseExtConfigFile = false;

	// Default maximum cool time in second for server to register.
	private static final int DEFAULT_REGISTER_TIMEOUT = 120;

	// Default request timeout in seconds
	private static final int DEFAULT_UPDATE_REQUEST_TIMEOUT = 2;

	//SSO Token Object
	private static Object mSSOToken = null;

	/**
	 * Returns the single COP client instance, creating it on first use.
	 */
	public static ICOPClient instance() {
		if (mSPSSCOPClient == null) {
			mSPSSCOPClient = new COPClientImpl();
		}
		return mSPSSCOPClient;
	}

	/**
	 * Set REQUESTER_INTERFACE_TYPE or SERVER_INTERFACE_TYPE
	 */
	public static void setRequesterType(int type) {
		// This must be SERVER_INTERFACE_TYPE for setters, registrations and identifiers to be
		// persisted to the service XML file.
		mRequesterType = type;
	}

	/**
	 * Check the communication status of request with the CoP.
	 */
	public boolean getCOPWSStatus() {
		return mCOPWSStatus;
	}


	/**
	 * Set Security tokens user is required to register the service with CoP server.
	 * The Security tokens should conform the format  "domain/USERNAME/SERVICETYPE"
	 */
	public void setSecurityTokens(String userName, String password) {
		try {
			MessageFormat mf = new MessageFormat("{0}/{1}/{2}");
			Object [] objs = mf.parse(userName, new ParsePosition(0));
			// The provider id is taken only when the name parses as three slash-separated parts
			// with a non-empty first part. For example, "dom/usr/TYPE" sets provider id "dom". Any
			// other form keeps the existing provider id.
			if (objs != null && objs.length == 3 && !((String)objs[0]).equals("")) {
				// Set the Provider Id 
				mSpssService.setProviderId((String)objs[0]);
			}
			mSpssService.setUsername(userName);
			// The password is kept in SwordFish-encrypted form, and getCOPPassword reverses it
			// with SwordFish.decrypt when building each request.
			mSpssService.setPassword(SwordFish.encrypt(password));
			// The file is written only for SERVER_INTERFACE_TYPE. Any exception, including a parse
			// failure, is only logged.
			saveServiceXMLFile();
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
		}
	}

	/**
	 * Set Security tokens user is required to register the service with CoP server.
	 */
	public void setSecurityTokens(String username, String password, String providerId) {
		try {
			mSpssService.setUsername(username);
			mSpssService.setPassword(SwordFish.encrypt(password));
			mSpssService.setProviderId(providerId);
			saveServiceXMLFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set SSO tokens user is required to register the service with CoP server.
	 * 
	 * @param ssoToken SSO Token
	 */
	public void setSsoToken(Object ssoToken) {
		mLogger.fine("Set SSO Token:" + ssoToken);
		mSSOToken = ssoToken;
	}

	/**
	 * Set SPSS CoP hostname and port number.
	 */
	public void setCOPHostAndPort(String host, int port) {
		mLogger.fine("Set COP HostName:" + host + " PortNumber:" + port);
		mSpssService.setHost(host);
		mSpssService.setPort(Integer.toString(port));
		// This overload always switches SSL off and writes "false" to the file.
		mSpssService.setSsl(Boolean.FALSE.toString());
		try {
			//Set the COP URL
			mCopURL = "http://" + host + ":" + port + "/";
			saveServiceXMLFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Set SPSS CoP host, port number and ssl flag
	 */
	public void setCOPHostAndPort(String host, int port, boolean sslFlag) {
		mLogger.fine("Set COP HostName:" + host + " PortNumber:" + port + " SSLFlag:" + sslFlag);
		mSpssService.setHost(host);
		mSpssService.setPort(Integer.toString(port));
		mSpssService.setSsl(Boolean.toString(sslFlag));
		//Set the COP URL
		if (sslFlag == false) {
			mCopURL = "http://" + host + ":" + port + "/";
		} else {
			mCopURL = "https://" + host + ":" + port + "/";
		}
		try {
			saveServiceXMLFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send test request to SPSS CoP to make sure that the ip address & port 
	 * number provided are correct.
	 * 
	 * @return <code>true</code> if the SPSS service is connected with CoP; 
	 *        <code>false</code> if the SPSS service has no connection with CoP.
	 */
	public boolean sendCOPSanityRequest() {
		mLogger.fine("Sending COP Sanity Request");
		try {
			Request request = new Request();
			// Sending the sanity check request
			Response resp = getRoutingService().sanityCheck(request);
			String respString = resp.getResp();
			//Sanity check is successful
			if (respString.equals("success")) {
				mCOPWSStatus = true;
			} else {
				mCOPWSStatus = false;
			}
		} catch (Exception e) {
			mCOPWSStatus = false;
		}
		return mCOPWSStatus;
	}

	/**
	 * Returns the SpssService instance.
	 * @return Returns the SpssService instance.
	 */
	public SpssService getSpssServiceInstance() {
		return mSpssService;
	}

	/**
	 * Enables the System Load Average reporting facility to the SPSS CoP from SPSSCOPClient.
	 * This functionality register the callback to monitor the system load average at
	 * a specific time interval and report to the spsscop based on its value changes.
	 */
	public boolean enableSystemLoadAverage(int interval) {
		mEnableSystemLoad = true;
		// Set the System Load Monitor Interval
		if (interval > 0) {
			mSystemLoadMonitorInterval = interval;
		} else {
			mSystemLoadMonitorInterval = DEFAULT_SYSTEMLOAD_MONINTERVAL;
		}
		//Start the OS Hardware monitoring for Windows OS
		if (OperatingSystemMonitorUtil.getOSType() == OperatingSystemMonitorUtil.OSType.WIN) {
			OperatingSystemMonitorUtil.startPerformanceCounters();
		}
		return mEnableSystemLoad;
	}

	/**
	 * Disables the System Load Average reporting facility to the SPSS CoP from SPSSCOPClient.
	 */
	public boolean disableSystemLoadAverage() {
		mEnableSystemLoad = false;
		//Stop the OS Hardware monitoring for Windows OS
		if (OperatingSystemMonitorUtil.getOSType() == OperatingSystemMonitorUtil.OSType.WIN) {
			OperatingSystemMonitorUtil.stopPerformanceCounters();
		}

		// Clearing the field lets a later startCOPClient create a new reporting timer.
		if (mSystemLoadTimer != null) {
			mSystemLoadTimer.cancel();
			mSystemLoadTimer = null;
		}		
		return mEnableSystemLoad;
	}

	/*****************************************************************************************
	 * ICOPClientForRequester API's
	 *****************************************************************************************/

	/**
	 * Register ManagedServer using tags which is stored in spssservice.xml.
	 */
	public boolean registerService() {
		boolean resp = false;
		try {
			sendRegisterRequest();
			resp = true;
		} catch (Exception e) {
			resp = false;
		}		
		return resp;
	}


	/*****************************************************************************************
	 * ICOPClientForServer API's
	 *****************************************************************************************/

	/**
	 * Register ManagedServer instance.
	 */
	public boolean registerService(String type, String name, String state, String desc,Vector<PropertyValue> propertyValues) {
		//Initialize ManagedServer instance with given tags and properties.
		boolean resp = false;
		if (initializeCOPClient(type, name, state, desc, propertyValues)) {
			try {				
				sendRegisterRequest();
				resp = true;
			} catch (Exception e) {
				resp = false;
			}
		}
		return resp;
	}

	/**
	 * Update the Service. This API will also update the spssservice.xml document.
	 */
	public boolean updateService(String state, Vector<PropertyValue> propertyValues,boolean sync) {
		return updateService(null,state,null,propertyValues,sync);
	}

	/**
	 * Update the Service. 
	 * This API will update the server configuration document and update the Managed server instance.
	 */
	public boolean updateService(String name, String state, String desc,
			Vector<PropertyValue> propertyValues, boolean sync) {
		boolean resp = false;
		// Update the Managed Server instance.
		if (initializeCOPClient(null, name, state, desc, propertyValues)) {
			// In the synchronous path any exception is absorbed and the call returns false.
			if (sync) {
				try {
					//Update the registered server
					sendUpdateRequest();
					resp = true;
				} catch (Exception e) {}
			} else {
				if (mUpdateRequestTimer != null) {
					mUpdateRequestTimer.cancel();
				}
				// A pending deferred update is cancelled and replaced. Rapid calls therefore send
				// a single update 2000 ms after the last one, carrying the state at send time.
				final int delay = DEFAULT_UPDATE_REQUEST_TIMEOUT * 1000;
				mUpdateRequestTimer = new Timer();
				mUpdateRequestTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							sendUpdateRequest();
						} catch(Exception e) {}
					}
				}, delay);
				// For the asynchronous path, true means only that the update was scheduled. A
				// failed send is not reported.
				resp= true;
			}
		}
		return resp;
	}

	/**
	 * Update the Service. 
	 * This API will update the server configuration document and update the Managed server instance.
	 */
	public boolean updateServiceSynchronously(String name, String state, String desc,
			Vector<PropertyValue> propertyValues) throws ServiceException, IOException {
		boolean resp = false;
		// Update the Managed Server instance.
		if (initializeCOPClient(null, name, state, desc, propertyValues)) {
			sendUpdateRequest();
			resp = true;
		}
		return resp;
	}

	/**
	 * Set the SPSS CoP Service configuration file 'spssservice.xml' location.
	 */
	public void setConfigFileDirPath(String dirPath) {
		// A null, empty or non-directory path leaves the current location unchanged without
		// notice.
		if (dirPath != null && !dirPath.equals("")) {
			File dir = new File(dirPath);
			if (dir != null && dir.exists() && dir.isDirectory()) {
				mUseExtConfigFile = true;
				// From here on getServerConfigFile returns this path and no longer looks at
				// application.home.
				mServerConfigFileName = dirPath +File.separatorChar+ DEFAULT_SERVICE_CONFIG_FILENAME;
				try {
					loadServiceXMLFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Load spssservice.xml file and create Managed Server instance
	 * Set the details of Managed Server instance.
	 */
	public boolean initializeCOPClient(String type, String name, String state,
			String desc, Vector<PropertyValue> propertyValues) {
		boolean resp = false;
		try {
			//Load the service xml file
			try {
				// An IOException, such as a missing file, is answered by writing the current
				// in-memory state to create the file. Other load errors are only logged, and the
				// old state is used.
				loadServiceXMLFile();
			} catch (IOException e) {
				try {
					saveServiceXMLFile();
				} catch (Exception e1) {
					mLogger.warning(e1.getLocalizedMessage());
				}
			} catch (Exception ex) {
				mLogger.warning(ex.getLocalizedMessage());
			}

			if (mSpssService.getManagedServer() == null) {
				mManagedServer = new ManagedServer();
				//Set the Default Identifier, ServiceType and Managed Server state
				mManagedServer.setIdentifier("-1");
				mManagedServer.setServiceType("UNKNOWNSERVICE");
				mManagedServer.setState(State.UNKNOWN);
				mSpssService.setManagedServer(mManagedServer);
			}

			// A null type keeps the current type. An empty type string is applied, while empty
			// name, description and state are ignored.
			if (type != null) {
				// Set the Service Type.
				mManagedServer.setServiceType(type);
			}

			if (name != null && !name.equals("")) {
				// Set the Service Name.
				mManagedServer.setName(name);
			}

			if (desc != null && !desc.equals("")) {
				//Set the Service Description
				mManagedServer.setDescription(desc);
			}

			if (state != null && !state.equals("")) {
				//Set the Service State
				mManagedServer.setState(ManagedServerHelper.getState(state));
			}

			if (propertyValues != null && propertyValues.size() > 0) {
				ManagedServerHelper.addPropertyValues(mManagedServer, propertyValues);
			}

			//Adding number of cpu cores hardware property.
			int nocpus =  OperatingSystemMonitorUtil.getTotalNumberOfCores();
			// The hardware properties are added on every call. System load starts at 1.0 until the
			// load timer reports a measured value.
			ManagedServerHelper.addPropertyValue(mManagedServer, ManagedServerHelper.getNumCpuCoresPropertyValue(nocpus));
			//Adding system load average property value.
			ManagedServerHelper.addPropertyValue(mManagedServer, ManagedServerHelper.getSystemLoadPropertyValue(1.0));

			// Save the server administration infomation.
			saveServiceXMLFile();
			resp = true;
		} catch (Exception e) {
			e.printStackTrace();
			resp = false;
		}
		return resp;
	}

	/** 
	 * Starts the CoP Client Communication handler.
	 */
	public boolean startCOPClient() {
		try {
			loadServiceXMLFile();
		} catch (IOException e) {
			try {
				saveServiceXMLFile();
			} catch (Exception e1) {
				mLogger.warning(e1.getLocalizedMessage());
			}
		} catch (Exception ex) {
			mLogger.warning(ex.getLocalizedMessage());
		}

		startSanityCheckTimer();

		//Send Sanity Check request
		sendCOPSanityRequest();
		// The sanity timer is already running even when this returns false.
		if (mManagedServer == null) {
			return false;
		}
		//Set the Hardware Properties as part of POH.
		mManagedServer.setState(State.RUNNING);
		//Adding number of cpu cores hardware property.
		int nocpus = OperatingSystemMonitorUtil.getTotalNumberOfCores();
		ManagedServerHelper.addPropertyValue(mManagedServer, ManagedServerHelper.getNumCpuCoresPropertyValue(nocpus));
		//Adding system load average property value.
		ManagedServerHelper.addPropertyValue(mManagedServer, ManagedServerHelper.getSystemLoadPropertyValue(1.0));

		//Enable the System Average Load reporting to SPSSCOP.
		if (mEnableSystemLoad) {
			startSystemLoadReportingToCOP();
		}

		try {
			saveServiceXMLFile();
		} catch (Exception e1) {
			mLogger.warning(e1.getLocalizedMessage());
		}

		final int delay = 1000;
		// The register timeout is in seconds. 0 falls back to DEFAULT_REGISTER_TIMEOUT, so 120
		// becomes 120000 ms between registrations, with the first one after 1000 ms.
		int period = ManagedServerHelper.getRegisterTimeout(mManagedServer) * 1000;
		if (period == 0) {
			period =  DEFAULT_REGISTER_TIMEOUT * 1000;
		}

		if (mCOPClientTimer != null) {
			mCOPClientTimer.cancel();
		}
		//Start the Registration timer parallely.
		mCOPClientTimer = new Timer();
		mCOPClientTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// The file is reloaded on every tick, which replaces mManagedServer. A STOPPED
					// state written by another process is therefore seen here.
					loadServiceXMLFile();
					if (mManagedServer != null) {
						sendRegisterRequest();
						// The STOPPED registration has already been sent by this point, so the CoP
						// receives the final state once before the timer ends.
						if (mManagedServer.getState().equals(State.STOPPED)) {
							cancel();
							// cancel() alone stops only this task. Cancelling the Timer also ends
							// its thread.
							mCOPClientTimer.cancel();
						}
					} else {
						cancel();
						mCOPClientTimer.cancel();
					}
				} catch(Exception e) {
					mLogger.warning(e.getLocalizedMessage());
				}
			}
		} ,delay, period);
		return true;
	}

	/**
	 * Stops the CoP Client Communication handler.
	 */
	public boolean stopCOPClient() {
		try {
			loadServiceXMLFile();
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
		}
		if (mCOPClientTimer != null) {
			mCOPClientTimer.cancel();
		}
		if (mSanityCheckTimer != null) {
			mSanityCheckTimer.cancel();
		}
		try {
			// Both timers are cancelled first, so the repeating registration cannot send RUNNING
			// after this STOPPED state.
			mManagedServer.setState(State.STOPPED);
			sendRegisterRequest();
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
		}
		return true;
	}


	/*****************************************************************************************
	 * ICOPServerCluster API's
	 *****************************************************************************************/

	/**
	 * Get the list of service config files 
	 * This is a Blocking call.
	 */
	public ConfigFile[] getSPSSServiceConfigFiles(String outputLoc)
	throws ServiceException, RemoteException, MalformedURLException {
		try {
			loadServiceXMLFile();
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
			return null;
		}
		ConfigFile[] files = null;
		boolean failed = false;
		try {
			ConfigFilesRequest request = new ConfigFilesRequest();
			// This uses the identifier from the loaded file, which is "-1" until a registration
			// has succeeded.
			request.setId(getIdentificationNumber());
			request.setServiceType(mManagedServer.getServiceType());

			files = getConfigurationService().getServiceConfigFiles(request);
			if (files != null && outputLoc != null) {
				for (int i=0; i < files.length; i++) {
					byte[] bytes = files[i].getContent();
					String filename = outputLoc + File.separatorChar + files[i].getFileName();
					try {
						// Each received file name is checked before anything is written. A name
						// that escapes outputLoc only fails that one file.
						if (!isWithinDirectory(outputLoc, new File(filename))) {
							throw new IOException("Invalid configuration file name: " + files[i].getFileName());
						}
						OutputStreamWriter oWriter = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
						// The content bytes are decoded as UTF-8 and written out as UTF-8.
						try {
							oWriter.write(new String(bytes, "UTF-8"));
						} finally {
							oWriter.close();
						}
					} catch (Exception e) {
						mLogger.warning(e.getLocalizedMessage());
						// A failure on one file makes the whole call return null, but the loop
						// goes on and later files are still written.
						failed = true;
					}

				}
			}
		} catch (IOException e) {
			files = null;
		}
		return failed ? null : files;
	}

	/**
	 *  Store the service config files.
	 */ 
	public boolean storeSPSSServiceConfigFiles(String[]files) {
		try {
			loadServiceXMLFile();
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
			return false;
		}
		ConfigFileArray configFileArray = new ConfigFileArray();
		try {
			for (int i=0; i < files.length; i++) {
				// "-s" entries are skipped, and so are paths that are not regular files. Neither
				// causes an error.
				if (!files[i].equals("-s")) {
					File file = new File(files[i]);
					if ((file != null) && file.isFile()) {
						ConfigFile configFile = new  ConfigFile();
						configFile.setIdentifier(mManagedServer.getIdentifier());
						// The name after the last separator is used. With no separator,
						// lastIndexOf gives -1, so the whole string is kept.
						configFile.setFileName(files[i].substring(files[i].lastIndexOf(File.separatorChar)+1));
						configFile.setTimestamp(Long.toString(System.currentTimeMillis()));
						configFile.setDescription("Test file");
						//Getting the input stream is file
						FileInputStream fileInputStream = new FileInputStream(file);
						long fileSize = file.length();
						byte[] byteArray = new byte[(int)fileSize];
						//Read the contents of the file into a ByteArrayOutputStream
						try	{
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							while (fileInputStream.read(byteArray) > 0) {
								outputStream.write(byteArray);
							}
							configFile.setContent(outputStream.toByteArray());
						} catch (IOException e) {
							return false;
						} finally {
							fileInputStream.close();
						}
						configFileArray.addConfigFile(configFile);
					}
				}
			}
			getConfigurationService().storeServiceConfigFiles(configFileArray.getConfigFile());
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Get List of the managed cluster  
	 * This is a Blocking call.
	 */
	public ManagedServer[] getServices() {
		ManagedServer[] managedServerList = null;
		try {
			PropertyValue[] pValue = new PropertyValue[0];
			managedServerList = getRoutingService().getServices(pValue);
		} catch (Exception e) {
			managedServerList = null;
		}
		return managedServerList;
	}

	/**
	 * Get the Managed Services with the serviceType.
	 */
	public ManagedServer[] getServicesByType(String serviceType) {
		ManagedServer [] serviceList = null;
		try {
			ServiceRequest request = new ServiceRequest();
			request.setType(serviceType);
			serviceList = getRoutingService().getServicesByType(request, null);
		} catch (Exception e) {
			serviceList = null;
		}
		return serviceList;
	}

	/**
	 * Get the ManagedServer instance with the serviceType
	 */
	public ManagedServer getService(String serviceType) {
		ManagedServer service = null;
		try {
			ServiceRequest request = new ServiceRequest();
			request.setType(serviceType);
			PropertyValue[] pValue = new PropertyValue[0];
			service = getRoutingService().getService(request, pValue);
		} catch (Exception e) {
			service = null;
		}
		return service;
	}

	/**
	 * Get the ManagedServer instance with the given id
	 */
	public ManagedServer getServiceById(String Id) {
		ManagedServer service = null;
		try {
			ServiceRequest request = new ServiceRequest();
			request.setId(Id);
			service = getRoutingService().getServiceById(request);
		} catch (Exception e) {
			service = null;
		}
		return service;
	}

	/*****************************************************************************************
	 * Server Cluster Interface
	 *****************************************************************************************/

	/**
	 * Get the list of server clusters
	 */
	public ServerCluster[] getServerClusters() {
		ServerCluster [] clusterList = null;
		try {
			Request request = new Request();
			clusterList = getRoutingService().getServerClusters(request);
		} catch (Exception e) {
			clusterList = null;
		}
		return clusterList;
	}

	/**
	 * Get the ServerCluster instance with the clusterId
	 */
	public ServerCluster getServerCluster(String clusterId) {
		ServerCluster cluster = null;
		try {
			ClusterId cId = new ClusterId();
			cId.setId(clusterId);
			cluster = getRoutingService().getServerCluster(cId);
		} catch (Exception e) {
			cluster = null;
		}
		return cluster;
	}

	/**
	 * Get Managed Servers from the cluster
	 */
	public ManagedServer[] getServicesFromCluster(String clusterId) {
		ManagedServer [] serviceList = null;
		try {
			ClusterId cId = new ClusterId();
			cId.setId(clusterId);
			serviceList = getRoutingService().getServicesFromServerCluster(cId);
		} catch (Exception e) {
			serviceList = null;
		}
		return serviceList;
	}

	/**
	 * Get a ManagedServer instance from the cluster based on the cluster strategy & Managed server's state, properties and names.
	 * 
	 */
	public ManagedServer  getServiceFromCluster(ClusterCriteria inClusterCriteria) {
		ManagedServer service = null;
		try {
			service = getRoutingService().getServiceFromServerCluster(inClusterCriteria);
		} catch (Exception e) {
			service = null;
		}
		return service;
	}

	/**
	 * Create ServerCluster
	 */
	public String  createClusterServer(ServerCluster inServerCluster) {
		String id = null;
		try {
			ClusterId clusterId = getRoutingService().createServerCluster(inServerCluster);
			if (clusterId != null) {
				id = clusterId.getId();
			}
		} catch (Exception e) {
			id = null;
		}
		return id;
	}

	/**
	 * Delete ServerCluster
	 */
	public boolean deleteClusterServer(ClusterId inClusterId) {
		boolean result = false;
		try {
			Response resp = getRoutingService().deleteServerCluster(inClusterId);
			// The cluster service reports success as "0". Any other reply, or an exception, gives
			// false.
			if (resp.getResp().equals("0")) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Update ServerCluster
	 */
	public boolean updateClusterServer(ServerCluster inServerCluster) {
		boolean result = false;
		try {
			Response resp = getRoutingService().updateServerCluster(inServerCluster);
			if (resp.getResp().equals("0")) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/*****************************************************************************************
	 * Internal (Private) methods
	 *****************************************************************************************/

	/**
	 * Make the constructor as private so the instance cannot be created
	 * Initialize the SpssService object
	 */
	private COPClientImpl() {
		//Initialize the XML Parser
		System.setProperty("org.xml.sax.parser", "org.apache.xerces.parsers.SAXParser");
		//Set the log level
		Logger.getLogger(Mapping.class.getName()).setLevel(Level.WARNING);
		//Open the spssservice.xml file
		File configFile = new File(getServerConfigFile());
		// If the file is missing or unreadable, the client starts with the default empty
		// SpssService and no ManagedServer.
		if (configFile.canRead()) {
			try {
				loadServiceXMLFile();
			} catch(Exception e) {
				mLogger.warning(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Internal method to load the service xml file and construct the SpssService instance.
	 * @throws IOException 
	 * @throws MalformedURLException 
	 * @throws MappingException 
	 * @throws MarshalException 
	 * @throws ValidationException 
	 */ 
	private synchronized void loadServiceXMLFile() throws MappingException, MalformedURLException, IOException, ValidationException, MarshalException {
		Mapping mapping = new Mapping();
		mapping.loadMapping(getServerConfigFileURL());
		mXMLContext.addMapping(mapping);
		// Create Reader for Configuration file.
		Reader xmlReader = new InputStreamReader(new FileInputStream(getServerConfigFile()),"UTF-8");
		// Use XML content format to create SpssService object.
		Unmarshaller unmarshaller = mXMLContext.createUnmarshaller();
		unmarshaller.setClass(SpssService.class);
		// The unmarshalled object replaces mSpssService completely, so in-memory changes that were
		// not saved are dropped.
		try {
			mSpssService = (SpssService) unmarshaller.unmarshal(xmlReader);
		} finally {
			xmlReader.close();
		}

		//Update the ManagedServer instance
		mManagedServer = mSpssService.getManagedServer();
		// "-1" and UNKNOWNSERVICE are placeholders until the CoP answers a registration.
		// initializeCOPClient and saveServiceXMLFile use the same defaults and must stay in step
		// with these.
		if (mManagedServer == null) {
			mManagedServer = new ManagedServer();
			//Set the Default Identifier, ServiceType and Managed Server state
			mManagedServer.setIdentifier("-1");
			mManagedServer.setServiceType("UNKNOWNSERVICE");
			mManagedServer.setState(State.UNKNOWN);
			mSpssService.setManagedServer(mManagedServer);
		}
		//Set the COP URL
		if (Boolean.parseBoolean(mSpssService.getSsl()) == false) {
			mCopURL = "http://" + mSpssService.getHost() + ":" + mSpssService.getPort() + "/";
		} else {
			mCopURL = "https://" + mSpssService.getHost() + ":" + mSpssService.getPort() + "/";
		}
	}

	/**
	 * Save the service xml file.
	 * @throws IOException 
	 * @throws ValidationException 
	 * @throws MarshalException 
	 */
	private synchronized void saveServiceXMLFile() throws IOException, MarshalException, ValidationException {    	
		// Save the configuration file only when the requester type
		// is SERVER_INTERFACE_TYPE.
		if (mRequesterType == COPClientFactory.SERVER_INTERFACE_TYPE) {
			// Create Writer for Configuration file.
			OutputStreamWriter oWriter = new OutputStreamWriter(new FileOutputStream(getServerConfigFile()),"UTF-8");
			Marshaller marshaller = mXMLContext.createMarshaller();
			//Sets the java.io.Writer to be used to output the XML data.
			marshaller.setWriter(oWriter);
			if (mSpssService.getManagedServer() == null) {
				mManagedServer = new ManagedServer();
				//Set the Default Identifier, ServiceType and Managed Server state
				mManagedServer.setIdentifier("-1");
				mManagedServer.setServiceType("UNKNOWNSERVICE");
				mManagedServer.setState(State.UNKNOWN);
				mSpssService.setManagedServer(mManagedServer);
			}
			//Call the marshal method to transform the object tree into XML data.
			try {
				marshaller.marshal(mSpssService);
			} finally {
				oWriter.close();
			}
		}
	}

	/**
	 * Call the Status service router to send register request.
	 */
	private StatusResponse sendRegisterRequest() throws Exception {
		if (mManagedServer  == null) {
			return null;
		}
		//Adding the register timestamp property.
		ManagedServerHelper.addPropertyValue(mManagedServer,
				ManagedServerHelper.getRegisterTimestampPropertyValue(System.currentTimeMillis()));
		StatusResponse resp =  getStatusService().registerService(mManagedServer);
		if (resp != null) {
			updateIdentificationNumber(resp);
		}
		// This saves the identifier assigned by the CoP, so later starts reuse it.
		saveServiceXMLFile();
		return resp;
	}


	/**
	 * Send an Update request through the Status service.
	 */
	private StatusResponse sendUpdateRequest() throws ServiceException, RemoteException, MalformedURLException,IOException {
		return getStatusService().updateService(mManagedServer);
	}


	/**
	 * Get the identification number 
	 */
	private String getIdentificationNumber() {
		return mManagedServer.getIdentifier();
	}

	/**
	 * Update the identification number
	 */
	private void updateIdentificationNumber(StatusResponse resp) {
		String identifier = mManagedServer.getIdentifier();
		// A new identifier from the CoP replaces the stored one. The name is always overwritten
		// with the name in the response.
		if (identifier == null || (identifier != null && !identifier.equals(resp.getId()))) {
			mManagedServer.setIdentifier(resp.getId());
		}
		mManagedServer.setName(resp.getName());
	}

	/**
	 * Set the Authentication or Security credentials.
	 */
	private void setCredentials(Remote service,Object ssoToken, String providerId, String userName, String password) {
		Object [] objs = null;
		if (userName != null) {
			MessageFormat mf = new MessageFormat("{0}/{1}/{2}");
			objs = mf.parse(userName, new ParsePosition(0));
		}
		// Set the SSO Tokens if the SSO tokens are set.
		if (ssoToken != null) {
			// The SSO token must be a byte[], whatever type setSsoToken accepts. Any other type
			// throws ClassCastException here. The bytes are decoded with the platform default
			// charset.
			String token = new String((byte[])ssoToken);
			WSSecurityUtil.addBinarySecurityToken(service,token);
		} else  if (objs != null && objs.length == 3) {
			WSSecurityUtil.addUsernameToken(service,userName,password);
		} else  if (providerId != null) {
			int index = userName.indexOf('\\');
			if (index == -1) {
				index = userName.indexOf('/');
			}
			String domain = null;
			String user = userName;
			if (index != -1) {
				domain = userName.substring(0, index);
				user = userName.substring(index + 1);
			}
			WSSecurityUtil.addUsernameToken(service, providerId, domain, user,password);
		} else {
			WSSecurityUtil.addUsernameToken(service,userName, password);
		}
	}

	/**
	 * Get the RoutingService using the JAX RPC interface.
	 * Set the security token to call remote method.
	 */
	private RoutingService getRoutingService() throws ServiceException, MalformedURLException,IOException {
		SPSSCOPLocator locator = new SPSSCOPLocator();
		// A new locator and stub are built on every call, so a changed mCopURL or changed
		// credentials take effect on the next request.
		RoutingService routingService = locator.getRouting(new URL(mCopURL + ROUTING_WEBSERVICE_URL));
		// Set the Authentication to send the authenticated request to CoP.
		setCredentials(routingService, mSSOToken, getProviderId(), getCOPUserName(), getCOPPassword());
		return routingService;
	}

	/**
	 * Get the StatusService using the JAX RPC interface.
	 * Set the security token to call remote method.
	 */
	private StatusService getStatusService() throws ServiceException, MalformedURLException,IOException {
		SPSSCOPLocator locator = new SPSSCOPLocator();
		StatusService statusService = locator.getStatus(new URL(mCopURL + STATUS_WEBSERVICE_URL));
		// Set the Authentication to send the authenticated request to CoP.
		setCredentials(statusService, mSSOToken, getProviderId(), getCOPUserName(), getCOPPassword());
		return statusService;
	}

	/**
	 * Get the ConfigurationService using the JAX RPC interface.
	 * Set the security token to call remote method.
	 */
	private ConfigurationService getConfigurationService() throws ServiceException, MalformedURLException,IOException {
		SPSSCOPLocator locator = new SPSSCOPLocator();
		ConfigurationService configurationService  = locator.getConfiguration(new URL(mCopURL + CONFIGURATION_WEBSERVICE_URL));
		// Set the Authentication to send the authenticated request to CoP.
		setCredentials(configurationService, mSSOToken, getProviderId(), getCOPUserName(), getCOPPassword());
		return configurationService;
	}

	/**
	 * Get the UserName (Credentials) which is provided in SOAP Headers.
	 */
	private String  getCOPUserName() {
		return mSpssService.getUsername();
	}

	/**
	 * Get the Password (Credentials) which is provided in SOAP Headers.
	 */
	private String  getCOPPassword() throws IOException {
		return SwordFish.decrypt(mSpssService.getPassword());
	}

	/**
	 * Get the Provider Id.
	 */
	private String getProviderId() throws IOException {
		return mSpssService.getProviderId();
	}

	/**
	 * Starts the Sanity Check Timer thread.
	 */
	private void startSanityCheckTimer() {
		if (mSanityCheckTimer != null) {
			mSanityCheckTimer.cancel();
		}

		//Schedule Sanity check thread.
		final int  delay = 100;
		// The CoP is polled every 120000 ms, with the first check after 100 ms.
		final int  period = 2 * 60 * 1000;

		//Start the sanity check timer.
		mSanityCheckTimer = new Timer();
		mSanityCheckTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					sendCOPSanityRequest();
				} catch(Exception e) {
					mLogger.warning(e.getLocalizedMessage());
				}
			}
		} ,delay, period);
	}

	/**
	 * Checks that the given file resolves to a location inside the given directory.
	 */
	private static boolean isWithinDirectory(String dirPath, File file) throws IOException {
		String base = new File(dirPath + File.separatorChar).getCanonicalPath();
		// getCanonicalPath drops a trailing separator except on a root such as "/". Adding it back
		// stops "/tmp/outer/x" from matching the base "/tmp/out".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// Both paths are canonical, so "..", "." and symbolic links are resolved before the prefix
		// test. For example, with outputLoc "/tmp/out", the name "../x" resolves to "/tmp/x" and
		// is rejected.
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Get the business logic server configuration file 'spssservice.xml' location.
	 */
	private URL getServerConfigFileURL() throws MalformedURLException{
		File file = new File(getServerConfigFile());
		return file.toURL();
	}

	/**
	 * Get the business logic server configuration file 'spssservice.xml' location.
	 */
	private String getServerConfigFile() {
		// An external path set by setConfigFileDirPath is used as given. Otherwise the file lives
		// under the application.home property, else the working directory.
		if (mUseExtConfigFile) {
			return mServerConfigFileName;
		}

		String fileName = mServerConfigFileName;
		String dirName = System.getProperty("application.home");
		try {
			if (dirName == null) {
				dirName = new File( "." ).getCanonicalPath();
			}
			File fileDir = new File(dirName);
			if (fileDir != null && fileDir.exists() && fileDir.isDirectory()) {
				// If that directory does not exist, the bare file name is used, which resolves
				// against the working directory.
				fileName = dirName +File.separatorChar + mServerConfigFileName;
			}
		} catch (Exception e) {
			mLogger.warning(e.getLocalizedMessage());
		}
		return fileName;
	}

	/**
	 * Starts the System Load monitor thread and set the system load average property value.
	 * This will notify system load change to the spsscop based on the cpu load changes.
	 */
	private  void startSystemLoadReportingToCOP() {
		/** 
		 * Report the Server System Load avg value if it exceeds some percentage 
		 * of change from its previous system load average.
		 */
		//The system load avg delay which is used to delay the timer for the first execution.
		int delay = 1000;
		//Default Run Every 5 seconds cycle for System Load monitoring.
		int period = mSystemLoadMonitorInterval * 1000;
		// This guards against a non-positive interval. For example, 5 seconds gives 5000 ms
		// between samples, with the first sample after 1000 ms.
		if (period <= 0) {
			period = DEFAULT_SYSTEMLOAD_MONINTERVAL * 1000;
		}

		// A running timer is kept as it is, so a new interval from enableSystemLoadAverage applies
		// only after disableSystemLoadAverage, or the timer itself on STOPPED, has cleared it.
		if (mSystemLoadTimer != null) {
			// Timer already enabled
			return;
		}

		mLogger.info("Start System Load Reporting Timer thread.");
		mSystemLoadTimer = new Timer();
		mSystemLoadTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					mLogger.fine("Calculate System Load Average.");
					if (mManagedServer != null && mEnableSystemLoad) {
						double systemLoadAvg = 
							OperatingSystemMonitorUtil.getSystemLoadAverage();
						mLogger.fine("SystemLoadAvg :" + systemLoadAvg + 
								"; PreviousSystemLoadAvg:" + mPreviousSystemLoadAvg);

						// This test uses an absolute difference of PERCENTAGE_CHANGE_SYSTEMLOAD
						// (9), not a ratio. If 20.0 was last reported, a new value is sent only at
						// 29.0 or above, or at 11.0 or below. Starting from 0.0, nothing is sent
						// until the load reaches 9.
						if (systemLoadAvg >= (mPreviousSystemLoadAvg + 
								PERCENTAGE_CHANGE_SYSTEMLOAD) ||  
								systemLoadAvg <= (mPreviousSystemLoadAvg - PERCENTAGE_CHANGE_SYSTEMLOAD)){	    		
							mLogger.info("Sending system load Average : " + systemLoadAvg);
							ManagedServerHelper.addPropertyValue(mManagedServer, 
									ManagedServerHelper.getSystemLoadPropertyValue(systemLoadAvg));
							//Reporting the system load average
							sendRegisterRequest();
							// The baseline moves only after sendRegisterRequest returns. If it
							// throws, the next tick compares against the old value and tries
							// again.
							mPreviousSystemLoadAvg = systemLoadAvg;
						}
						// stopCOPClient sets STOPPED, and this timer then ends itself instead of
						// being cancelled there.
						if (mManagedServer.getState().equals(State.STOPPED)) {
							mLogger.warning("Managed server stated is STOPPED, so stop the System Load Reporting Timer thread.");
							cancel();
							mSystemLoadTimer.cancel();
							mSystemLoadTimer = null;
						}
					} else {
						mLogger.warning("Managed server instance not available, so stop the System Load Reporting Timer thread.");
						cancel();
						mSystemLoadTimer.cancel();
					}
				} catch(Exception e) {
					mLogger.warning(e.getLocalizedMessage());
				}
			}
		} ,delay, period);
	}
}
