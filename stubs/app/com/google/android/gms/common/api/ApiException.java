/*
 * Stand-in for Play Services' ApiException: a failed sign-in with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode) {
        super("Status code " + statusCode);
    }
}
