/*
 * Read-only holder of the auth token; nothing in this class sets it.
 */
package com.obteren.neometrics.data;

public class Session {

	private String authToken;


	public String getAuthToken() {
		return authToken;
	}
}
