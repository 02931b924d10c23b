/*
 * Syncs the resource table with the server and runs the queries the screens use. syncResources
 * posts the timestamp stored under key 9. For each returned item with a thumbnail name, it calls
 * ResourceDownloader with a category picked by resource type, then saves or deletes the row
 * through saveResource, all in one transaction. queryResources reads through the content resolver.
 * The two champion skin queries run raw joined SQL against the readable database.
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
import com.jaltalio.lolguide.client.provider.ResourceUris;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ResourceSync
{
	/**
	 * Unlike the region-scoped tables, a delete here matches only on seq, so it applies across
	 * every region and locale. Otherwise it inserts or replaces and notifies observers; returns
	 * false only when the insert reports -1.
	 */
	public static boolean saveResource(SQLiteDatabase sqlite, Context context, Resource data)
	{
		if(data.deleted)
		{
			StringBuffer whereClause = new StringBuffer();
			whereClause.append("resource_seq").append("=?");
			
			String[] whereArgs = new String[] {
					String.valueOf(data.seq)
			};
			sqlite.delete("resource", whereClause.toString(), whereArgs);
			
			return true;
		}
		
		ContentValues cv = data.toContentValues();
		long affectedRowId = sqlite.insertWithOnConflict("resource", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		if(affectedRowId <= -1) {
			return false;
		}
		
		ContentResolver resolver = context.getContentResolver();
		resolver.notifyChange(ResourceUris.CONTENT_URI, null);
		
		return true;
	}
	
	
	/**
	 * Returns every resource with exactly this type and key, ordered by order index, with no
	 * region or locale filter. A null cursor gives an empty list; a row that fails to convert ends
	 * the read, and earlier rows are kept.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList queryResources(Context context, String resourceType, String resourceKey)
	{
		ArrayList<Resource> results = new ArrayList<Resource>();
		
		StringBuffer where = new StringBuffer();
		where.append("resource_resource_type").append("=?");
		where.append(" AND ").append("resource_resource_key").append("=?");
		
		ArrayList whereParams = new ArrayList();
		whereParams.add(resourceType);
		whereParams.add(resourceKey);
		
		String order = "resource_order_index ASC";
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ResourceUris.CONTENT_URI, DBContract.DEFAULT_PROJECTION, where.toString(), (String[])whereParams.toArray(new String[whereParams.size()]), order);
		
		if(cursor==null) {
			return results;
		}
		
		try {
			while(cursor.moveToNext()) {
				results.add(new Resource(cursor));
			}
		} catch(Exception e) {
			Logger.error("PerfectLolGuide", e);
		} finally {
			cursor.close();
		}
		
		return results;
	}
	
	
	/**
	 * Lists Champion_Skin resources for the given champion's skins in the saved region and locale,
	 * sorted by skin number and then order index. Both the join and the IN subquery apply the same
	 * champion, region and locale limit.
	 */
	public static ArrayList queryChampionSkinResources(Context context, String champId)
	{
		ArrayList<Resource> results = new ArrayList<Resource>();
		
		String region = AppHelper.getSavedRegion(context);
		String locale = AppHelper.getSavedLocale(context);
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("resource.resource_seq");
		sql.append(",resource.resource_resource_type");
		sql.append(",resource.resource_resource_key");
		sql.append(",resource.resource_type");
		sql.append(",resource.resource_url");
		sql.append(",resource.resource_filename");
		sql.append(",resource.resource_t_url");
		sql.append(",resource.resource_t_filename");
		sql.append(",resource.resource_order_index");
		sql.append(",resource.resource_timestamp");
		sql.append(" FROM resource");
		sql.append("\tINNER JOIN champion_skin ON champion_skin.champion_skin_id=resource.resource_resource_key");
		sql.append(" AND champion_skin.champion_skin_champion_id=?");
		sql.append(" AND champion_skin.champion_skin_region=?");
		sql.append(" AND champion_skin.champion_skin_locale=?");
		// The tab and the IN clause are plain SQL text; the seven placeholders are filled in the
		// order of params below.
		sql.append(" WHERE resource.resource_resource_type=? AND resource.resource_resource_key IN ( SELECT champion_skin_id FROM champion_skin WHERE champion_skin_region=? AND champion_skin_locale=? AND champion_skin_champion_id=?\t)");
		sql.append(" ORDER BY ");
		sql.append("champion_skin_num ASC, ");
		sql.append("resource_order_index ASC");
		
		// The order must follow the placeholders: champId, region and locale for the join, the
		// resource type, then region, locale and champId for the subquery.
		ArrayList<String> params = new ArrayList<String>();
		params.add(champId);
		params.add(region);
		params.add(locale);
		params.add("Champion_Skin");
		params.add(region);
		params.add(locale);
		params.add(champId);
		
		LolGuideDatabase database = LolGuideDatabase.getInstance(context);
		
		SQLiteDatabase sqlite = database.getReadableDatabase();
		// Runs raw SQL on the readable database instead of through the content resolver.
		Cursor cursor = sqlite.rawQuery(sql.toString(), params.toArray(new String[params.size()]));
		
		if(cursor==null) {
			return results;
		}
		
		try {
			while(cursor.moveToNext()) {
				results.add(new Resource(cursor));
			}
		} catch(Exception e) {
			Logger.error("PerfectLolGuide", e);
		} finally {
			cursor.close();
		}
		
		return results;
	}
	
	
	/**
	 * Uses the same join, narrowed to resources whose resource_type is "Image", sorted by skin id
	 * rather than skin number, and limited to one row. Returns null when nothing matches, when the
	 * cursor is null, or when conversion fails.
	 */
	public static Resource queryChampionSkinImage(Context context, String champId)
	{
		Resource result = null;
		
		String region = AppHelper.getSavedRegion(context);
		String locale = AppHelper.getSavedLocale(context);
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("resource.resource_seq");
		sql.append(",resource.resource_resource_type");
		sql.append(",resource.resource_resource_key");
		sql.append(",resource.resource_type");
		sql.append(",resource.resource_url");
		sql.append(",resource.resource_filename");
		sql.append(",resource.resource_t_url");
		sql.append(",resource.resource_t_filename");
		sql.append(",resource.resource_order_index");
		sql.append(",resource.resource_timestamp");
		sql.append(" FROM resource");
		sql.append("\tINNER JOIN champion_skin ON champion_skin.champion_skin_id=resource.resource_resource_key");
		sql.append(" AND champion_skin.champion_skin_champion_id=?");
		sql.append(" AND champion_skin.champion_skin_region=?");
		sql.append(" AND champion_skin.champion_skin_locale=?");
		sql.append(" WHERE resource.resource_resource_type=?");
		sql.append(" AND resource.resource_type=?");
		sql.append(" AND resource.resource_resource_key IN ( SELECT champion_skin_id FROM champion_skin WHERE champion_skin_region=? AND champion_skin_locale=? AND champion_skin_champion_id=?\t)");
		sql.append(" ORDER BY ");
		sql.append("champion_skin_id ASC, ");
		sql.append("resource_order_index ASC");
		sql.append(" LIMIT 1");
		
		// Eight values in placeholder order: the join's three, the two type filters, then the
		// subquery's three.
		ArrayList<String> params = new ArrayList<String>();
		params.add(champId);
		params.add(region);
		params.add(locale);
		params.add("Champion_Skin");
		params.add("Image");
		params.add(region);
		params.add(locale);
		params.add(champId);
		
		
		LolGuideDatabase database = LolGuideDatabase.getInstance(context);
		SQLiteDatabase sqlite = database.getReadableDatabase();
		Cursor cursor = sqlite.rawQuery(sql.toString(), params.toArray(new String[params.size()]));
		
		if(cursor == null) {
			return result;
		}
		
		try
		{
			// Reads at most the single row that LIMIT 1 allows.
			if(cursor.moveToNext()) {
				result = new Resource(cursor);
			}
		} catch(Exception e) {
			Logger.error("PerfectLolGuide", e);
		} finally {
			cursor.close();
		}
		
		return result;
	}
	
	
	/**
	 * Returns false with no request when the key 9 timestamp is not below tstamp, and true after a
	 * reply with code "9000" has been applied. Any failure is rethrown unchecked.
	 */
	public static boolean syncResources(Context context, DataSyncTask task, long tstamp)
	{
		try
		{
			boolean hasResourceList = false;
			
			long maxTstamp = Timestamps.getTimestamp(context, 9);
			if(maxTstamp < tstamp)
			{
				task.publishMessage(context.getResources().getString(R.string.data_sync_type_etc));
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("TSTAMP", String.valueOf(maxTstamp));
				ApiResponse response = ApiRequest.post(context, "http://guide-api.example/api/resourceList.jsp", params);
				
				if(!"9000".equals(response.getResCode())) {
					throw new Exception("MasteryTree Data Sync Failed.");
				}
				
				hasResourceList = true;
				
				JSONArray list = response.getData().getJSONArray("items");
				
				SQLiteDatabase sqlite = LolGuideDatabase.getInstance(context).getWritableDatabase();
				try
				{
					sqlite.beginTransaction();
					
					for(int i=0;i<list.length();++i) {
						Resource data = new Resource(list.getJSONObject(i));
						
						// Downloader calls happen only for a non-blank thumbnail file name and
						// only for the four resource types listed. Any other type is just saved.
						if(StringUtils.isNotBlank(data.thumbFilename))
						{
							try
							{
								// Flagged items go to isDownloadEnabled and live ones to
								// canDownload, using the same category per type: Champion_Basic 9,
								// Champion_Passive 10, Champion_Skill 11, Champion_Skin 8.
								if(data.deleted)
								{
									if("Champion_Basic".equals(data.resourceType)) {
										ResourceDownloader.isDownloadEnabled(context, 9, data.thumbFilename);
									}
									else if("Champion_Passive".equals(data.resourceType)) {
										ResourceDownloader.isDownloadEnabled(context, 10, data.thumbFilename);
									}
									else if("Champion_Skill".equals(data.resourceType)) {
										ResourceDownloader.isDownloadEnabled(context, 11, data.thumbFilename);
									}
									else if("Champion_Skin".equals(data.resourceType)) {
										ResourceDownloader.isDownloadEnabled(context, 8, data.thumbFilename);
									}
								}
								else
								{
									if("Champion_Basic".equals(data.resourceType)) {
										ResourceDownloader.canDownload(context, 9, data.thumbFilename);
									}
									else if("Champion_Passive".equals(data.resourceType)) {
										ResourceDownloader.canDownload(context, 10, data.thumbFilename);
									}
									else if("Champion_Skill".equals(data.resourceType)) {
										ResourceDownloader.canDownload(context, 11, data.thumbFilename);
									}
									else if("Champion_Skin".equals(data.resourceType)) {
										ResourceDownloader.canDownload(context, 8, data.thumbFilename);
									}
								}
							} catch(Exception e) {
								// Downloader errors are logged and swallowed, so the row is still
								// saved.
								Logger.error("PerfectLolGuide", e);
							}
						}
						
						// Saved whatever the downloader did; a flagged item is removed by seq.
						saveResource(sqlite, context, data);
						maxTstamp = Math.max(maxTstamp, data.timestamp);
					}
					
					// Stored under the same key 9 that was read, inside the transaction, so a
					// rollback keeps the old value.
					Timestamps.saveTimestamp(sqlite, context, 9, maxTstamp);
					
					sqlite.setTransactionSuccessful();
				} catch(SQLException e) {
					throw e;
				} finally {
					sqlite.endTransaction();
				}
				
				// Sent only after the transaction has ended without an exception.
				Intent intent = new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_RESOURCE");
				context.sendBroadcast(intent);
			}
			
			return hasResourceList;
		} catch(Throwable thrown) {
			throw ResourceSync.<RuntimeException>sneakyThrow(thrown);
		}
	}
	
	// rethrows checked exceptions unchanged without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
