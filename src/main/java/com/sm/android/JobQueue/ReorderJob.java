/*
 * Sends the current order of a set's cards to the server with one HTTP PUT and tracks the sync
 * state of that order in DbXml. onRun marks the order as syncing and sends a position for each
 * card that has an online id. It marks the order synced on status 1, or not synced on another
 * status or bad JSON. A null response throws, so the job runs up to three times, and the state
 * stays at syncing. onCancel changes nothing.
 */
package com.sm.android.JobQueue;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.DbXml;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReorderJob extends Job {
    public static final int PRIORITY = 1;

    private String setId;

    public ReorderJob(String setId) {
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(setId));
        this.setId = setId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Positions start at 1 and advance only for cards with an online id, in the order
     * getAllCardDataBySetId returns them. Example: cards X (online id 7), Y (none) and Z (online
     * id 9) send position[7]=1 and position[9]=2, and Y is not sent.
     */
    private String getReorderCardsResponse(String url) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", "update-position"));

        int position = 1;
        List<CardData> allCards = DatabaseHandler.getInstance().getAllCardDataBySetId(setId);
        for (CardData cardData : allCards) {
            String cardOnlineId = cardData.getCardOnlineId();
            if (StrUtils.isValid(cardOnlineId))
                nvps.add(new BasicNameValuePair("position[" + cardOnlineId + "]", String.valueOf(position++)));
        }

        return HttpConnection.handleHttpRequest(HttpConnection.HTTP_PUT, url, nvps);
    }

    @Override
    public void onRun() throws Throwable {
        long numCards = DatabaseHandler.getInstance().getNumOfCardsBySetId(setId);
        // A set with no cards sends nothing and leaves its order state unchanged.
        if (numCards > 0) {
            DbXml.getInstance().putSetCardOrderStatus(setId, DbHelper.STATUS_SET_CARD_ORDER_SYNCING);
            // The url uses the set's online id from SharedPrefs, keyed by the local set id.
            String urlSetId = SharedPrefs.getInstance().getSetOnlineId(setId);
            String response = getReorderCardsResponse(UrlBuilder.getReorderCardsUrl(urlSetId));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        AppLog.dJob("Job Success Reorder Cards with SetID: " + setId);
                        DbXml.getInstance().putSetCardOrderStatus(setId, DbHelper.STATUS_SET_CARD_ORDER_SYNCED);
                    } else {
                        AppLog.dJob("Job Fails Reorder Cards with SetID: " + setId);
                        DbXml.getInstance().putSetCardOrderStatus(setId, DbHelper.STATUS_SET_CARD_ORDER_NOT_SYNCED);
                    }
                } catch (JSONException e) {
                    AppLog.dJob("Job Fails Reorder Cards with SetID: " + setId);
                    DbXml.getInstance().putSetCardOrderStatus(setId, DbHelper.STATUS_SET_CARD_ORDER_NOT_SYNCED);
                }
            } else {
                AppLog.dJob("Job Connection Fails on Reorder Cards with SetID: " + setId);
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
