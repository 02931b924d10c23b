/*
 * Registers the typed nickname with the board API in the background. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground posts the trimmed nickname and statistics uuid,
 * and saves the nickname to default preferences when the result code is "9000". onPostExecute
 * dismisses the progress dialog, then either shows an error toast or refreshes a Refreshable
 * activity and closes the owner dialog.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NicknameRegisterTask extends AsyncTask<JSONObject, Void, Boolean> {
    final NicknameDialogFragment owner;
    /**
     * Null if creation failed or after it has been dismissed.
     */
    ProgressDialog dialog = null;
    Context context = null;

    public NicknameRegisterTask(NicknameDialogFragment nicknameDialogFragment, Context context) {
        owner = nicknameDialogFragment;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // If the dialog cannot be shown, the failure is only logged and the request still runs.
        try {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(R.string.board_writing));
            dialog.show();
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        // Stays false on any exception or result code other than "9000", so both are reported as
        // failure.
        Boolean result = false;

        try {
            String nickname = owner.nicknameInput.getText().toString();
            // Only non-blank input is trimmed; blank input is sent unchanged.
            if (StringUtils.isNotBlank(nickname)) {
                nickname = nickname.trim();
            }

            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("nickname", nickname);
            requestParams.put("uuid", AppHelper.getStatisticsUuid(this.context));

            String errNo = ApiRequest.post(this.context, "http://api.guide.example/api/boardUserReg.jsp", requestParams).getResCode();

            if ("9000".equals(errNo)) {
                // The nickname is saved locally only after the server accepts it; commit writes
                // synchronously on this worker thread.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                prefs.edit().putString("board_nickname", nickname).commit();

                result = true;
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onWriteResult(result);
    }

    protected void onWriteResult(Boolean result) {
        try {
            // Cleared after dismissal so that a second call does not dismiss it again.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // A failure keeps the nickname dialog open and shows a toast.
        if (!result) {
            AppHelper.showToast(context, R.string.board_write_error, Toast.LENGTH_SHORT);
        } else {
            android.support.v4.app.FragmentActivity activity = owner.getActivity();
            // On success, both the activity notification and owner.dismiss() run only when the
            // activity implements Refreshable.
            if (activity != null && activity instanceof Refreshable) {
                Refreshable refreshable = (Refreshable) activity;
                refreshable.refresh();
                owner.dismiss();
            }
        }

        super.onPostExecute(result);
    }
}
