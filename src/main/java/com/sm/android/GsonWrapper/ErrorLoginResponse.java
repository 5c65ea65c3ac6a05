/*
 * Gson target for a login failure carrying a single error string.
 */
package com.sm.android.GsonWrapper;

public class ErrorLoginResponse {
	public String error;
}
