/*
 * Stand-in for a Facebook access token. It carries the profile that the host's login result
 * gave, which GraphRequest's "me" request answers with.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken current;

    final JSONObject profile;

    /** token is the access token's text; the stand-in keeps only the profile it stands for. */
    public AccessToken(String token, JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
