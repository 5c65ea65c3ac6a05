/*
 * Status reply whose status starts at -1 and keeps it when the JSON omits status.
 */
package com.sm.android.GsonWrapper;

public class StatusResponse {
	public int status = -1;
	public String message;
}
