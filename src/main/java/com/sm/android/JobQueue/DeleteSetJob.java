/*
 * Deletes a set on the server and then locally. onRun turns an offline set id into its online id
 * through SharedPrefs and sends an HTTP DELETE. On status 1 it removes the set data locally. Any
 * other status or unreadable JSON puts the set back to STATUS_SET_DELETE, which is also what
 * onCancel does. A null response throws, so the queue reruns the job up to three times.
 */
package com.sm.android.JobQueue;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSetJob extends Job {
    public static final int PRIORITY = 2;

    private String setId;

    public DeleteSetJob(String setId) {
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(setId));
        this.setId = setId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel() {
        DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_DELETE);
    }

    @Override
    public void onRun() throws Throwable {
        String urlId = setId;
        // A set id that is already online is used as it is. An offline id needs the mapping that
        // AddSetJob stores after a successful add, and an empty mapping skips the request.
        if (DbHelper.isOffLineSetId(setId))
            urlId = SharedPrefs.getInstance().getSetOnlineId(setId);

        if (!urlId.isEmpty()) {
            String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_DELETE, UrlBuilder.getDeleteSetUrl(urlId));
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        AppLog.dJob("Job Success Delete Set " + setId);
                        DatabaseHandler.getInstance().deleteSetData(setId);
                    } else {
                        AppLog.dJob("Job Fails Delete Set " + setId);
                        DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_DELETE);
                    }
                } catch (JSONException e) {
                    AppLog.dJob("Job Fails Delete Set " + setId);
                    // Fail
                    DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_DELETE);
                }
            } else
                throw new Throwable();
        } else
            AppLog.dJob("Job Skipped Delete Set");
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
