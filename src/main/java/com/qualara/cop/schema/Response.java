/*
 * Serializable bean holding the single string the CoP answers with, as from sanityCheck.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

/**
 * A plain response of the CoP.
 */
public class Response implements Serializable {

	private String resp;

	public String getResp() {
		return resp;
	}

	public void setResp(String resp) {
		this.resp = resp;
	}
}
