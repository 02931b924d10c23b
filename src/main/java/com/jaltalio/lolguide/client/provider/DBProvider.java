/*
 * Exposes the app's SQLite tables to content resolvers, with one URI path per table under the
 * dbprovider authority. Every operation resolves its table through getTableName, which maps the
 * UriMatcher code to a table name and throws for anything it does not recognize. Writes go through
 * the helper obtained from LolGuideDatabase.getInstance in onCreate, and they notify observers of
 * the request URI when rows change. Query registers that same URI on its cursor, so cursors opened
 * on a table hear about later changes to it.
 */
package com.jaltalio.lolguide.client.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * 앱 데이터베이스 테이블을 노출하는 콘텐츠 프로바이더
 */
public class DBProvider extends ContentProvider {

	/**
	 * Each path segment maps to a code from 100 upward. The bare authority gets code 0, which
	 * getTableName has no case for, so it is rejected like an unknown path.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", null, 0);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "timestamps", 100);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "champion", 101);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "champion_skin", 102);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "champion_skin_price", 103);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "item", 104);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "summoner_spell", 105);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "mastery", 106);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "mastery_tree", 107);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "rune", 108);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "rune_price", 109);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "rotation", 110);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "resource", 111);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "sale_info", 112);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "sale_champion", 113);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "sale_skin", 114);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "banner_rule", 115);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "alias", 116);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "champion_guide", 117);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "sale_alarm", 118);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "champion_voice", 119);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "hot_champion", 120);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "hot_champion_item", 121);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "champion_statistics_url", 122);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "counter", 123);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "counter_item", 124);
        URI_MATCHER.addURI("com.jaltalio.lolguide.client.dbprovider", "bookmark", 125);
    }

	/**
	 * Both fields are assigned in onCreate, which the platform runs before the other operations,
	 * so the methods below depend on it having run.
	 */
	private LolGuideDatabase dbHelper = null;
	private Context context = null;

	@SuppressWarnings("deprecation")
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Selection and arguments pass straight to SQLite. Observers are notified only when at
		// least one row was removed, so a delete that matches nothing sends no notification.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(getTableName(uri), selection, selectionArgs);
		if (count > 0) {
			notifyUriChanged(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The insert works on its own copy of the values, or on an empty set when values is null.
		if (values == null) {
			values = new ContentValues();
		} else {
			values = new ContentValues(values);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert(getTableName(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, and that result is turned into an
		// SQLException instead of a row URI.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The new row id is appended to the table URI, giving for example champion/42 for row 42.
		// Observers are notified on the table URI itself, and only for a positive id.
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		if (rowId > 0) {
			notifyUriChanged(uri);
		}
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		context = getContext();
		dbHelper = LolGuideDatabase.getInstance(context);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The builder takes the single table name and uses no grouping or having clause. A null
		// projection selects every column.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName(uri));

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		if (cursor != null) {
			// Registering the request URI lets notifyUriChanged on the same URI reach this
			// cursor's observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Observers are notified only when some row changed.
		int count = db.update(getTableName(uri), values, selection, selectionArgs);

		if (count > 0) {
			notifyUriChanged(uri);
		}
		return count;
	}

	private void notifyUriChanged(Uri uri) {
		// Passing null as the observer leaves no observer out of the notification.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static String getTableName(Uri uri) {
		String tableName = null;

		// Only the table codes 100 to 125 resolve to a name. For example, a URI ending in /rune
		// matches 108 and yields rune, while the root URI or an unknown path throws
		// IllegalArgumentException, which then escapes from query, insert, update or delete.
		switch (URI_MATCHER.match(uri)) {
	        case 100: {
	        	tableName = "timestamps";
	            break;
	        }
	        case 101: {
	        	tableName = "champion";
	            break;
	        }
	        case 102: {
	        	tableName = "champion_skin";
	            break;
	        }
	        case 103: {
	        	tableName = "champion_skin_price";
	            break;
	        }
	        case 104: {
	        	tableName = "item";
	            break;
	        }
	        case 105: {
	        	tableName = "summoner_spell";
	            break;
	        }
	        case 106: {
	        	tableName = "mastery";
	            break;
	        }
	        case 107: {
	        	tableName = "mastery_tree";
	            break;
	        }
	        case 108: {
	        	tableName = "rune";
	            break;
	        }
	        case 109: {
	        	tableName = "rune_price";
	            break;
	        }
	        case 110: {
	        	tableName = "rotation";
	            break;
	        }
	        case 111: {
	        	tableName = "resource";
	            break;
	        }
	        case 112: {
	        	tableName = "sale_info";
	            break;
	        }
	        case 113: {
	        	tableName = "sale_champion";
	            break;
	        }
	        case 114: {
	        	tableName = "sale_skin";
	            break;
	        }
	        case 115: {
	        	tableName = "banner_rule";
	            break;
	        }
	        case 116: {
	        	tableName = "alias";
	            break;
	        }
	        case 117: {
	        	tableName = "champion_guide";
	            break;
	        }
	        case 118: {
	        	tableName = "sale_alarm";
	            break;
	        }
	        case 119: {
	        	tableName = "champion_voice";
	            break;
	        }
	        case 120: {
	        	tableName = "hot_champion";
	            break;
	        }
	        case 121: {
	        	tableName = "hot_champion_item";
	            break;
	        }
	        case 122: {
	        	tableName = "champion_statistics_url";
	            break;
	        }
	        case 123: {
	        	tableName = "counter";
	            break;
	        }
	        case 124: {
	        	tableName = "counter_item";
	            break;
	        }
	        case 125: {
	        	tableName = "bookmark";
	            break;
	        }
	        default : {
	        	throw new IllegalArgumentException("Cannot identify URI : " + uri);
	        }
		}
		return tableName;
    }
}
