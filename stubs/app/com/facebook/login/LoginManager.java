/*
 * Stand-in for the Facebook SDK's login manager. logInWithReadPermissions asks the host for the
 * Facebook login screen (action ACTION_LOGIN, request code LOGIN_REQUEST_CODE). The result that
 * the host hands back decides: cancelled gives onCancel; an "access_token" extra gives onSuccess
 * with that token and the profile fields "id", "email", "first_name" and "last_name" found beside
 * it; no token gives onError. No account is invented.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String[] PROFILE_FIELDS = {"id", "email", "first_name", "last_name"};

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("The login result holds no access token"));
                } else {
                    JSONObject profile = new JSONObject();
                    try {
                        for (String field : PROFILE_FIELDS) {
                            if (data.getStringExtra(field) != null) {
                                profile.put(field, data.getStringExtra(field));
                            }
                        }
                    } catch (JSONException e) {
                        callback.onError(new FacebookException(e.getMessage()));
                        return true;
                    }
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), profile);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
