/*
 * Submits a board post in the background and handles the reply on the UI thread. onPreExecute
 * disables the submit button and shows a non-cancelable progress dialog; doInBackground reads
 * title, contents, an optional YouTube URL and attached image paths from BoardWriteActivity and
 * sends them with ApiRequest.postSync; onPostExecute re-enables the button, dismisses the dialog,
 * then opens BoardViewActivity on result code 9000 or shows a toast. An exception during
 * submission yields null, reported as the generic write error.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoardWriteTask extends AsyncTask<JSONObject, Long, ApiResponse> {

    final BoardWriteActivity activity;

    /**
     * Created in onPreExecute and cleared in handleResult once dismissed.
     */
    ProgressDialog progressDialog = null;

    // 컨텍스트
    Context context = null;

    protected ApiResponse doInBackground(JSONObject... params) {
        return submitBoard(params);
    }

    protected void onPostExecute(ApiResponse result) {
        handleResult(result);
    }

    public BoardWriteTask(final BoardWriteActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Failures while preparing the UI are only logged, so the background submission still
        // runs.
        try {
            activity.submitButton.setEnabled(false);
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getResources().getString(R.string.board_writing));
            progressDialog.show();
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    protected ApiResponse submitBoard(JSONObject...params) {
        try {
            // 제목 및 내용
            String title;
            String contents;

            // input 입력값
            title = activity.titleInput.getText().toString();
            contents = activity.contentInput.getText().toString();

            Map<String, String> stringParams = new HashMap<String, String>();
            stringParams.put("title", title);
            stringParams.put("contents", contents);
            stringParams.put("uuid", AppHelper.getStatisticsUuid(context));
            // 유튜브
            if(StringUtils.isNotBlank(activity.youtubeUrl)) {
                stringParams.put("youtube", activity.youtubeUrl);
            }

            // 이미지
            Map<String, File> fileParams = null;

            // 첨부 이미지
            if(activity.attachments != null && activity.attachments.size() > 0) {
                fileParams = new HashMap<String, File>();
                for (int i = 0; i < activity.attachments.size(); i++) {
                    // Keys are numbered from zero in list order, so three attachments become
                    // image0, image1 and image2, each a File built from a String path.
                    fileParams.put("image" + i, new File((String) activity.attachments.get(i)));
                }
            }

            // Blocks this worker thread until the reply arrives; fileParams stays null when there
            // are no attachments.
            return ApiRequest.postSync(context, "http://guide-server.example/api/boardReg.jsp", stringParams, fileParams);

        } catch(Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
        // Reached only after an exception, so handleResult receives null.
        return null;
    }

    protected void handleResult(ApiResponse result) {

        try {
            activity.submitButton.setEnabled(true);

            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch(Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // A null result or any code other than 9000 goes to the else branch.
        if(result != null && "9000".equals(result.getResCode())) {
            // 조회 페이지로
            Intent intent = new Intent(context, BoardViewActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a BoardViewActivity already in the task and removes
            // activities above it instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // Prefers the server's message and falls back to the bundled error string when there
            // is no result or the message is blank.
            if(result != null && StringUtils.isNotBlank(result.getResMessage())) {
                AppHelper.showToast(context, result.getResMessage(), Toast.LENGTH_SHORT);
            } else {
                AppHelper.showToast(context, R.string.board_write_error, Toast.LENGTH_SHORT);
            }
        }
        super.onPostExecute(result);
    }

}
