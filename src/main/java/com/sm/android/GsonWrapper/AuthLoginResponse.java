/*
 * Gson target for a login reply: token fields on success, status on error.
 */
package com.sm.android.GsonWrapper;

public class AuthLoginResponse {
	// Success
	public long expires_in;
	public String user_id;
	public String scope;
	public String user_name;
	public String token_type;
	public String access_token;
	public String refresh_token;
	
	// ErrorResponse
	public int status;
}
