/*
 * Reads the voice entries for one champion skin in the saved region and locale through the content
 * provider, ordered by champion_voice_order_idx ascending. There is no write or sync path here.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.database.Cursor;

import com.jaltalio.lolguide.client.provider.ChampionVoiceUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.ArrayList;

public class ChampionVoiceDao {
    /**
     * Returns ChampionVoice objects in order. A null cursor gives an empty list, and a read error
     * is logged while the rows read before it are kept.
     */
    public static ArrayList queryChampionVoices(Context context, String championId, String skinId) {
        ArrayList voices = new ArrayList();

        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer where = new StringBuffer();
        where.append("champion_voice_region=?");
        where.append(" AND champion_voice_locale=?");
        where.append(" AND champion_voice_champion_id=?");
        where.append(" AND champion_voice_skin_id=?");

        // The parameter order region, locale, champion id, skin id must match the four
        // placeholders.
        ArrayList<String> queryParams = new ArrayList<String>();
        queryParams.add(region);
        queryParams.add(locale);
        queryParams.add(championId);
        queryParams.add(skinId);

        Cursor cursor = context.getContentResolver()
                .query(ChampionVoiceUri.CONTENT_URI,
                        DBContract.DEFAULT_PROJECTION,
                        where.toString(),
                        queryParams.toArray(new String[queryParams.size()]),
                        "champion_voice_order_idx ASC");

        if(cursor != null) {
            try {
                while( cursor.moveToNext() ) {
                    ChampionVoice voice = new ChampionVoice(cursor);
                    voices.add(voice);
                }
            } catch( Exception e ) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return voices;
    }
}
