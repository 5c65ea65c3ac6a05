/*
 * Turns server JSON into app data through one shared Gson instance: join error bodies become a
 * newline-separated message, search results become SetItemData arrays and back, and set payloads
 * become Set objects written to the database. prepSetData handles a batch of sets, staging each
 * set's raw JSON in SetPrefs, updating its last-modified time in the database and prefetching its
 * card images, then commits the staged prefs once at the end.
 */
package com.sm.android.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Base.SetItemData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.GsonWrapper.Card;
import com.sm.android.GsonWrapper.ErrorJoinResponse;
import com.sm.android.GsonWrapper.ErrorResponse;
import com.sm.android.GsonWrapper.Set;
import com.sm.android.Prefs.SetPrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.squareup.picasso.Picasso;
import com.studymode.Memorizar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Parser {
    private static Parser mInstance = null;
    private Gson gSon;

    private Parser() {
        gSon = new GsonBuilder().create();
    }

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static Parser getInstance() {
        if (mInstance == null)
            mInstance = new Parser();
        return mInstance;
    }

    /**
     * Appends each username, then password, then email error description, each followed by a
     * newline, e.g. one username and one email error give "taken\ninvalid\n". An absent field
     * array is skipped. A missing errors object, or the null that Gson returns for an empty body,
     * throws NullPointerException, and the catch replaces any partial text with the app's default
     * error message.
     */
    public String getErrorJoinResponseInStr(String responseInStr) {
        String errorInStr = "";
        Context context = App.getInstance().getApplicationContext();
        ErrorJoinResponse errorJoinResponse = gSon.fromJson(responseInStr, ErrorJoinResponse.class);
        try {
            ErrorResponse[] usernameErrorsArr = errorJoinResponse.errors.username;
            if (usernameErrorsArr != null) {
                for (ErrorResponse errorResponse : usernameErrorsArr) {
                    errorInStr += errorResponse.error_description + "\n";
                }
            }

            ErrorResponse[] passwordErrorsArr = errorJoinResponse.errors.password;
            if (passwordErrorsArr != null) {
                for (ErrorResponse errorResponse : passwordErrorsArr) {
                    errorInStr += errorResponse.error_description + "\n";
                }
            }

            ErrorResponse[] emailErrorsArr = errorJoinResponse.errors.email;
            if (emailErrorsArr != null) {
                for (ErrorResponse errorResponse : emailErrorsArr) {
                    errorInStr += errorResponse.error_description + "\n";
                }
            }
        } catch (NullPointerException e) {
            errorInStr = context.getString(R.string.app_default_error_msg_str);
        }

        return errorInStr;
    }

    public SetItemData[] getSearchSetUIAdapterData(String searchResultsInStr) {
        return gSon.fromJson(searchResultsInStr, SetItemData[].class);
    }

    public void loadSetResponseToDb(String response) {
        int trimLength = 1;
        // Drops the first and last character, e.g. a one-element JSON array "[{...}]" becomes
        // "{...}"; a response shorter than two characters makes substring throw.
        String setStr = response.substring(trimLength, response.length() - trimLength);
        loadSetStrToDb(setStr);
    }

    public void loadSetStrToDb(String setResponseInStr) {
        Set set = gSon.fromJson(setResponseInStr, Set.class);
        DatabaseHandler.getInstance().loadSetToDb(set);
    }

    public void prepSetData(String response) {
        JSONArray responseArr;
        Set set;

        Context context = App.getInstance().getApplicationContext();
        try {
            responseArr = new JSONArray(response);
            for (int i = 0; i < responseArr.length(); i++) {
                // getString returns each array element as JSON text, which is parsed here and also
                // stored raw in SetPrefs.
                String setStr = responseArr.getString(i);
                set = gSon.fromJson(setStr, Set.class);

                // update set data in temp mem
                String setLocalId = SharedPrefs.getInstance().getSetLocalId(set.set_id);
                // The no-commit save lets the single commit after the loop write the whole batch.
                SetPrefs.getInstance().saveSetTempDataNoCommit(setLocalId, setStr);

                // set last modified info
                DatabaseHandler.getInstance().updateSetDataLastModified(setLocalId, set.last_modified);

                // card image download, caches
                Card[] cards = set.cards;
                String cardImgFront;
                String cardImgBack;
                String cardImgHint;
                if (cards != null) {
                    for (Card card : cards) {
                        cardImgFront = card.image_front;
                        if (cardImgFront != null && !cardImgFront.isEmpty())
                            Picasso.with(context).load(card.image_front).fetch();
                        cardImgBack = card.image_url;
                        if (cardImgBack != null && !cardImgBack.isEmpty())
                            Picasso.with(context).load(card.image_url).fetch();
                        cardImgHint = card.image_hint;
                        if (cardImgHint != null && !cardImgHint.isEmpty())
                            Picasso.with(context).load(card.image_hint).fetch();
                    }
                }
            }
            // Reached only if every element parsed; a JSONException stops the loop and skips this
            // commit, leaving the earlier staged saves uncommitted.
            SetPrefs.getInstance().commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String serializeSearchResults(ArrayList<SetItemData> searchResults) {
        return gSon.toJson(searchResults);
    }
}
