/*
 * Sends one set's locally stored info (title, subject, description, access and the three language
 * fields) to the server as an HTTP PUT, run as a background job that persists and waits for a
 * network. onRun reads the set from DatabaseHandler, marks its info status as syncing, sends the
 * request to the set's online id, and records synced or not synced from the response's status
 * field. A missing response throws, so the queue retries. Once retries are used up, onCancel marks
 * the set not synced.
 */
package com.sm.android.JobQueue;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.sm.android.Conn.HttpConnection;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.SetData;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSetJob extends Job {
    public static final int PRIORITY = 1;
    private String setId;
    private String setTitle;
    private String setSubjects;
    private String setDescription;
    private String setAccess;
    private String frontLang;
    private String backLang;
    private String hintLang;

    public UpdateSetJob(String setId) {
        // Grouping by setId makes jobs for the same set run one after another, so two updates of
        // one set cannot overlap. Persist keeps the queued job across restarts, and requireNetwork
        // holds it back until a network is available.
        super(new Params(PRIORITY).requireNetwork().persist().groupBy(setId));
        this.setId = setId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The set is read when the job runs, not in the constructor, so the request carries
        // whatever is stored at that moment. A set that is no longer found (null) is skipped and
        // its status is left unchanged.
        SetData setData = DatabaseHandler.getInstance().getSetData(setId);
        if (setData != null) {
            setTitle = setData.getTitle();
            setSubjects = setData.getSubject();
            setDescription = setData.getDescription();
            setAccess = setData.getAccess();
            frontLang = setData.getLangFront();
            backLang = setData.getLangBack();
            hintLang = setData.getLangHint();
            // 2 = updating
            DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_SYNCING);
            // getSetOnlineId falls back to setId itself when no server id has been stored for it.
            String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_PUT, UrlBuilder.getEditSetInfoUrl(SharedPrefs.getInstance().getSetOnlineId(setId)),
                    "title", setTitle,
                    "subject[]", setSubjects,
                    "description", setDescription,
                    "access", setAccess,
                    "lang_front", frontLang,
                    "lang_back", backLang,
                    "lang_hint", hintLang);
            if (response == null) {
                AppLog.dJob("Job Connection Fails on Update Set Info Retry: " + setId);
                // Throwing hands control back to the queue, which reruns the job because
                // shouldReRunOnThrowable accepts any throwable. The status stays at syncing in the
                // meantime.
                throw new Throwable();
            }
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("status") == 1) {
                    AppLog.dJob("Job Success update Set Info: " + setId);
                    // 0 = synced
                    DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_SYNCED);
                } else {
                    AppLog.dJob("Job Fails update Set Info: " + setId);
                    // 1 = not synced
                    DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_NOT_SYNCED);
                }
            } catch (JSONException e) {
                // A body that is not JSON, or that lacks an integer status, is handled like a
                // rejected update: it is marked not synced and not retried.
                AppLog.dJob("Job Fails update Set Info: " + setId);
                DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_NOT_SYNCED);
            }
        } else {
            AppLog.dJob("Job Skipped update Set Info: " + setId);
        }
    }

    @Override
    public void onCancel() {
        // The queue calls this when the job is cancelled, including after the retry limit is used
        // up. A set left at syncing by failed connection attempts therefore ends marked not
        // synced.
        DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_NOT_SYNCED);
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }

    @Override
    public int getRetryLimit() {
        // Caps how many times the queue reruns the job after a failure before it gives up and
        // calls onCancel.
        return 3;
    }
}
