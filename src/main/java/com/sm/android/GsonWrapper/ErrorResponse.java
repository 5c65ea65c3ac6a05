/*
 * Gson target pairing an error value with its description text.
 */
package com.sm.android.GsonWrapper;

public class ErrorResponse {
	public String error_description;
	public String error;	
}
