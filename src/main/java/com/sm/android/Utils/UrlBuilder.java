/*
 * Assembles the app's web API endpoints by string concatenation onto BASE_URL, which is read once
 * when the class loads. Ids and parameters are appended as given, without encoding; only the
 * search term and the fixed refresh-token scope are encoded. Terms, privacy and game pages use the
 * website host instead of BASE_URL.
 */
package com.sm.android.Utils;

import android.net.Uri;

public class UrlBuilder {

    /**
     * The web API's address: the system property cardapp.api.url, or the app's own server.
     */
    public static final String BASE_URL = System.getProperty("cardapp.api.url", "https://api.cardapp.example");

    /**
     * Where error reports go: the system property cardapp.pixel.url, or the app's own pixel host.
     */
    public static final String PIXEL_URL = System.getProperty("cardapp.pixel.url", "http://pixel.example");

    public static final String TERM_URL = "http://www.cardapp.example/terms?mobile=1";
    public static final String PRIVACY_URL = "http://www.cardapp.example/privacy?mobile=1";

    // AUTHENTICATION
    public static final String SIGN_UP_URL = BASE_URL + "/v2/user";
    public static final String LOGIN_URL = BASE_URL + "/v2/user/login";
    public static final String FORGOT_PASSWORD =
            BASE_URL + "/v2/user/forgot-password";
    public static final String CHANGE_PASSWORD =
            BASE_URL + "/v2/user/change-password";
    public static final String CHANGE_EMAIL = BASE_URL + "/v2/user/change-email";
    /**
     * Used bare as the token endpoint; getRefreshTokenUrl adds the grant parameters as a query
     * string.
     */
    public static final String REFRESH_TOKEN = BASE_URL + "/oauth2/token";
    public static final String SOCIAL_LOGIN_URL = BASE_URL + "/v2/user-social/";
    public static final String UPLOAD_PHOTO_URL = BASE_URL + "/v2/images";

    // USER'S PROFILE
    public static final String USER_URL = BASE_URL + "/v2/user/";
    /**
     * Ends with a slash so a user id can be appended directly; the studied, favorites and sets
     * URLs below all extend RETRIEVE_USER_PROFILE + userId.
     */
    public static final String RETRIEVE_USER_PROFILE = BASE_URL + "/v2/users/";

    // API
    public static final String VIEW_DEFAULT_SET_CRAM =
            BASE_URL + "/v2/sets/3398458";
    /**
     * Also ends with a slash; getEditSetInfoUrl, getDeleteSetUrl, getViewSetByIdUrl and
     * getReorderCardsUrl all return this plus the id, giving identical strings, and getAddSetUrl
     * returns it bare.
     */
    public static final String VIEW_SET_BY_ID = BASE_URL + "/v2/sets/";
    public static final String VIEW_MULTI_SETS_BY_IDS = BASE_URL + "/v2/sets?id=";
    /**
     * Ends with "?", so callers pass a query string without its leading "?".
     */
    public static final String RETRIEVE_SETS = BASE_URL + "/v2/search/sets?";

    public static String getRetrieveUserProfileUrl(String userId) {
        return RETRIEVE_USER_PROFILE + userId;
    }

    public static String getRefreshTokenUrl(String refreshToken) {
        // The scopes are already joined with %20, the encoded space; the refresh token itself is
        // appended unencoded.
        String scopeRequests = "read%20read_write%20read_write_delete";

        return REFRESH_TOKEN +
                "?grant_type=" + "refresh_token" +
                "&client_id=" + "YOUR_CLIENT_ID" +
                "&client_secret=" + "YOUR_CLIENT_SECRET" +
                "&scope=" + scopeRequests +
                "&refresh_token=" + refreshToken;
    }

    public static String getEditSetInfoUrl(String setId) {
        return VIEW_SET_BY_ID + setId;
    }

    public static String getRetrievingSetsUrl(String params) {
        return RETRIEVE_SETS + params;
    }

    public static String getMultiDelCardsUrl(String setId, String ids) {
        // The ids string goes into the path as given, so the caller decides its separator format.
        return VIEW_SET_BY_ID + setId + "/multi_cards/" + ids;
    }

    public static String getDeleteSetUrl(String setId) {
        return VIEW_SET_BY_ID + setId;
    }

    public static String getDeleteCardUrl(String setId, String cardId) {
        return VIEW_SET_BY_ID + setId + "/cards/" + cardId;
    }

    public static String getAddOrEditCardToSetUrl(String setId, String cardId) {
        String targetUrl = VIEW_SET_BY_ID + setId + "/cards";
        // A null or empty cardId gives the cards collection URL, otherwise the URL of one card:
        // ("12", "") gives VIEW_SET_BY_ID + "12/cards", ("12", "7") gives VIEW_SET_BY_ID +
        // "12/cards/7".
        if (cardId != null && !cardId.isEmpty())
            targetUrl += "/" + cardId;
        return targetUrl;
    }

    public static String getViewSetByIdUrl(String setId) {
        return VIEW_SET_BY_ID + setId;
    }

    public static String getReorderCardsUrl(String setId) {
        return VIEW_SET_BY_ID + setId;
    }

    public static String getMultiAddEditCardsUrl(String setId) {
        return VIEW_SET_BY_ID + setId + "/multi_cards";
    }

    public static String getViewMultiSetsByIdsUrl(String setIds) {
        return VIEW_MULTI_SETS_BY_IDS + setIds;
    }

    public static String getAddSetUrl() {
        return VIEW_SET_BY_ID;
    }

    public static String getStellarGameUrl(String localSetId) {
        return "http://www.cardapp.example/flashcards/games/stellar-speller/" + localSetId +
                "?source=app";
    }

    public static String getJewelGameUrl(String localSetId) {
        return "http://www.cardapp.example/flashcards/games/jewel/" + localSetId + "?source=app";
    }

    public static String getSearchForSetByTermUrl(String term, int pageNum) {
        // Uri.encode escapes the term, e.g. "cell biology" on page 2 gives BASE_URL +
        // "/v2/search/sets?qstr=cell%20biology&sortby=best_match&page=2"; sorting is always
        // best_match.
        String searchUrl = BASE_URL + "/v2/search/sets?qstr=" + Uri.encode(term);
        searchUrl += "&sortby=best_match";
        searchUrl += "&page=" + pageNum;

        return searchUrl;
    }

    public static String getRetrieveUserStudiedSetsUrl(String userId) {
        String finalUrl;
        finalUrl = RETRIEVE_USER_PROFILE + userId + "/studied";

        return finalUrl;
    }

    public static String getRetrieveUserListFavoritesUrl(String userId) {
        String finalUrl;
        finalUrl = RETRIEVE_USER_PROFILE + userId + "/favorites";

        return finalUrl;
    }

    public static String getModifyFavoriteSetUrl(String userId, String setId) {
        String finalUrl;
        finalUrl = RETRIEVE_USER_PROFILE + userId + "/favorites/" + setId;

        return finalUrl;
    }

    public static String getRetrieveUserAllSetsUrl(String userId) {
        String finalUrl;
        finalUrl = RETRIEVE_USER_PROFILE + userId + "/sets";

        return finalUrl;
    }

    public static String getPolicyAcceptUrl(String state) {
        String finalUrl;
        finalUrl = USER_URL + "accept-terms-agreement";

        return finalUrl;
    }

}
