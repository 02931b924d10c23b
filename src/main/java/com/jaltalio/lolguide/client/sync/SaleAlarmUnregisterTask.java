/*
 * Removes one sale alarm on the server in the background behind a modal progress dialog, then
 * reports to the listener. doInBackground passes the alarm to SaleAlarmManager.registerAlarms as
 * the only item to remove. That call also sends any stored alarms whose push key changed, and it
 * deletes the local row only after the server accepts. onPostExecute dismisses the dialog and, if
 * a listener exists, calls onUnregistered or onUnregisterFailed.
 */
package com.jaltalio.lolguide.client.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jaltalio.lolguide.client.support.GcmRegistrar;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

/**
 * 알람을 서버에서 제거 '요청' 후 DB에서 해제한다.
 */
class SaleAlarmUnregisterTask extends AsyncTask<Boolean, Void, Boolean>
{
    private final Context context;
    private final SaleAlarm alarm;
    private final SaleAlarmListener listener;
    
    ProgressDialog progressDialog = null;

    SaleAlarmUnregisterTask(Context context, SaleAlarm alarm, SaleAlarmListener listener)
    {
        this.context = context;
        this.alarm = alarm;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        try
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // The dialog reuses the registering message string.
            progressDialog.setMessage(context.getResources().getString(R.string.gcm_registering));
            progressDialog.show();
        }
        catch (Exception e)
        {
        	Logger.error("PerfectLolGuide", e);
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... params)
    {
    	try
    	{
    		// 기존 regId
    		String gcmRegId = GcmRegistrar.getRegistrationId(context);

    		// A blank stored push key ends the task with false before any request is made.
    		if (StringUtils.isBlank(gcmRegId))
    		{
    			return false;
    		}
    		
    		// 삭제할 알람
    		ArrayList<SaleAlarm> alarms = new ArrayList<SaleAlarm>();
    		// If this alarm's own push key is blank and no stored alarm is stale, both lists are
    		// empty. No request is sent, the local row stays, and the task still returns true.
    		alarms.add(alarm);
    		
    		// 서버에 해제 요청
    		SaleAlarmManager.registerAlarms(
				context,
				gcmRegId,
				null,
				alarms);
		}
    	catch (Exception e)
    	{
        	// Exceptions thrown through sneakyThrow, including checked ones, land here and become
        	// false.
        	Logger.error("PerfectLolGuide", e);
        	
        	return false;
		}

		return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        finishUnregistration(result);
    }

    protected void finishUnregistration(Boolean result)
    {
        try
        {
            if (null != progressDialog)
            {
                progressDialog.dismiss();
                // Cleared so a repeated finish call does not dismiss the dialog twice.
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
        	Logger.error("PerfectLolGuide", e);
        }
        
        if (listener != null)
        {
        	if (result)
        	{
        		// 해제 성공
        		listener.onUnregistered(alarm);
        	}
        	else
        	{
        		// 해제 실패
        		listener.onUnregisterFailed(alarm);
        	}
        }

        super.onPostExecute(result);
    }
}
