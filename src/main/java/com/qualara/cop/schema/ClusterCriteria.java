/*
 * Serializable bean naming a cluster id and a State, sent as the criteria for
 * getServiceFromServerCluster; both fields start null.
 */
package com.qualara.cop.schema;

import java.io.Serializable;

import com.qualara.cop.schema.types.State;

/**
 * Chooses a server of a cluster in a state.
 */
public class ClusterCriteria implements Serializable {

	private String clusterId;
	private State state;

	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
