/*
 * Keeps the local mastery table in step with the server and reads it back. syncMasteries compares
 * the timestamp stored under key 4 with the one it is given, and only then posts the stored value
 * to the server. Inside one write transaction it turns each returned item into a Mastery, calls
 * ResourceDownloader for its image and its gray-prefixed image, and passes it to saveMastery,
 * which deletes or replaces the row. It then stores the highest timestamp seen. queryMasteries
 * reads rows for the saved region and locale through the content resolver.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.MasteryUris;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MasterySync
{
	/**
	 * Deletes the row when the item is flagged deleted, otherwise inserts it with CONFLICT_REPLACE
	 * so a row clashing on a unique constraint is replaced. Returns false only when the insert
	 * reports -1. The caller owns sqlite and any transaction around it.
	 */
	public static boolean saveMastery(SQLiteDatabase sqlite, Context context, Mastery data)
	{
		if(data.deleted)
		{
			StringBuffer whereClause = new StringBuffer();
			// The delete matches on the region and locale saved in preferences, not on fields of
			// data.
			whereClause.append("mastery_region").append("=?");
			whereClause.append(" AND ").append("mastery_locale").append("=?");
			whereClause.append(" AND ").append("mastery_id").append("=?");
			
			String[] whereArgs = new String[] {
					AppHelper.getSavedRegion(context),
					AppHelper.getSavedLocale(context),
					data.id
			};
			sqlite.delete("mastery", whereClause.toString(), whereArgs);
			
			// A delete returns true whatever number of rows it removed, zero included, and sends
			// no change notification.
			return true;
		}
		
		ContentValues cv = data.toContentValues();
		long affectedRowId = sqlite.insertWithOnConflict("mastery", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		if(affectedRowId <= -1) {
			return false;
		}
		
		ContentResolver resolver = context.getContentResolver();
		// Observers of the mastery URI are notified once per saved row, so a sync of n live items
		// can notify n times.
		resolver.notifyChange(MasteryUris.CONTENT_URI, null);
		
		return true;
	}
	
	/**
	 * Returns Mastery rows for the saved region and locale whose id matches a LIKE pattern, in
	 * ascending id order. The pattern is whatever StringArrayCache.translateString returns for
	 * type, given the two mastery type arrays.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList queryMasteries(Context context, String type)
	{
		ArrayList<Mastery> results = new ArrayList<Mastery>();
		
		String region = AppHelper.getSavedRegion(context);
		String locale = AppHelper.getSavedLocale(context);
		
		StringBuffer where = new StringBuffer();
		where.append("mastery_region").append("=?");
		where.append(" AND ").append("mastery_locale").append("=?");
		where.append(" AND ").append("mastery_id").append(" LIKE ?");
		
		ArrayList whereParams = new ArrayList();
		whereParams.add(region);
		whereParams.add(locale);
		whereParams.add(StringArrayCache.translateString(context, R.array.mastery_type_code_arr, R.array.mastery_type_filter_arr, type));
		
		String order = "mastery_id ASC";
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MasteryUris.CONTENT_URI, DBContract.DEFAULT_PROJECTION, where.toString(), (String[])whereParams.toArray(new String[whereParams.size()]), order);
		
		// A null cursor yields an empty list, never null.
		if(cursor==null) {
			return results;
		}
		
		try {
			while(cursor.moveToNext()) {
				results.add(new Mastery(cursor));
			}
		} catch(Exception e) {
			// A row that fails to convert ends the loop and is logged; rows read before it are
			// still returned.
			Logger.error("PerfectLolGuide", e);
		} finally {
			cursor.close();
		}
		
		return results;
	}
	
	
	/**
	 * Returns false without any network call when the stored timestamp is already at or past
	 * tstamp, and true once a reply with code "9000" has been applied. Example: stored 100 and
	 * tstamp 150 sends TSTAMP=100; stored 150 and tstamp 150 does nothing.
	 */
	public static boolean syncMasteries(Context context, DataSyncTask task, long tstamp)
	{
		try
		{
			boolean hasMasteryList = false;
			
			long maxTstamp = Timestamps.getTimestamp(context, 4);
			if(maxTstamp < tstamp)
			{
				task.publishMessage(context.getResources().getString(R.string.data_sync_type_mastery));
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("TSTAMP", String.valueOf(maxTstamp));
				// Only the stored timestamp is sent. Each item is stamped with the reply's region
				// and locale, not the saved ones.
				ApiResponse response = ApiRequest.post(context, "http://guide-api.example/api/masteryList.jsp", params);
				
				// Any other result code becomes an exception, which leaves through the outer catch
				// before any row is written.
				if(!"9000".equals(response.getResCode())) {
					throw new Exception("Mastery Data Sync Failed.");
				}
				
				hasMasteryList = true;
				
				JSONArray list = response.getData().getJSONArray("items");
				
				SQLiteDatabase sqlite = LolGuideDatabase.getInstance(context).getWritableDatabase();
				try
				{
					// All saves and the timestamp update share one transaction. Any exception
					// before setTransactionSuccessful, including a JSON parse error, rolls back
					// both the rows and the new timestamp.
					sqlite.beginTransaction();
					
					for(int i=0;i<list.length();++i) {
						Mastery data = new Mastery(response.getRegion(), response.getLocale(), list.getJSONObject(i));
						
						try
						{
							// Downloader errors are logged and swallowed, so the row is still
							// saved.
							if(data.deleted)
							{
								ResourceDownloader.isDownloadEnabled(context, 6, data.image);
								ResourceDownloader.isDownloadEnabled(context, 6, context.getResources().getString(R.string.mastery_gray_image_prefix)+data.image);
							}
							else
							{
								ResourceDownloader.canDownload(context, 6, data.image);
								ResourceDownloader.canDownload(context, 6, context.getResources().getString(R.string.mastery_gray_image_prefix)+data.image);
							}
						} catch(Exception e) {
							Logger.error("PerfectLolGuide", e);
						}
						
						saveMastery(sqlite, context, data);
						// Keeps the largest timestamp seen: after a stored 100, items at 120, 180
						// and 150 leave 180.
						maxTstamp = Math.max(maxTstamp, data.timestamp);
					}
					
					// Written inside the transaction, so it commits or rolls back together with
					// the rows.
					Timestamps.saveTimestamp(sqlite, context, 4, maxTstamp);
					
					sqlite.setTransactionSuccessful();
				} catch(SQLException e) {
					// SQLExceptions pass through unchanged, and the finally block still ends the
					// transaction.
					throw e;
				} finally {
					sqlite.endTransaction();
				}
				
				// Reached only after the transaction has ended without an exception.
				Intent intent = new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_MASTERY");
				context.sendBroadcast(intent);
			}
			
			return hasMasteryList;
		} catch(Throwable thrown) {
			// Every Throwable, including checked ones from the request and from JSON parsing, is
			// rethrown as is. Naming RuntimeException for T lets this method declare no throws
			// clause.
			throw MasterySync.<RuntimeException>sneakyThrow(thrown);
		}
	}
	
	// rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so it never fails at run time, and the original object
		// is what gets thrown.
		throw (T) thrown;
	}
}
