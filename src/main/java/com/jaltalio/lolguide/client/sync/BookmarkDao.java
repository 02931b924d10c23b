/*
 * Stores, removes and looks up bookmarks identified by a type string and an id. The writes go
 * straight to the writable database and then notify observers of the bookmark content URI, while
 * the reads go through the content resolver. addBookmark stamps each bookmark with the current
 * time in milliseconds.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.BookmarkUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.ArrayList;

public class BookmarkDao {

    /**
     * Always returns true, whether or not a matching row existed, and observers are notified
     * either way.
     */
    public static boolean removeBookmark(Context context, String type, String id) {
        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();
        db.delete("bookmark",
                "bookmark_type=? AND bookmark_id=?",
                new String[]{
                        type, id
                });
        context.getContentResolver().notifyChange(BookmarkUri.CONTENT_URI, null);
        return true;
    }

    public static boolean addBookmark(Context context, String type, String id) {
        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookmark_type", type);
        values.put("bookmark_id", id);
        values.put("bookmark_timestamp", System.currentTimeMillis());
        // Replace-on-conflict means a new row that clashes on a unique key replaces the old one,
        // carrying the fresh timestamp, instead of failing; -1 marks a failed insert.
        if (db.insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE) > -1) {
            context.getContentResolver().notifyChange(BookmarkUri.CONTENT_URI, null);
            return true;
        }
        return false;
    }

    /**
     * Returns the ids for one type in provider order. A null cursor gives an empty list, and a
     * read error is logged and returns the ids read so far.
     */
    public static ArrayList getBookmarkIds(Context context, String type) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(
                BookmarkUri.CONTENT_URI, DBContract.DEFAULT_PROJECTION,
                "bookmark_type=?",
                new String[]{
                        type
                },
                null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("bookmark_id")));
                }
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * True as soon as one row matches the type and id; a null cursor and a query error both read
     * as not bookmarked.
     */
    public static boolean isBookmarked(Context context, String type, String id) {
        Cursor cursor = context.getContentResolver().query(
                BookmarkUri.CONTENT_URI, DBContract.DEFAULT_PROJECTION,
                "bookmark_type=? AND bookmark_id=?",
                new String[]{
                        type, id
                },
                null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // The finally block still closes the cursor after this early return.
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
