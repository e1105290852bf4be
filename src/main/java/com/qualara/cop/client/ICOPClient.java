package com.qualara.cop.client;

import com.qualara.cop.schema.SpssService;

/**
 * The calls common to every CoP client interface.
 */
public interface ICOPClient {

	/** Check the communication status of request with the CoP. */
	boolean getCOPWSStatus();

	/** Set Security tokens in the format "domain/USERNAME/SERVICETYPE". */
	void setSecurityTokens(String userName, String password);

	/** Set Security tokens with an explicit provider id. */
	void setSecurityTokens(String username, String password, String providerId);

	/** Set SSO tokens, given as byte[]. */
	void setSsoToken(Object ssoToken);

	/** Set SPSS CoP hostname and port number. */
	void setCOPHostAndPort(String host, int port);

	/** Set SPSS CoP host, port number and ssl flag. */
	void setCOPHostAndPort(String host, int port, boolean sslFlag);

	/** Send test request to SPSS CoP. */
	boolean sendCOPSanityRequest();

	/** Returns the SpssService instance. */
	SpssService getSpssServiceInstance();

	/** Enables the System Load Average reporting, every interval seconds. */
	boolean enableSystemLoadAverage(int interval);

	/** Disables the System Load Average reporting. */
	boolean disableSystemLoadAverage();
}
