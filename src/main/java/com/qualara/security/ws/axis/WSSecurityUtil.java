/*
 * Builds a wsse:Security SOAP header in the OASIS WS-Security namespace and sets it on an Axis
 * Stub, so later calls of that stub carry it. The header holds either a UsernameToken with
 * username, password and optional provider id and domain, or a BinarySecurityToken as text, and
 * elements with null values are left out. The Remote passed must be an Axis Stub such as
 * SPSSCOPStub, or the cast throws ClassCastException.
 */
package com.qualara.security.ws.axis;

import java.rmi.Remote;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Adds a WS-Security header to the calls of a JAX-RPC stub.
 */
public class WSSecurityUtil {

	/** The OASIS WS-Security namespace. */
	public static final String WSSE_NAMESPACE =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	private static final String WSSE_PREFIX = "wsse";

	/**
	 * Adds a UsernameToken with the user and password; a null user adds no token.
	 */
	public static void addUsernameToken(Remote service, String user, String password) {
		addUsernameToken(service, null, null, user, password);
	}

	/**
	 * Adds a UsernameToken with the user and password, carrying the provider id and domain
	 * when they are given; a null user adds no token.
	 */
	public static void addUsernameToken(Remote service, String providerId, String domain, String user, String password) {
		// A null user leaves the stub's headers unchanged.
		if (user == null) {
			return;
		}
		try {
			SOAPHeaderElement security = createSecurityHeader();
			SOAPElement token = security.addChildElement("UsernameToken", WSSE_PREFIX, WSSE_NAMESPACE);
			addElement(token, "Username", user);
			addElement(token, "Password", password);
			// ProviderId and Domain sit in the wsse namespace next to Username and Password.
			addElement(token, "ProviderId", providerId);
			addElement(token, "Domain", domain);
			((Stub) service).setHeader(security);
		} catch (SOAPException e) {
			// SOAP building errors surface as an unchecked IllegalStateException, so callers need
			// no SOAPException handling.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds a BinarySecurityToken with the token.
	 */
	public static void addBinarySecurityToken(Remote service, String token) {
		try {
			SOAPHeaderElement security = createSecurityHeader();
			// A null token still sets an empty Security header, unlike a null user above.
			addElement(security, "BinarySecurityToken", token);
			((Stub) service).setHeader(security);
		} catch (SOAPException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SOAPHeaderElement createSecurityHeader() {
		SOAPHeaderElement security = new SOAPHeaderElement(WSSE_NAMESPACE, "Security");
		security.setPrefix(WSSE_PREFIX);
		// mustUnderstand false lets a receiver that does not process the header still accept the
		// message.
		security.setMustUnderstand(false);
		return security;
	}

	// A null value adds no element.
	private static void addElement(SOAPElement parent, String name, String value) throws SOAPException {
		if (value != null) {
			parent.addChildElement(name, WSSE_PREFIX, WSSE_NAMESPACE).addTextNode(value);
		}
	}
}
