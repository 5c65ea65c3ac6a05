/*
 * Fetches sets from the server in batches of at most TRUNK_SIZE ids per GET request and hands each
 * JSON array response to Parser. The job is persistent and waits for a network connection, but it
 * is not grouped and never reruns after a throwable.
 */
package com.sm.android.JobQueue;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.UrlBuilder;

import java.util.ArrayList;

public class LoadSetsJob extends Job {
    public static final int PRIORITY = 3;
    private static final int TRUNK_SIZE = 20;

    private ArrayList<String> setIds;

    public LoadSetsJob(ArrayList<String> setIds) {
        super(new Params(PRIORITY).requireNetwork().persist());
        this.setIds = setIds;
    }

    @Override
    public void onAdded() {

    }

    private void handleLoadSets(String localId) {
        if (StrUtils.isValid(localId)) {
            // Drops the trailing comma left by the joining in onRun.
            String url = UrlBuilder.getViewMultiSetsByIdsUrl(localId.substring(0, localId.length() - 1));
            AppLog.dJob("Load Set: " + url);
            String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_GET, url);
            // Only a response that starts with '[' is parsed, and anything else is ignored.
            if (StrUtils.isValid(response) && response.charAt(0) == '[')
                Parser.getInstance().prepSetData(response);
        }
    }

    @Override
    public void onRun() {
        String localId = "";
        for(int i = 0; i < setIds.size(); ++i) {
            // Flushes the batch before adding id i whenever i is a nonzero multiple of TRUNK_SIZE.
            // Example: with 45 ids, ids 0-19 are sent at i=20, ids 20-39 at i=40, and the last 5
            // after the loop.
            if(i % TRUNK_SIZE == 0 && i / TRUNK_SIZE != 0) {
                handleLoadSets(localId);
                localId = "";
            }
            localId += setIds.get(i) + ",";
        }
        // Sends the remaining ids. With no ids this passes an empty string, which handleLoadSets
        // checks with StrUtils.isValid.
        handleLoadSets(localId);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
