/*
 * Gson target where error and error_description each arrive as string arrays.
 */
package com.sm.android.GsonWrapper;

public class MultiErrorResponse {
	public String[] error;
	public String[] error_description;
}
