package com.sm.android.GsonWrapper;

/**
 * Status and message; unlike StatusResponse, a missing status reads as 0.
 */
public class UpdateRequestResponse {
	public int status;
	public String message;
}
