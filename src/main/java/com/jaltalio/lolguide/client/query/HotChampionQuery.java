/*
 * Loads the featured champions of one type for the saved region and locale, joined to their
 * champion rows for name and image, in their stored order. The row count is capped by an integer
 * resource, and each row becomes a HotChampion; a read error is logged and whatever rows were read
 * so far are returned.
 */
package com.jaltalio.lolguide.client.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class HotChampionQuery {
    public static ArrayList loadHotChampions( Context context, String type) {
        ArrayList hotChampions = new ArrayList();

        String savedRegion = AppHelper.getSavedRegion( context);
        String savedLocale = AppHelper.getSavedLocale( context);
        // The column count from resources doubles as the LIMIT, e.g. a value of 4 returns at most
        // 4 champions.
        int numColumns = context.getResources().getInteger( R.integer.home_sale_num_columns);

        ArrayList rawQueryArgs = new ArrayList(); 

        StringBuffer rawQuery = new StringBuffer();
        rawQuery.append( "SELECT hot_champion_item.hot_champion_item_type,champion.champion_id,champion.champion_key,champion.champion_name,champion.champion_image");
        rawQuery.append( " FROM hot_champion_item");
        // Inner join: a featured item with no champion row in the same region and locale is
        // dropped rather than returned with blanks.
        rawQuery.append( "\tINNER JOIN champion ON champion.champion_id=hot_champion_item.hot_champion_item_champion_id AND champion.champion_region=hot_champion_item.hot_champion_item_region AND champion.champion_locale=hot_champion_item.hot_champion_item_locale");
        rawQuery.append( " WHERE hot_champion_item.hot_champion_item_region=? AND hot_champion_item.hot_champion_item_locale=? AND hot_champion_item.hot_champion_item_type=?");
        rawQuery.append( " ORDER BY hot_champion_item_order_idx ASC");
        rawQuery.append( " LIMIT ?");
        rawQueryArgs.add( savedRegion);
        rawQueryArgs.add( savedLocale);
        rawQueryArgs.add( type);
        // The limit is bound as text like the other arguments, since rawQuery only takes String
        // values.
        rawQueryArgs.add( String.valueOf( numColumns));

        SQLiteDatabase db = LolGuideDatabase.getInstance( context).getReadableDatabase();
        Cursor cursor = db.rawQuery( rawQuery.toString(), (String[])rawQueryArgs.toArray( new String[rawQueryArgs.size()]));

        if ( cursor != null) {
            try {
                while( cursor.moveToNext()) {
                    HotChampion hotChampion = new HotChampion();

                    hotChampion.championId = cursor.getString( cursor.getColumnIndex( "champion_id"));
                    hotChampion.type = cursor.getString( cursor.getColumnIndex( "hot_champion_item_type"));
                    hotChampion.name = cursor.getString( cursor.getColumnIndex( "champion_name"));
                    hotChampion.image = cursor.getString( cursor.getColumnIndex( "champion_image"));

                    hotChampions.add( hotChampion);
                }
            } catch ( Exception e) {
                Logger.error( "PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return hotChampions;
    }
}
