/*
 * Keeps the local sale_alarm table and the server's alarm list in step. Both queries go through
 * the content resolver, while writes use the database directly and inserts then notify the alarm
 * URI. registerAlarms is the central path. It gathers stored alarms whose push key differs from
 * the current one and sends old keys for deletion and current keys for registration in one
 * request. The local table changes only after the server answers "9000". The two async tasks run
 * registerAlarms off the main thread, and syncAlarms copies the server's list into the table.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.SaleAlarmUris;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 가격 세일정보 알람 매니저
 */
public class SaleAlarmManager
{
	/**
	 * 알람 정보 추가
	 */
	public static boolean insertAlarm(Context context, SaleAlarm alarm)
	{
        // Returns true when the row is inserted or replaced. A -1 from insertWithOnConflict
        // returns false without notifying.
        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();
    	
        // 추가
        if (db.insertWithOnConflict("sale_alarm", null,
        	alarm.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) > -1)
        {
        	// 데이터 변경 notify
        	context.getContentResolver().notifyChange(SaleAlarmUris.CONTENT_URI, null);
        	
        	return true;
        }
        
        return false;
	}
	
	/**
	 * 알람 정보 삭제
	 */
	public static int deleteAlarm(Context context, SaleAlarm alarm)
	{
		// Matches by type and id within the saved region only; the alarm's own region and push key
		// are not used.
		return deleteAlarms(context, alarm.type, alarm.id);
	}
	
	/**
	 * 알람 정보 삭제
	 */
	public static int deleteAlarms(Context context, int type, String id)
	{
        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();
        
        // 현재 리전의 해당 타입/ID 알람 정보 삭제
		String region = AppHelper.getSavedRegion(context);
		
		StringBuffer selection = new StringBuffer();
		selection.append("sale_alarm_region").append("=?");
		selection.append(" AND ").append("sale_alarm_type").append("=?");
		selection.append(" AND ").append("sale_alarm_id").append("=?");
		
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(region);
		selectionArgs.add(String.valueOf(type));
		selectionArgs.add(id);
		
		// Returns the number of rows removed, 0 if none matched. Unlike insertAlarm, it sends no
		// change notification.
		return db.delete("sale_alarm", selection.toString(),
			selectionArgs.toArray(new String[selectionArgs.size()]));
	}
	
	/**
	 * 등록정보가 변경된 알람을 조회한다.
	 */
	public static ArrayList<SaleAlarm> queryAlarmsByGcmRegId(Context context, String gcmRegId)
	{
		ArrayList<SaleAlarm> result = new ArrayList<SaleAlarm>();
		
		StringBuffer selection = new StringBuffer();
		// Selects alarms with no push key or a different one, across every region. With "B" as the
		// argument, rows holding null or "A" match.
		selection.append("sale_alarm_gcm_reg_id").append(" IS NULL");
		selection.append(" OR ").append("sale_alarm_gcm_reg_id").append("<>?");
		
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(gcmRegId);
		
		Cursor cursor = context.getContentResolver().query(
			SaleAlarmUris.CONTENT_URI,
			DBContract.DEFAULT_PROJECTION,
			selection.toString(),
			selectionArgs.toArray(new String[selectionArgs.size()]),
			null);

		if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                	result.add(new SaleAlarm(cursor));
                }
            }
            catch (Exception e)
            {
            	// On a read error, the rows already collected are still returned.
            	Logger.error("PerfectLolGuide", e);
            }
            finally
            {
                cursor.close();
            }
        }
		
		return result;
	}
	
	/**
	 * 알람 정보 조회
	 */
	public static HashMap<String, SaleAlarm> queryAlarmsByType(Context context, int type)
	{
		HashMap<String, SaleAlarm> result = new HashMap<String, SaleAlarm>();
		
		String region = AppHelper.getSavedRegion(context);

		StringBuffer selection = new StringBuffer();

		selection.append("sale_alarm_region").append("=?");
		selection.append(" AND ").append("sale_alarm_type").append("=?");

		ArrayList<String> selectionArgs = new ArrayList<String>();
		
		selectionArgs.add(region);
		selectionArgs.add(String.valueOf(type));
		
		// 정보 조회
		Cursor cursor = context.getContentResolver().query(
			SaleAlarmUris.CONTENT_URI,
			DBContract.DEFAULT_PROJECTION,
			selection.toString(),
			selectionArgs.toArray(new String[selectionArgs.size()]),
			null);

		if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                	SaleAlarm alarm = new SaleAlarm(cursor);
                	
                	// Rows are keyed by alarm id, so a later row with the same id replaces an
                	// earlier one.
                	result.put(alarm.id, alarm);
                }
            }
            catch (Exception e)
            {
            	Logger.error("PerfectLolGuide", e);
            }
            finally
            {
                cursor.close();
            }
        }
		
		return result;
	}
	
	/**
	 * 서버에 등록된 알람 정보를 읽어와 테이블에 저장한다.
	 */
	public static void syncAlarms(Context context, String gcmRegId)
	{
		try
		{
			// 알람 가능 정보를 얻기
			Map<String, String> params = new HashMap<String, String>();
			params.put("PUSH_KEY", gcmRegId);
			
			ApiResponse response = ApiRequest.post(context, "http://api.example/api/saleAlarmList.jsp", params);

			if (!"9000".equals(response.getResCode()))
			{
				throw new Exception("SaleAlarm Data Sync Failed.");
			}

			JSONArray items = response.getData().getJSONArray("items");
			
			for (int i = 0; i < items.length(); i++)
			{
				// 로컬 DB에 저장
				SaleAlarm alarm = new SaleAlarm(items.getJSONObject(i));
				
				// Each row is upserted on its own, without a transaction, so a parse error partway
				// through leaves the earlier rows stored. insertAlarm's result is ignored.
				insertAlarm(context, alarm);
    		}
		}
		catch (Throwable e)
		{
    		throw sneakyThrow(e);
		}
	}
	
	/**
	 * 알람의 GCM 등록 ID를 갱신하고, 알람을 서버에 등록/해제한다.
	 */
	public static void registerAlarms(Context context,
		String gcmRegId, ArrayList<SaleAlarm> alarms, ArrayList<SaleAlarm> toRemove)
	{
		try
		{
		// 등록정보가 변경된 알람을 조회한다.
		ArrayList<SaleAlarm> needToReg = queryAlarmsByGcmRegId(context, gcmRegId);
		JSONArray delete = new JSONArray();
		JSONArray register = new JSONArray();
		
		// 기존 정보를 모두 삭제한다.
		for (SaleAlarm one : needToReg)
		{
			// Rows with a blank push key go only into the register list, not the delete list.
			if (StringUtils.isNotBlank(one.gcmRegId))
			{
				delete.put(one.toJson());
			}
		}
		
		// 알람을 해제하려는 정보를 삭제
		if (toRemove != null)
		{
			for (SaleAlarm one : toRemove)
			{
				if (StringUtils.isNotBlank(one.gcmRegId))
				{
					delete.put(one.toJson());
				}
			}
		}
		
		// 등록할 알람 추가
		for (SaleAlarm one : needToReg)
		{
			// RegId만 변경
			one.gcmRegId = gcmRegId;
			
			// Must run after the delete loop, where toJson captured the old key. For a stored key
			// "A" and a new key "B", the request deletes "A" and registers "B".
			register.put(one.toJson());
		}
		
		// 알람을 등록하려는 정보를 등록
		if (alarms != null)
		{
			for (SaleAlarm one : alarms)
			{
				// Mutates the caller's alarm objects, which are later inserted locally with the
				// new key.
				one.gcmRegId = gcmRegId;
				
				register.put(one.toJson());
			}
		}
		
		// 필요한 경우에만
		if (delete.length() != 0 || register.length() != 0)
		{
			// 수정 요청
			Map<String, String> params = new HashMap<String, String>();
			// Both lists are sent as JSON array strings in the form parameters "del" and "reg",
			// even when one of them is empty.
			params.put("del", delete.toString());
			params.put("reg", register.toString());
			
			ApiResponse response = ApiRequest.post(context, "http://api.example/api/saleAlarmReg.jsp", params);

			// On failure nothing local has changed, so the stored keys still differ and the next
			// call picks those alarms up again.
			if (!"9000".equals(response.getResCode()))
			{
				throw new Exception("Failed to register sale alarm info.");
			}
			
			// 알람을 해제하려는 정보를 삭제
			if (toRemove != null)
			{
				// Local rows change only after the server has accepted the request.
				for (SaleAlarm one : toRemove)
				{
					deleteAlarm(context, one);
				}
			}
			
			// 기존 정보를 다시 등록한다. (gcmRegId가 변경됨)
			for (SaleAlarm one : needToReg)
			{
				// Reinserted with CONFLICT_REPLACE, so a row that collides on a unique constraint
				// is replaced by the one carrying the new push key.
				insertAlarm(context, one);
			}
			
			// 등록할 알람은 새로 등록
			if (alarms != null)
			{
				for (SaleAlarm one : alarms)
				{
					insertAlarm(context, one);
				}
			}
		}
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * 알람을 등록한다.
	 */
	public static void registerAlarmAsync(Context context, SaleAlarm alarm, SaleAlarmListener listener)
	{
		// task 수행
		new SaleAlarmRegisterTask(context, alarm, listener).execute();
	}
	
	/**
	 * 알람을 삭제한다.
	 */
	public static void unregisterAlarmAsync(Context context, SaleAlarm alarm, SaleAlarmListener listener)
	{
		// task 수행
		new SaleAlarmUnregisterTask(context, alarm, listener).execute();
	}
	
	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The erased cast rethrows the original throwable unchanged; the return type only
		// satisfies the throw statement.
		throw (T) thrown;
	}
}
