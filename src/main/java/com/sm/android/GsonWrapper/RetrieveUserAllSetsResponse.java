/*
 * Gson target for a user's name, join date and listed sets.
 */
package com.sm.android.GsonWrapper;

public class RetrieveUserAllSetsResponse {
	public String username;
	public String date_joined;
	public Set[] sets;
}
