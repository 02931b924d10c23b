/*
 * Builds and runs one SQLite query for champion skins in the saved region and locale, turns each
 * row into a ChampionSkin, then overwrites names with any "name" aliases fetched through AliasSync
 * for the collected skin ids. The SQL text and its argument list are built side by side, so each
 * placeholder's value must be added in the same order the placeholder appears in the text. Skins
 * named 'default' are left out, and a read error is logged while the skins read so far are still
 * returned.
 */
package com.jaltalio.lolguide.client.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.sync.Alias;
import com.jaltalio.lolguide.client.sync.AliasSync;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChampionSkinQuery {
    /**
     * filter, orderBy and orderDir are optional: a blank filter skips the name match, and a blank
     * orderBy or orderDir skips sorting entirely.
     */
    public static ArrayList loadChampionSkins(Context context, String filter, String orderBy, String orderDir) {
        ArrayList championSkins = new ArrayList();

        String savedRegion = AppHelper.getSavedRegion(context);
        String savedLocale = AppHelper.getSavedLocale(context);

        ArrayList rawQueryArgs = new ArrayList();

        StringBuffer rawQuery = new StringBuffer();
        rawQuery.append( "SELECT champion_skin.champion_skin_champion_id,champion_skin.champion_skin_id,champion_skin.champion_skin_name,champion_skin_price.champion_skin_price_price_rp,resource.resource_t_filename");
        rawQuery.append( "\tFROM champion_skin");
        // Joins only the resource row at the lowest order index for each skin key, so a skin with
        // several images gets its first one; being an outer join, a skin with no image still
        // appears with a null file name.
        rawQuery.append( "\tLEFT OUTER JOIN resource ON resource.resource_order_index=( SELECT MIN(resource.resource_order_index) FROM resource WHERE resource.resource_resource_type=? AND resource.resource_resource_key=champion_skin.champion_skin_id) AND resource.resource_resource_type=? AND resource.resource_resource_key=champion_skin.champion_skin_id");
        rawQuery.append( "\tLEFT OUTER JOIN champion_skin_price ON champion_skin_price.champion_skin_price_skin_id=champion_skin.champion_skin_id AND champion_skin_price.champion_skin_price_region=?");
        rawQuery.append( " WHERE champion_skin.champion_skin_region=? AND champion_skin.champion_skin_locale=? AND champion_skin.champion_skin_name<>'default'");
        // The first two values fill the resource type placeholders, then come the price region,
        // then the skin region and locale, matching their order in the text.
        rawQueryArgs.add( "Champion_Skin");
        rawQueryArgs.add( "Champion_Skin");
        rawQueryArgs.add( savedRegion);
        rawQueryArgs.add( savedRegion);
        rawQueryArgs.add( savedLocale);

        if ( StringUtils.isNotBlank( filter)) {
            rawQuery.append( " AND champion_skin.champion_skin_name LIKE ?");
            // Wrapped in % so the name only has to contain the filter, e.g. "Star" matches any
            // skin name containing "Star".
            rawQueryArgs.add( "%"+ filter +"%");
        }

        if ( StringUtils.isNotBlank( orderBy) && StringUtils.isNotBlank( orderDir)) {
            rawQuery.append( " ORDER BY "+ orderBy +" "+ orderDir);
            // When sorting by another column, names break ties in alphabetical order.
            if ( ! orderBy.equals( "champion_skin_name")) {
                rawQuery.append( ", champion_skin_name ASC");
            }
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance( context).getReadableDatabase();
        Cursor cursor = db.rawQuery( rawQuery.toString(), (String[])rawQueryArgs.toArray( new String[rawQueryArgs.size()]));

        ArrayList skinIds = new ArrayList();

        if ( cursor != null) {
            try {
                // step forward once, then back to before the first row
                cursor.moveToNext();
                cursor.moveToPrevious();
                while( cursor.moveToNext()) {
                    ChampionSkin championSkin = new ChampionSkin();

                    championSkin.championId = cursor.getString( cursor.getColumnIndex( "champion_skin_champion_id"));
                    championSkin.skinId = cursor.getString( cursor.getColumnIndex( "champion_skin_id"));
                    championSkin.name = cursor.getString( cursor.getColumnIndex( "champion_skin_name"));
                    championSkin.priceRp = cursor.getInt( cursor.getColumnIndex( "champion_skin_price_price_rp"));
                    championSkin.priceIp = cursor.getInt( cursor.getColumnIndex( "champion_skin_price_price_rp"));
                    championSkin.imageFile = cursor.getString( cursor.getColumnIndex( "resource_t_filename"));

                    championSkins.add( championSkin);
                    skinIds.add( championSkin.skinId);
                }
            } catch ( Exception e) {
                Logger.error( "PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // Aliases are looked up after the cursor is closed, keyed by skin id; a skin with no
        // aliases keeps its database name, and when several "name" aliases exist the last one in
        // the list wins.
        HashMap fieldedAliases = AliasSync.aliasesByKey( context, "SKIN", skinIds);

        for ( ChampionSkin championSkin : (ArrayList<ChampionSkin>) championSkins) {
            ArrayList<Alias> fieldedAlias = (ArrayList<Alias>) fieldedAliases.get( championSkin.skinId);

            if ( fieldedAlias != null) {
                for ( Alias alias : fieldedAlias) {
                    if ( "name".equals( alias.field)) {
                        championSkin.name = alias.value;
                    }
                }
            }
        }

        return championSkins;
    }
}
