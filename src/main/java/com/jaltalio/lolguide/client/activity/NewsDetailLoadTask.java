/*
 * Fetches one news article by the activity's seq in the background, behind a non-cancelable
 * progress dialog, then shows it or an error toast. doInBackground stores the response data as a
 * JSON string in activity.json and returns the response code. onPostExecute checks that code for
 * 9000 before calling showNews.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class NewsDetailLoadTask extends AsyncTask<String, Void, String> {

    final NewsDetailActivity activity;
    ProgressDialog progressDialog = null;

    NewsDetailLoadTask(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // create dialog
        try {
            // A failure to create or show the dialog is only logged; the load still runs.
            progressDialog = new ProgressDialog(activity.context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.loading));
            progressDialog.show();
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result;

        try {
            // fetch data
            Map<String, String> vars = new HashMap<String, String>();
            vars.put("SEQ", String.valueOf(activity.seq));

            ApiResponse response = ApiRequest.post(activity.context, "http://guide.example/api/newsDetail.jsp", vars);

            result = response.getResCode();
            JSONObject json = response.getData();

            // The JSON is stored whatever the response code is. A null data object throws here and
            // falls into the 9999 path.
            activity.json = json.toString();
        }
        catch(Exception e) {
            Logger.error("PerfectLolGuide", e);
            // Any code other than 9000 leads to the error toast, so this value just marks a local
            // failure.
            result = "9999";
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // response code
        if(! "9000".equals(result)) {
            // error
            AppHelper.showToast(activity.context, R.string.news_retrieve_error, Toast.LENGTH_SHORT);
        }
        else {
            activity.showNews();
        }

        // close dialog
        try {
            // The dialog is dismissed after either branch; the null check covers a dialog that was
            // never created.
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }
}
