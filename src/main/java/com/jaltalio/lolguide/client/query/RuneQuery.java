/*
 * Searches stored runes for the saved region and locale and one tier, optionally narrowed by a
 * name substring, a set of types and a list of stat or tag filters, and returns them as Rune
 * objects with their IP price. Each optional filter appends both SQL text and its bound values in
 * step, so placeholder order in the text matches argument order. A read error is logged and the
 * runes read so far are returned.
 */
package com.jaltalio.lolguide.client.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RuneQuery {
    /**
     * types holds String values matched exactly with IN; queryStats holds strings of "|"-separated
     * tokens; a null or empty list skips its clause.
     */
    public static ArrayList searchRunes( Context context, String tier, String queryNm, ArrayList types, ArrayList queryStats) {
        ArrayList runes = new ArrayList();

        String savedRegion = AppHelper.getSavedRegion( context);
        String savedLocale = AppHelper.getSavedLocale( context);

        ArrayList rawQueryArgs = new ArrayList();
        rawQueryArgs.add( savedRegion);
        rawQueryArgs.add( savedLocale);
        rawQueryArgs.add( tier);

        StringBuffer rawQuery = new StringBuffer();
        rawQuery.append( "SELECT rune.rune_region,rune.rune_locale,rune.rune_id,rune.rune_name,rune.rune_tier,rune.rune_type,rune.rune_description,rune.rune_tag,rune.rune_stats,rune.rune_image,rune.rune_timestamp,rune_price.rune_price_price_ip FROM rune");
        // A left join, so a rune with no price row is still returned.
        rawQuery.append( "\tLEFT JOIN rune_price ON rune_price.rune_price_region=rune.rune_region AND rune_price.rune_price_locale=rune.rune_locale AND rune_price.rune_price_id=rune.rune_id");
        rawQuery.append( " WHERE rune.rune_region=? AND rune.rune_locale=?");

        rawQuery.append( " AND rune.rune_tier=?");

        if ( StringUtils.isNotBlank( queryNm)) {
            rawQuery.append( " AND rune.rune_name LIKE ?");
            rawQueryArgs.add( "%"+ queryNm +"%");
        }

        if ( types != null && types.size() > 0) {
            rawQuery.append( " AND rune.rune_type IN (");

            // Writes one placeholder per type, comma separated; e.g. two types give "IN (?, ?)".
            for (int idx = 0; idx < types.size(); idx++) {
                if ( idx > 0) {
                    rawQuery.append( ", ");
                }

                rawQuery.append( "?");
                rawQueryArgs.add(( String)types.get( idx));
            }
            rawQuery.append( ")");
        }

        if ( queryStats != null && queryStats.size() > 0) {
            rawQuery.append( " AND (");
            // Counts conditions written so far across all strings, so OR goes between conditions
            // and never before the first one.
            int chunkCount = 0;
            for (int idx = 0; idx < queryStats.size(); idx++) {
                String query = ( String)queryStats.get( idx);

                // Every matching token from every string joins one OR group, so a rune passes if
                // it matches any of them; tokens with neither prefix are ignored.
                StringTokenizer strtok = new StringTokenizer( query, "|");

                while( strtok.hasMoreTokens()) {
                    String token = strtok.nextToken();

                    if ( token.startsWith( "stats.")) {
                        if ( chunkCount > 0) {
                            rawQuery.append( " OR ");
                        }

                        rawQuery.append( "rune.rune_stats LIKE ?");
                        // Strips the 6-character "stats." prefix and wraps the rest in pipes, e.g.
                        // "stats.abc" becomes "%|abc|%", matching a whole entry in a
                        // pipe-delimited list rather than part of a longer one.
                        rawQueryArgs.add( "%|"+ token.substring( 6, token.length()) +"|%");
                        chunkCount++;
                    } else if ( token.startsWith( "tags.")) {
                        if ( chunkCount > 0) {
                            rawQuery.append( " OR ");
                        }

                        rawQuery.append( "rune.rune_tag LIKE ?");
                        // Same scheme for tags, with the 5-character "tags." prefix.
                        rawQueryArgs.add( "%|"+ token.substring( 5, token.length()) +"|%");
                        chunkCount++;
                    }
                }
            }
            rawQuery.append( ")");
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance( context).getReadableDatabase();
        Cursor cursor = db.rawQuery( rawQuery.toString(), (String[])rawQueryArgs.toArray( new String[rawQueryArgs.size()]));

        if ( cursor != null) {
            try {
                while( cursor.moveToNext()) {
                    Rune rune = new Rune();

                    rune.region = cursor.getString( cursor.getColumnIndex( "rune_region"));
                    rune.locale = cursor.getString( cursor.getColumnIndex( "rune_locale"));
                    rune.id = cursor.getString( cursor.getColumnIndex( "rune_id"));
                    rune.name = cursor.getString( cursor.getColumnIndex( "rune_name"));
                    rune.tier = cursor.getString( cursor.getColumnIndex( "rune_tier"));
                    rune.type = cursor.getString( cursor.getColumnIndex( "rune_type"));
                    rune.description = cursor.getString( cursor.getColumnIndex( "rune_description"));
                    rune.tag = cursor.getString( cursor.getColumnIndex( "rune_tag"));
                    rune.stats = cursor.getString( cursor.getColumnIndex( "rune_stats"));
                    rune.image = cursor.getString( cursor.getColumnIndex( "rune_image"));
                    rune.priceIp = cursor.getInt( cursor.getColumnIndex( "rune_price_price_ip"));
                    rune.timestamp = cursor.getLong( cursor.getColumnIndex( "rune_timestamp"));

                    runes.add( rune);
                }
            } catch ( Exception e) {
                Logger.error( "PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return runes;
    }
}
