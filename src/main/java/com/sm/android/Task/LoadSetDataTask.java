/*
 * Fills the local database with one set's data behind a progress dialog. The data comes from a
 * cached temp string in SetPrefs or, when none is stored, from a fetch of the set by its online
 * id. Both paths load the data through Parser and then call StudyHelper.syncStudyingProcess for
 * the set. The flags isGetSet and isSuccess are written in doInBackground and read in
 * onPostExecute, where they choose which listener method runs and what it is told.
 */
package com.sm.android.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sm.android.Conn.HttpConnection;
import com.sm.android.Prefs.SetPrefs;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.StudyProcess.StudyHelper;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.UrlBuilder;
import com.studymode.Memorizar.R;

public class LoadSetDataTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private OnListener onListener;
    private ProgressDialog progressDialog;
    private boolean isGetSet = true;
    private boolean isSuccess = false;
    private String setLocalId;

    public LoadSetDataTask(Context context, OnListener onListener, String setLocalId) {
        this.context = context;
        this.onListener = onListener;
        this.setLocalId = setLocalId;
    }

    /**
     * Returns null when the request gives nothing, the error description when StrUtils finds one
     * in the response, and otherwise the response itself, so callers tell the cases apart by
     * content.
     */
    private String getHttpSetDataResponse(String urlStr) {
        String response = HttpConnection.handleHttpRequest(HttpConnection.HTTP_GET, urlStr);
        if (response == null) {
            return null;
        }
        String error = StrUtils.getResultErrorDescription(response);
        if (error == null) {
            return response;
        } else {
            return error;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_view_loading_str));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public String doInBackground(String... params) {
        String tempSetDataStr = SetPrefs.getInstance().getSetTempData(setLocalId);
        if (tempSetDataStr.isEmpty()) {
            isGetSet = true;
            String response = getHttpSetDataResponse(UrlBuilder.getViewSetByIdUrl(
                    SharedPrefs.getInstance().getSetOnlineId(setLocalId)));
            if (response == null) {
                isSuccess = false;
                return null;
            }
            char responseStartChar = '[';
            // Only a response starting with '[' is loaded as set data. Anything else, such as an
            // error description from getHttpSetDataResponse, becomes the failure message passed to
            // onFinishGetSetTask.
            if (!response.isEmpty() && response.charAt(0) == responseStartChar) {
                Parser.getInstance().loadSetResponseToDb(response);
                StudyHelper.syncStudyingProcess(setLocalId);
                isSuccess = true;
            } else {
                isSuccess = false;
                return response;
            }
        } else {
            // The cached path leaves isSuccess false, but onFinishPopulateDb takes no arguments,
            // so that flag is never reported for it.
            isGetSet = false;
            Parser.getInstance().loadSetStrToDb(tempSetDataStr);
            StudyHelper.syncStudyingProcess(setLocalId);
        }
        return null;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        if (isGetSet) {
            onListener.onFinishGetSetTask(isSuccess, response);
        } else {
            onListener.onFinishPopulateDb();
        }
    }

    public interface OnListener {
        void onFinishGetSetTask(boolean isSuccess, String response);

        void onFinishPopulateDb();
    }
}
