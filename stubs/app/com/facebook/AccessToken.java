/*
 * Stand-in for a Facebook access token. It carries the profile that the host's login result
 * gave, which GraphRequest's "me" request answers with.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
