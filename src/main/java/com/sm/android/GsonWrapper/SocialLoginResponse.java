/*
 * Gson target for a social login reply: status, login value and message.
 */
package com.sm.android.GsonWrapper;

public class SocialLoginResponse {
	public int status;
	public String user_login;
	public String message;
}
