/*
 * Gson target for signup errors, holding ErrorResponse arrays per username, email and password.
 */
package com.sm.android.GsonWrapper;

public class ErrorJoinResponse {
	public Errors errors;

	public class Errors {
		public ErrorResponse[] username;
		public ErrorResponse[] email;
		public ErrorResponse[] password;
	}
}
