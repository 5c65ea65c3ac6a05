/*
 * Deletes one card on the server and then removes it from the local database, as a persistent job
 * grouped with the other jobs of its set. onRun looks up the card's online id, maps the set id to
 * its online id through SharedPrefs and sends an HTTP DELETE. Status 1 deletes the local row,
 * while any other status or unreadable JSON puts the card back to STATUS_DELETE. A null response
 * throws so the queue reruns the job up to three times, and onCancel applies the same
 * STATUS_DELETE reset.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteJob extends Job {
    public static final int PRIORITY = 1;

    private String cardKeyId, setId;

    public DeleteJob(String cardKeyId, String setId) {
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(setId));
        this.cardKeyId = cardKeyId;
        this.setId = setId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel() {
        DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_DELETE);
    }

    @Override
    public void onRun() throws Throwable {
        CardData cardData = DatabaseHandler.getInstance().getCardData(cardKeyId);
        // A card that is already gone locally needs no request.
        if (cardData == null) {
            AppLog.dJob("Job Skipped delete: " + cardKeyId);
            return;
        }
        String urlString = cardData.getCardOnlineId();
        // A card without a valid online id never reached the server. The job then ends without a
        // request and leaves the local row as it is.
        if (StrUtils.isValid(urlString)) {
            // Overwrites the field with the set's online id for use in the url. The card's own
            // online id goes in as urlString.
            setId = SharedPrefs.getInstance().getSetOnlineId(setId);
            String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_DELETE, UrlBuilder.getDeleteCardUrl(setId, urlString));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        AppLog.dJob("Job Success delete: " + cardKeyId);
                        DatabaseHandler.getInstance().deleteCardData(cardKeyId);
                    } else {
                        AppLog.dJob("Job Fails delete: " + cardKeyId);
                        DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_DELETE);
                    }
                } catch (JSONException e) {
                    AppLog.dJob("Job Fails delete: " + cardKeyId);
                    DatabaseHandler.getInstance().setCardStatus(cardKeyId, DbHelper.STATUS_DELETE);
                }
            } else {
                AppLog.dJob("Job Connection Fails on Delete Card Retry: " + cardKeyId);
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
