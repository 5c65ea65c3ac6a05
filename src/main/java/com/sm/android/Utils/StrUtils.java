/*
 * Static string helpers: answer comparison with optional normalizing, space-joined dumps of
 * arrays, stream reading, URL escaping, server error extraction, emptiness and email checks, and
 * MD5 hex digests. Each method stands alone and shares no state.
 */
package com.sm.android.Utils;

import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sm.android.GsonWrapper.ErrorResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class StrUtils {

    /**
     * Normalizing runs in a fixed order: lowercase, strip whitespace, strip parenthesized text,
     * then strip all but letters and decimal digits. E.g. "Paris (France)" vs "paris" with case,
     * whitespace and parentheses ignored: "paris (france)" -> "paris(france)" -> "paris", so they
     * match. "()" survives the parentheses step because at least one inner character is required.
     * Null arguments throw.
     */
    public static boolean areStringsEqual(String srcStr, String dstStr, boolean isNotCaseSensitive,
            boolean isNotPunctuationSensitive, boolean isNotWhiteSpaceSensitive,
            boolean isNotParenthesesSensitive) {
        if (isNotCaseSensitive) {
            srcStr = srcStr.toLowerCase();
            dstStr = dstStr.toLowerCase();
        }
        if (isNotWhiteSpaceSensitive) {
            srcStr = srcStr.replaceAll("\\s", "");
            dstStr = dstStr.replaceAll("\\s", "");
        }
        if (isNotParenthesesSensitive) {
            srcStr = srcStr.replaceAll("\\(.+?\\)", "");
            dstStr = dstStr.replaceAll("\\(.+?\\)", "");
        }
        if (isNotPunctuationSensitive) {
            srcStr = srcStr.replaceAll("[^\\p{L}\\p{Nd}]+", "");
            dstStr = dstStr.replaceAll("[^\\p{L}\\p{Nd}]+", "");
        }
        return srcStr.contentEquals(dstStr);
    }

    /**
     * Each element is followed by one space, so the result has a trailing space and an empty list
     * gives ""; both arrayToString overloads do the same.
     */
    public static String arrayListToString(ArrayList<String> strArr) {
        String allStr = "";
        for (String str : strArr) {
            allStr += str + " ";
        }

        return allStr;
    }

    public static String arrayToString(int[] intArr) {
        String str = "";
        for (int val : intArr) {
            str += String.valueOf(val) + " ";
        }
        return str;
    }

    public static String arrayToString(String[] strArr) {
        String strElements = "";
        for (String str : strArr) {
            strElements += str + " ";
        }
        return strElements;
    }

    /**
     * readLine drops line terminators and lines are joined with nothing between, so "a\nb" becomes
     * "ab". Bytes are decoded in the platform default charset, and the stream is not closed here.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Rebuilds the URL through the multi-argument URI constructor, which quotes characters illegal
     * in each part, e.g. a space in the path becomes "%20". Returns null if the string is not a
     * valid URL or URI.
     */
    public static String escapeUnsafeString(String str) {
        URL url;
        try {
            url = new URL(str);

            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                    url.getPath(), url.getQuery(), url.getRef());

            url = uri.toURL();
            return url.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null on malformed JSON, an empty body or when error_description is absent.
     */
    public static String getResultErrorDescription(String responseStr) {
        Gson gSon = new GsonBuilder().create();
        ErrorResponse errorResponse = null;
        String errorDescription = null;
        try {
            errorResponse = gSon.fromJson(responseStr, ErrorResponse.class);
            // An empty body gives no object.
            errorDescription = errorResponse == null ? null : errorResponse.error_description;
        } catch (JsonParseException e) {
        }

        return errorDescription;
    }

    /**
     * Only null and "" fail; a whitespace-only string counts as valid.
     */
    public static boolean isValid(String str) {
        boolean isValid = true;
        if (str == null || str.isEmpty()) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * The whole sequence must match the platform email pattern, not merely contain an address.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String toMD5Str(String str) {
        String md5Str = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");

            md.update(str.getBytes("UTF-8"));

            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so byte -1 prints as "ff"; two lowercase
                // hex digits per byte give 32 characters. Returns null if either checked exception
                // is thrown.
                sb.append(String.format("%02x", b & 0xff));
            }
            md5Str = sb.toString();
        } catch (UnsupportedEncodingException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        return md5Str;
    }

    public static String toStringOrEmpty(String str) {
        return str == null ? "" : str;
    }

}
