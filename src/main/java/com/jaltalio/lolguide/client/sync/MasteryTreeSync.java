/*
 * Fetches mastery tree items from the server, posting the timestamp stored under key 5, and
 * applies them to the mastery_tree table in one transaction. syncMasteryTrees parses each item
 * into a MasteryTree and passes it to saveMasteryTree, which either deletes or replaces the row.
 * It then stores the highest item timestamp and broadcasts the same mastery-changed action that
 * MasterySync uses.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.MasteryTreeUris;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MasteryTreeSync
{
	/**
	 * Deletes by saved region, saved locale and mastery id when the item is flagged. Otherwise it
	 * inserts or replaces the row and notifies observers. Returns false only when the insert
	 * reports -1.
	 */
	public static boolean saveMasteryTree(SQLiteDatabase sqlite, Context context, MasteryTree data)
	{
		if(data.deleted)
		{
			StringBuffer whereClause = new StringBuffer();
			whereClause.append("mastery_tree_region").append("=?");
			whereClause.append(" AND ").append("mastery_tree_locale").append("=?");
			whereClause.append(" AND ").append("mastery_tree_mastery_id").append("=?");
			
			String[] whereArgs = new String[] {
					AppHelper.getSavedRegion(context),
					AppHelper.getSavedLocale(context),
					data.masteryId
			};
			sqlite.delete("mastery_tree", whereClause.toString(), whereArgs);
			
			return true;
		}
		
		ContentValues cv = data.toContentValues();
		long affectedRowId = sqlite.insertWithOnConflict("mastery_tree", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		if(affectedRowId <= -1) {
			return false;
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(MasteryTreeUris.CONTENT_URI, null);
		
		return true;
	}
	
	
	/**
	 * Returns false with no request when the stored timestamp is not below tstamp, and true after
	 * a reply has been applied. Every failure is rethrown unchecked through sneakyThrow.
	 */
	public static boolean syncMasteryTrees(Context context, DataSyncTask task, long tstamp)
	{
		try
		{
			boolean hasMasteryTreeList = false;
			
			long maxTstamp = Timestamps.getTimestamp(context, 5);
			if(maxTstamp < tstamp)
			{
				// Shows the mastery progress text, the same one the mastery step uses.
				task.publishMessage(context.getResources().getString(R.string.data_sync_type_mastery));
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("TSTAMP", String.valueOf(maxTstamp));
				ApiResponse response = ApiRequest.post(context, "http://guide-api.example/api/masteryTreeList.jsp", params);
				
				// A result code other than "9000" aborts the sync before the database is touched.
				if(!"9000".equals(response.getResCode())) {
					throw new Exception("Champion Data Sync Failed.");
				}
				
				hasMasteryTreeList = true;
				
				JSONArray list = response.getData().getJSONArray("items");
				
				SQLiteDatabase sqlite = LolGuideDatabase.getInstance(context).getWritableDatabase();
				try
				{
					// Rows and the key 5 timestamp commit together; any exception inside rolls
					// both back.
					sqlite.beginTransaction();
					
					for(int i=0;i<list.length();++i) {
						MasteryTree data = new MasteryTree(response.getRegion(), response.getLocale(), list.getJSONObject(i));
						
						saveMasteryTree(sqlite, context, data);
						// With a stored 0 and items at 40 and 25, maxTstamp ends at 40.
						maxTstamp = Math.max(maxTstamp, data.timestamp);
					}
					
					Timestamps.saveTimestamp(sqlite, context, 5, maxTstamp);
					
					sqlite.setTransactionSuccessful();
				} catch(SQLException e) {
					throw e;
				} finally {
					sqlite.endTransaction();
				}
				
				// Listeners of this action hear about both mastery and mastery tree updates.
				Intent intent = new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_MASTERY");
				context.sendBroadcast(intent);
			}
			
			return hasMasteryTreeList;
		} catch(Throwable thrown) {
			throw MasteryTreeSync.<RuntimeException>sneakyThrow(thrown);
		}
	}
	
	// rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
