/*
 * Deletes several cards of one set with a single HTTP DELETE request. onRun keeps only the cards
 * that still exist locally and have an online id, joins those ids with commas for the url and
 * remembers their keys. Status 1 deletes those local rows, while another status or bad JSON puts
 * them back to STATUS_DELETE. A null response throws, so the job runs up to three times, and
 * onCancel changes nothing.
 */
package com.sm.android.JobQueue;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiDeleteJob extends Job {
    public static final int PRIORITY = 1;

    private String setId;
    private List<String> cardKeyIds;

    public MultiDeleteJob(String setId, List<String> cardKeyIds) {
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(setId));
        this.setId = setId;
        this.cardKeyIds = cardKeyIds;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRun() throws Throwable {
        // Holds the keys whose online id went into the request. Only these cards are deleted or
        // reset afterwards.
        List<String> success = new ArrayList<String>();

        String ids = "";
        // Example: keys A, B and C with online ids 10, none and 12 give ids "10,12," and success
        // [A, C]. B is left untouched.
        for (String key : cardKeyIds) {
            CardData cardData = DatabaseHandler.getInstance().getCardData(key);
            if (cardData != null) {
                String urlString = cardData.getCardOnlineId();
                if (StrUtils.isValid(urlString)) {
                    ids += urlString + ",";
                    success.add(key);
                }
            }
        }

        // If no card has an online id, no request is sent. sid drops the trailing comma.
        if (StrUtils.isValid(ids)) {
            String sid = ids.substring(0, ids.length() - 1);
            // The set's online id comes from SharedPrefs, keyed by the local set id.
            String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_DELETE, UrlBuilder.getMultiDelCardsUrl(SharedPrefs.getInstance().getSetOnlineId(setId), sid));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        AppLog.dJob("Job Success Multi Card Delete");
                        for (String key : success)
                            DatabaseHandler.getInstance().deleteCardData(key);
                    } else {
                        AppLog.dJob("Job Fails Multi Card Delete");
                        for (String key : success)
                            DatabaseHandler.getInstance().setCardStatus(key, DbHelper.STATUS_DELETE);
                    }
                } catch (JSONException e) {
                    AppLog.dJob("Job Fails Multi Card Delete");
                    for (String key : success)
                        DatabaseHandler.getInstance().setCardStatus(key, DbHelper.STATUS_DELETE);
                }
            } else {
                AppLog.dJob("Job Connection Fails on Multi Delete Card");
                throw new Throwable();
            }
        }
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }
}
