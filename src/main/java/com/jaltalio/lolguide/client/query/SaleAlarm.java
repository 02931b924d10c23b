/*
 * Wraps one sale alarm row with its champion id and image, read by column name from the cursor's
 * current row.
 */
package com.jaltalio.lolguide.client.query;

import android.database.Cursor;

public class SaleAlarm {
    public String championId;
    public String championImage;
    public com.jaltalio.lolguide.client.sync.SaleAlarm alarm;

    public SaleAlarm( Cursor cursor) {
        this.championId = cursor.getString( cursor.getColumnIndex( "champion_id"));
        this.championImage = cursor.getString( cursor.getColumnIndex( "champion_image"));

        // Receives the same cursor without moving it.
        this.alarm = new com.jaltalio.lolguide.client.sync.SaleAlarm( cursor);
    }
}
