/*
 * Writes skin rows into champion_skin and reads them back for the saved region and locale. On
 * read, a skin's name is replaced by its "name" alias when one exists. queryChampionSkins reads
 * all of a champion's skins through the content provider and fetches aliases in one batch keyed by
 * skin id. querySkin reads a single skin straight from the database and fetches its aliases alone.
 * saveChampionSkin is the only write path and has no delete case.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.ChampionSkinUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ChampionSkinDao {
    /**
     * Replaces any conflicting row. It notifies ChampionSkinUri observers and returns true only
     * when insertWithOnConflict did not return -1.
     */
    public static boolean saveChampionSkin(SQLiteDatabase database, Context context, ChampionSkin championSkin) {
        ContentValues values = championSkin.toContentValues();
        long inserted = database.insertWithOnConflict("champion_skin", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (inserted > -1) {
            context.getContentResolver().notifyChange(ChampionSkinUri.CONTENT_URI, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns skins ordered by champion_skin_num ascending, with alias names applied. A null
     * cursor or a read error still reaches the alias step with whatever rows were collected.
     */
    public static ArrayList queryChampionSkins(Context context, String championId) {
        ArrayList skins = new ArrayList();

        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer where = new StringBuffer();
        where.append("champion_skin_champion_id=?");
        where.append(" AND champion_skin_region=?");
        where.append(" AND champion_skin_locale=?");

        ArrayList<String> queryParams = new ArrayList<String>();
        queryParams.add(championId);
        queryParams.add(region);
        queryParams.add(locale);

        Cursor cursor = context.getContentResolver()
                .query(ChampionSkinUri.CONTENT_URI,
                        DBContract.DEFAULT_PROJECTION,
                        where.toString(),
                        queryParams.toArray(new String[queryParams.size()]),
                        "champion_skin_num ASC");

        // Skin ids are gathered alongside the skins so all their aliases can be fetched in a
        // single call.
        ArrayList<String> skinIdList = new ArrayList<String>();
        if(cursor != null) {
            try {
                while( cursor.moveToNext() ) {
                    ChampionSkin skin = new ChampionSkin(cursor);
                    skins.add(skin);
                    skinIdList.add(skin.skinId);
                }
            } catch( Exception e ) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // load aliases
        HashMap skinAliasMap = AliasSync.aliasesByKey(context, "SKIN", skinIdList);

        // Each skin looks up its own alias list by skin id. A skin with no entry keeps its stored
        // name. When several "name" aliases exist, the last one in the list wins.
        for(Object o : skins) {
            ChampionSkin skin = (ChampionSkin) o;
            ArrayList aList = (ArrayList) skinAliasMap.get(skin.skinId);
            if(aList != null) {
                for(Object aliasEntry : aList) {
                    Alias alias = (Alias) aliasEntry;
                    if("name".equals(alias.field)) {
                        skin.name = alias.value;
                    }
                }
            }
        }

        return skins;
    }

    /**
     * Returns null when no row matches. This reads the readable database directly instead of going
     * through the content provider.
     */
    public static ChampionSkin querySkin(Context context, String championId, String skinId) {
        ChampionSkin skin = null;

        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer where = new StringBuffer();
        where.append("champion_skin_champion_id=?");
        where.append(" AND champion_skin_region=?");
        where.append(" AND champion_skin_locale=?");
        where.append(" AND champion_skin_id=?");

        ArrayList<String> queryParams = new ArrayList<String>();
        queryParams.add(championId);
        queryParams.add(region);
        queryParams.add(locale);
        queryParams.add(skinId);

        LolGuideDatabase dbHelper = LolGuideDatabase.getInstance(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // groupBy, having and orderBy are null, and the limit "1" caps the result at one row.
        Cursor cursor = database.query("champion_skin",
                DBContract.DEFAULT_PROJECTION,
                where.toString(),
                queryParams.toArray(new String[queryParams.size()]),
                null,
                null,
                null,
                "1");

        if(cursor != null) {
            try {
                if( cursor.moveToNext() ) {
                    skin = new ChampionSkin(cursor);
                }
            } catch( Exception e ) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // Aliases are fetched only for a found skin, and a null alias list leaves the stored name
        // unchanged.
        if( skin != null ) {
            // load aliases
            ArrayList skinAliasList = AliasSync.listAliases(context, "SKIN", skin.skinId);

            if(skinAliasList != null) {
                for(Object aliasEntry : skinAliasList) {
                    Alias alias = (Alias) aliasEntry;
                    if("name".equals(alias.field)) {
                        skin.name = alias.value;
                    }
                }
            }
        }


        return skin;
    }


}
