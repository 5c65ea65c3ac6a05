/*
 * Sends requests to the server over HttpURLConnection and returns the response body as a string,
 * or null on failure. handleHttpRequest refreshes the access token first when
 * isNewAccessTokenNeeded reports a lapsed one. It then builds the connection through
 * getHttpURLConnection, which adds the stored bearer token, writes any form pairs as a URL-encoded
 * body, and reads the result with handleServerResponse. A 401 whose body reports invalid_grant
 * triggers one refresh through getNewAccessToken and one retry through handleSingleHttpRequest,
 * which itself never refreshes or retries. Error statuses and empty successful bodies are reported
 * to a pixel URL by notifyKibana.
 */
package com.sm.android.Conn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {

	/**
	 * Milliseconds, applied to both the connect and the read phase, so one phase can stall a call
	 * for up to 30 s.
	 */
	public static final int TIME_OUT = 30000;
	
    /**
     * Integer method codes taken by the request methods; getHttpMethodName maps them to verbs, and
     * any other value makes those methods return null without connecting.
     */
    public static final int HTTP_GET    = 0;
    public static final int HTTP_POST   = 1;
    public static final int HTTP_PUT    = 2;
    public static final int HTTP_DELETE = 3;

    public static HttpURLConnection getHttpURLConnection(String uri, String method) throws IOException {
    	// A missing token reads as the empty string, which the overload below rejects with
    	// StrUtils.isValid, so no Authorization header is sent.
    	String accessToken = SharedPrefs.getInstance().getString(SharedPrefs.ACCESS_TOKEN, "");
    	return getHttpURLConnection(uri, method, accessToken);
    }
    
    public static HttpURLConnection getHttpURLConnection(String uri, String method, String accessToken) throws IOException {
    	HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		
		conn.setRequestProperty("X-UA-Device", "mobile");
		/* The "/oauth2/token" endpoint is sent without an Authorization header */
		String tokenEndpoint = UrlBuilder.REFRESH_TOKEN;
		if(StrUtils.isValid(accessToken) && !uri.equalsIgnoreCase(tokenEndpoint)) {
			conn.setRequestProperty("Authorization", "Bearer " + accessToken);
		}
		return conn;
    }
    
    public static String getHttpMethodName(int method) {
    	switch (method) {
            case HTTP_GET     : return "GET";
            case HTTP_POST    : return "POST";
            case HTTP_PUT     : return "PUT";
            case HTTP_DELETE  : return "DELETE";
            default           : return null;
        }
    }

	public static String handleHttpRequest(int method, String url, String...vars) {
		return handleHttpRequest(method, url, getNameValuePairList(vars));
	}
	
	public static String handleSingleHttpRequest(int method, String url, String...vars) {
		return handleSingleHttpRequest(method, url, getNameValuePairList(vars));
	}
	
	public static String handleHttpRequest(int method, String url, List<NameValuePair> pairs) { 
		
		// The refresh happens before the request so that the request goes out with the new token;
		// its result is ignored here, so if it fails the request still uses the old token.
		boolean refreshAccessToken = isNewAccessTokenNeeded(); 
		if(refreshAccessToken) {
			getNewAccessToken();
		}
		
		try {
	        String methodName = getHttpMethodName(method);
	        if(methodName != null) {
				HttpURLConnection conn = getHttpURLConnection(url, methodName);

				// An empty list writes no body, so the output stream is opened only when there is
				// at least one pair.
				if(pairs.size() > 0) {
					StringEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.flush();
					out.close();
				}
				
				String response = handleServerResponse(conn, url);
				
				// Let's handle expired access token 
				if(conn.getResponseCode() == HttpStatus.SC_UNAUTHORIZED) {
					// Only a 401 whose JSON body has the error invalid_grant counts as expiry; any
					// other 401 body is returned as is.
					if (isAccessTokenExpired(response)) {
						refreshAccessToken = getNewAccessToken();
						// The retry goes through handleSingleHttpRequest, so a second 401 is
						// returned instead of starting another refresh.
						if (refreshAccessToken) {
							// resend request
							return handleSingleHttpRequest(method, url, pairs);
						}
						// The refresh failed, so null is returned instead of the 401 body.
						return null;
					}
				}
				
				return response;
	        }
		} catch (IOException e) {
		}
		return null;
	}
	
	public static String handleSingleHttpRequest(int method, String url, List<NameValuePair> pairs) { 
		
		try {
	        String methodName = getHttpMethodName(method);
	        if(methodName != null) {
				HttpURLConnection conn = getHttpURLConnection(url, methodName);

				if(pairs.size() > 0) {
					StringEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.flush();
					out.close();
				}
				// Same steps as handleHttpRequest without the refresh or the 401 retry;
				// getNewAccessToken uses this path, so a failing refresh cannot recurse.
				return handleServerResponse(conn, url);
	        }
		} catch (IOException e) {
		}
		return null;
	}
	
	public static List<NameValuePair> getNameValuePairList(String...vars) {
		List<NameValuePair> pairs = new ArrayList<>();
		// The loop runs length/2 times, so a trailing key is dropped: ("a","1","b") gives only
		// a=1. ("a","1","b","") also gives only a=1, because the value of b fails
		// StrUtils.isValid.
		for(int i=0; i<(vars.length)/2; i++) {
			String key  = vars[i*2];
			String val = vars[i*2 + 1];
			if(StrUtils.isValid(val)) {
				pairs.add(new BasicNameValuePair(key, val));
			}
		}
		return pairs;
	}
	
	public static boolean isAccessTokenExpired(String response) {
		boolean isExpired = false;
		try {
			// A null or non-JSON response, or one with no error key, throws here; the catch turns
			// that into false.
			JSONObject obj  = new JSONObject(response);
			String error = obj.getString("error");
			if(error.equals("invalid_grant")) {
				isExpired = true;
			}
		} catch (JSONException | NullPointerException e) {
		}
		return isExpired;
	}

	public static String handleServerResponse(HttpURLConnection conn, String uri) {
		String response = null;
		try {
			final int statusCode = conn.getResponseCode();
			AppLog.d("Status Code " + statusCode);
			// Statuses 400 to 599 read the error stream. For example, 404 and 503 go here, while
			// 200 reads the normal stream.
			if (HttpStatus.SC_BAD_REQUEST <= statusCode && statusCode < 600) {
				notifyKibana(statusCode, uri);
				
				// Read error status from stream
				InputStream in = conn.getErrorStream();
				// An empty body becomes null, so callers see the same result as for a failed read.
				response = StrUtils.convertStreamToString(in);
				
				if(StrUtils.isValid(response)) {
					AppLog.d("Error Response: " + response);
				} else {
					response = null;
				}
			} else {
				InputStream in = conn.getInputStream();
				response = StrUtils.convertStreamToString(in);
				
				if(StrUtils.isValid(response)) {
					AppLog.d("Response: " + response);
				} else {
					response = null;
					// A success status with an empty body is reported the same way as an error
					// status.
					notifyKibana(statusCode, uri);
				}
			}
		} catch (IOException e) {
			response = null;
		}
		return response;
	}
	
	public static String multiPost(String url, HttpEntity entity) {
		String accessToken = SharedPrefs.getInstance().getString(SharedPrefs.ACCESS_TOKEN, "");
		try {
		    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();  
		    conn.setReadTimeout(TIME_OUT);
		    conn.setConnectTimeout(TIME_OUT);
		    conn.setRequestMethod("POST");  
		    conn.setUseCaches(false);  
		    conn.setDoInput(true);  
		    conn.setDoOutput(true); 
		    
		    // Unlike getHttpURLConnection, this method sets the header even when the stored token
		    // is empty.
		    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
		    conn.setRequestProperty("Connection", "Keep-Alive");
		    
		    conn.addRequestProperty("Content-length", entity.getContentLength() + "");
		    conn.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
		    
			OutputStream os = conn.getOutputStream();   
			entity.writeTo(conn.getOutputStream());
			os.close();
			conn.connect();
			
			return handleServerResponse(conn, url);
		} catch (Exception e) {   
			AppLog.d("multipart post error " + e + "(" + url + ")");
			return null;
		}
	}
	
	public static boolean getNewAccessToken() {
		String refreshToken = SharedPrefs.getInstance().getString(SharedPrefs.REFRESH_TOKEN, "");
	
 		// POST with no form pairs, so no body is written; the refresh token reaches the request
 		// only through the URL builder.
 		String response = HttpConnection.handleSingleHttpRequest(HTTP_POST,
				UrlBuilder.getRefreshTokenUrl(refreshToken));

		try { 
			Gson gson = new GsonBuilder().create();
			// Gson returns null for a null response; the NullPointerException this causes on the
			// next line is caught and counts as a failed refresh.
			AuthLoginResponse authLoginResponse = gson.fromJson(response, AuthLoginResponse.class);

			if (authLoginResponse.access_token != null) {
				// Save auth tokens
				SharedPrefs.getInstance().setAuthLoginResponse(
						authLoginResponse);
				return true;
			}
		} catch (NullPointerException | JsonParseException e) { 
			return false;
		}
		return false;
	}
	
	public static boolean isNewAccessTokenNeeded() {
		String accessToken = SharedPrefs.getInstance().getString(SharedPrefs.ACCESS_TOKEN, "");
		String refreshToken = SharedPrefs.getInstance().getString(SharedPrefs.REFRESH_TOKEN, "");

		long accessTokenExpiredTime = SharedPrefs.getInstance().getLong(SharedPrefs.ACCESS_TOKEN_EXPIRED_TIME, 0);
		long refreshTokenExpiredTime = SharedPrefs.getInstance().getLong(SharedPrefs.REFRESH_TOKEN_EXPIRED_TIME, 0);

		long currentTime = System.currentTimeMillis();
		// True only in the window where the access token has expired and the refresh token has
		// not. When nothing is stored, both times default to 0, so now < 0 fails and the result is
		// false.
		boolean isExpired = StrUtils.isValid(accessToken) && StrUtils.isValid(refreshToken)
				&& accessTokenExpiredTime < currentTime && currentTime < refreshTokenExpiredTime;
		return isExpired;
	}
	
	public static void notifyKibana(int statusCode, String url) {
		// Example: BASE_URL + "/sets/12?page=2" becomes the endpoint "/sets/12".
		String endpoint = url.replace(UrlBuilder.BASE_URL, "");
		int queryStart = endpoint.indexOf('?');
		if (queryStart >= 0) {
			endpoint = endpoint.substring(0, queryStart);
		}
		String appVersion = "" + App.getInstance().getAppVersionCode();
		String pixelUrl = UrlBuilder.PIXEL_URL + "/crm/pixel.gif?site=mmz&os=Android&app_version=" + appVersion + "&endpoint=" + endpoint + "&statuscode=" + statusCode;
		try {
			// The null token suppresses the Authorization header. Reading the response code is
			// what sends the GET; the body is never read.
			HttpConnection.getHttpURLConnection(pixelUrl, "GET", null).getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
