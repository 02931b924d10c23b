/*
 * Lists the saved region's sale alarms, newest first, by combining two queries: type 2 alarms
 * matched to champion skins with their first image resource, and type 1 alarms matched to
 * champions with their image. Both halves yield columns of the same names so each row can build a
 * SaleAlarm the same way.
 */
package com.jaltalio.lolguide.client.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.ArrayList;

public class SaleAlarmQuery
{
    public static ArrayList loadSaleAlarms( Context context)
    {
        ArrayList saleAlarms = new ArrayList();

        String savedRegion = AppHelper.getSavedRegion( context);
        String savedLocale = AppHelper.getSavedLocale( context);

        ArrayList rawQueryArgs = new ArrayList();

        StringBuffer rawQuery = new StringBuffer();
        // Aliases rename the skin's image file and champion id to champion_image and champion_id,
        // the names the second half and SaleAlarm read.
        rawQuery.append( "SELECT sale_alarm_region,sale_alarm_type,sale_alarm_id,sale_alarm_gcm_reg_id,sale_alarm_timestamp,resource_t_filename champion_image,champion_skin_champion_id champion_id");
        rawQuery.append( " FROM sale_alarm");
        // Inner join: an alarm whose skin has no row in the saved locale is left out.
        rawQuery.append( " INNER JOIN champion_skin ON champion_skin.champion_skin_id=sale_alarm.sale_alarm_id AND champion_skin.champion_skin_region=sale_alarm.sale_alarm_region AND champion_skin.champion_skin_locale=?");
        rawQuery.append( "\tLEFT OUTER JOIN resource ON resource.resource_order_index=( " +
                "SELECT MIN(resource.resource_order_index) FROM resource " +
                "WHERE resource.resource_resource_type=? AND resource.resource_resource_key=sale_alarm.sale_alarm_id) AND resource.resource_resource_type=? AND resource.resource_resource_key=sale_alarm.sale_alarm_id");
        rawQuery.append( " WHERE sale_alarm.sale_alarm_region=? AND sale_alarm.sale_alarm_type=?");
        // Values follow placeholder order: skin locale, both resource types, region, then alarm
        // type, bound as the text "2".
        rawQueryArgs.add( savedLocale);
        rawQueryArgs.add( "Champion_Skin");
        rawQueryArgs.add( "Champion_Skin");
        rawQueryArgs.add( savedRegion);
        rawQueryArgs.add( String.valueOf( 2));

        rawQuery.append( " UNION ALL");

        rawQuery.append( " SELECT sale_alarm_region,sale_alarm_type,sale_alarm_id,sale_alarm_gcm_reg_id,sale_alarm_timestamp,champion_image,champion_id");
        rawQuery.append( " FROM sale_alarm");
        rawQuery.append( "\tINNER JOIN champion ON champion.champion_id=sale_alarm.sale_alarm_id AND champion.champion_region=sale_alarm.sale_alarm_region AND champion.champion_locale=?");
        rawQuery.append( " WHERE sale_alarm.sale_alarm_region=? AND sale_alarm.sale_alarm_type=?");
        rawQueryArgs.add( savedLocale);
        rawQueryArgs.add( savedRegion);
        rawQueryArgs.add( String.valueOf( 1));

        // Sorts the combined result, not only the second query.
        rawQuery.append( " ORDER BY sale_alarm.sale_alarm_timestamp DESC");

        SQLiteDatabase db = LolGuideDatabase.getInstance( context).getReadableDatabase();
        Cursor cursor = db.rawQuery( rawQuery.toString(), (String[])rawQueryArgs.toArray( new String[rawQueryArgs.size()]));

        if ( cursor != null) {
            try {
                while( cursor.moveToNext()) {
                    // A read error stops the loop; alarms built so far are kept and returned.
                    saleAlarms.add( new SaleAlarm( cursor));
                }
            } catch ( Exception e) {
                Logger.error( "PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return saleAlarms;
    }
}
