/*
 * Pulls rune records changed since the last sync from the web API into the local rune table inside
 * one transaction. syncRunes reads the stored timestamp under key 6 and posts it. For each parsed
 * Rune it first makes an image call keyed on imageFull, then lets saveRune delete or upsert the
 * row. The newest timestamp is stored under the same key before commit. The broadcast follows only
 * when the transaction ends without an exception.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.RuneUris;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 룬 데이터를 웹서버와 동기화 한다.
 */
public class RuneSync
{
	/**
	 * 동기화 (웹 -> 로컬 DB)
	 */
	public static boolean syncRunes(Context context, DataSyncTask task, long endTimestamp)
	{
		try
		{
		// 마지막 시간 얻기
        long fromTimestamp = Timestamps.getTimestamp(context, 6);
        
		// 데이터 갱신이 필요한 경우에만 동기화
        if (fromTimestamp < endTimestamp)
        {
        	// 타입 출력
        	task.publishMessage(context.getResources().getString(R.string.data_sync_type_rune));
        	
    		// 웹에서 룬 데이터 요청
			Map<String, String> params = new HashMap<String, String>();
			params.put("TSTAMP", String.valueOf(fromTimestamp));
			
			ApiResponse response = ApiRequest.post(context, "http://api.example/api/runeList.jsp", params);

			// Any code other than "9000" throws before the database is opened.
			if (!"9000".equals(response.getResCode()))
			{
				throw new Exception("Rune Data Sync Failed.");
			}
			
			JSONArray items = response.getData().getJSONArray("items");

			// 트랜잭션
            SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();

            try
            {
                db.beginTransaction();
                
        		for (int i = 0; i < items.length(); i++)
        		{
        			Rune item = new Rune(response.getRegion() ,response.getLocale(), items.getJSONObject(i));

        			// bitmap 다운로드
        			try
        			{
        				// Deleted runes go to isDownloadEnabled and others to canDownload; both
        				// get 7 and imageFull, and their return values are ignored. An exception
        				// from either call is logged and the row is still saved.
        				if (item.deleted)
        				{
        					ResourceDownloader.isDownloadEnabled(
        							context,
        							7,
        							item.imageFull);
        				}
        				else
        				{
        					ResourceDownloader.canDownload(
        							context,
        							7,
        							item.imageFull);
        				}
        			}
        			catch (Exception e)
        			{
        				// 이미지 다운로드는 실패해도 동작에는 지장 없음
        				Logger.error("PerfectLolGuide", e);
        			}
        			
                    saveRune(db, context, item);
                    
    				// Tracks the newest timestamp seen: with 500 stored and items at 480 and 620,
    				// 620 is saved.
    				fromTimestamp = Math.max(fromTimestamp, item.timestamp);
         		}
        		
        		// 마지막 동기화 시간 저장
				Timestamps.saveTimestamp(db, context, 6, fromTimestamp);
				
				// If saveRune or JSON parsing throws before this line, the rows and the timestamp
				// roll back together.
				db.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                throw e;
            }
            finally
            {
                db.endTransaction();
            }

			// apply된 경우 broadcast
			context.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_RUNE"));
			
        	// The broadcast action is the same one RunePriceSync sends, and so is the published
        	// type message.
        	return true;
        }
        
        return false;
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Returns false only when the upsert fails; a delete reports true whether or not a row
	 * matched.
	 */
	public static boolean saveRune(SQLiteDatabase db, Context context, Rune item)
	{
		if (item.deleted)
		{
			// 선택된 리전의 해당 아이템 삭제
			String[] selectionArgs = new String[3];
			// The delete uses the region and locale saved in app settings rather than the item's
			// own.
			selectionArgs[0] = AppHelper.getSavedRegion(context);
			selectionArgs[1] = AppHelper.getSavedLocale(context);
			selectionArgs[2] = item.id;
			
			db.delete("rune", "rune_region=? AND rune_locale=? AND rune_id=?",
				selectionArgs);
		}
		else if (db.insertWithOnConflict("rune", null,
			item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) > -1)
		{
			// 데이터 변경 notify!!
	        context.getContentResolver().notifyChange(RuneUris.CONTENT_URI, null);
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The erased cast rethrows the original throwable unchanged, checked or not.
		throw (T) thrown;
	}
}
