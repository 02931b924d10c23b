/*
 * Loads one page of news in the background and appends it to the activity's list. The paging state
 * lives on the activity. minSeq is sent as SEQ to ask for the next page, and nothing is sent for
 * the first page. hasMore turns false on a short page, and on success the lowest seq seen becomes
 * the new minSeq. The list's item click listener is detached during the load and restored at the
 * end, while a non-cancelable progress dialog covers the screen.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.adapter.NewsItem;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsListLoadTask extends AsyncTask<String, Void, ArrayList> {

    final NewsListActivity activity;
    ProgressDialog progressDialog = null;

    /**
     * Lowest seq in this page. For example, seqs 120 down to 101 give 101, which the next load
     * sends as SEQ. It stays null when the page is empty.
     */
    Integer minId;
    /**
     * Set on the background thread and read in onPostExecute; only 9000 counts as success.
     */
    String statusCode = null;
    String region = null;
    AdapterView.OnItemClickListener savedItemClickListener = null;

    NewsListLoadTask(NewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // save OnItemClickListener & unset prevent clicking
        savedItemClickListener = activity.listView.getOnItemClickListener();
        // Removing the listener blocks row taps while the list is being extended; it is restored
        // only if one was set.
        if(savedItemClickListener != null) {
            activity.listView.setOnItemClickListener(null);
        }

        // create dialog
        try {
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
    protected ArrayList doInBackground(String... params) {
        // fetch data
        Map<String, String> vars = null;
        // A null minSeq means the first page, which is requested with no variables.
        if(activity.minSeq != null) {
            vars = new HashMap<String, String>();
            vars.put("SEQ", String.valueOf(activity.minSeq));
        }

        ApiResponse response = ApiRequest.post(activity.context, "http://guide.example/api/newsList.jsp", vars);
        statusCode = response.getResCode();

        ArrayList result = new ArrayList();
        try {
            // Kept as region and copied to activity.region only on success.
            region = response.getRegion();
            // parse json
            JSONObject json = response.getData();
            JSONArray array = json.getJSONArray("items");

            JSONObject object;
            NewsItem item;

            for(int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                item = new NewsItem(object);
                result.add(item);

                if(minId == null) {
                    minId = item.seq;
                }
                else {
                    minId = Math.min(minId, item.seq);
                }
            }

            // last page check
            if(result.size() < 20) {   // MAX size
                // A page shorter than 20 items is taken as the last one. A full page of exactly 20
                // leaves hasMore true.
                activity.hasMore = false;
            }
        }
        catch(Exception e) {
            // A parse failure is logged, and the items parsed before it are still returned.
            Logger.error("PerfectLolGuide", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        super.onPostExecute(result);

        // close dialog
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // response code
        if(! "9000".equals(statusCode)) {
            // error
            AppHelper.showToast(activity.context, R.string.news_retrieve_error, Toast.LENGTH_SHORT);
        }
        else {
            // show result
            activity.items.addAll(result);
            // Items from a failed status are discarded. On success they are appended after the
            // existing ones and the adapter redraws.
            activity.adapter.notifyDataSetChanged();

            // set data
            activity.loaded = true;
            // This page's minimum replaces minSeq, or null if the page was empty.
            activity.minSeq = minId;
            activity.region = region;
        }

        // Restoring runs whatever the status, so rows become tappable again.
        if(savedItemClickListener != null) {
            activity.listView.setOnItemClickListener(savedItemClickListener);
        }
    }
}
