/*
 * Registers one sale alarm on the server in the background while a modal progress dialog is shown,
 * then reports to the listener. doInBackground calls SaleAlarmManager.registerAlarms with this
 * alarm as the only one to add. That call also re-registers stored alarms whose push key changed.
 * onPostExecute closes the dialog on the UI thread and calls one listener method when a listener
 * is given.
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
 * 알람을 서버에 등록 '요청' 후 DB에 등록한다.
 */
class SaleAlarmRegisterTask extends AsyncTask<Boolean, Void, Boolean>
{
    private final Context context;
    private final SaleAlarm alarm;
    private final SaleAlarmListener listener;
    
    /**
     * Set to null after dismissal, so the dialog is dismissed at most once.
     */
    ProgressDialog progressDialog = null;

    SaleAlarmRegisterTask(Context context, SaleAlarm alarm, SaleAlarmListener listener)
    {
        this.context = context;
        this.alarm = alarm;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // If building or showing the dialog fails, the failure is logged and the task still runs.
        try
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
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

    		// With no stored push key, nothing is sent and the listener gets onRegisterFailed.
    		if (StringUtils.isBlank(gcmRegId))
    		{
    			return false;
    		}
    		
    		// 등록할 알람
    		ArrayList<SaleAlarm> alarms = new ArrayList<SaleAlarm>();
    		alarms.add(alarm);
    		
    		// 서버에 등록 요청
    		SaleAlarmManager.registerAlarms(
				context,
				gcmRegId,
				alarms,
				null);
		}
    	catch (Exception e)
    	{
        	// Also catches the checked exceptions that registerAlarms throws through sneakyThrow,
        	// turning them into a false result.
        	Logger.error("PerfectLolGuide", e);
        	
        	return false;
		}

		return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Runs on the UI thread, so the dialog and the listener are touched there.
        finishRegistration(result);
    }

    protected void finishRegistration(Boolean result)
    {
        try
        {
            if (null != progressDialog)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
        	Logger.error("PerfectLolGuide", e);
        }
        
        // result is never null here, because doInBackground returns only literal booleans.
        if (listener != null)
        {
        	if (result)
        	{
        		// 등록 성공
        		listener.onRegistered(alarm);
        	}
        	else
        	{
        		// 등록 실패
        		listener.onRegisterFailed(alarm);
        	}
        }

        super.onPostExecute(result);
    }
}
