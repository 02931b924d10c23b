/*
 * Reads sales, champions, skins and the champion rotation from the local SQLite database, mostly
 * narrowed to the region and locale saved through AppHelper. Each method builds SQL in a
 * StringBuffer with ? placeholders and appends the matching values to an args list in exactly the
 * same order, runs the query, and maps each cursor row to a Sale or a SaleItem. searchSales loads
 * a page of sales and then bulk-loads their champion and skin items, attaching them by sale seq;
 * getSaleInfo does the same for one sale through the per-sale loaders. Skin loaders swap in a
 * "name" alias after reading. A cursor error is logged, and the rows read before it stay in the
 * result.
 */
package com.jaltalio.lolguide.client.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.Alias;
import com.jaltalio.lolguide.client.sync.AliasSync;
import com.jaltalio.lolguide.client.sync.Champion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static query methods and keeps no state between calls. Every method except
 * getSaleInfo reads the saved region and locale itself or through a delegate, and each query opens
 * the readable database from LolGuideDatabase. SaleItem.type is set to 1 for rotation champions, 2
 * for champions in a sale and 3 for skins in a sale.
 */
public class SaleLoader {

    /**
     * Returns up to limit sales for the saved region, newest seq first, each with its matching
     * items attached. A non-blank keyword keeps sales that contain a champion whose name matches,
     * a skin whose name matches, or a skin whose SKIN "name" alias matches. beforeSeq pages by
     * key: if the last page ended at seq 40, passing 40 returns seqs 39 and below. A null
     * beforeSeq starts from the newest sale.
     */
    public static ArrayList searchSales(Context context, String keyword, Integer beforeSeq, int limit) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        // Only the WHERE clause is built here, because db.query adds the SELECT, ORDER BY and
        // LIMIT itself. The region placeholder is first, so its value is added to args first.
        StringBuffer sql = new StringBuffer();
        sql.append("sale_info_region").append("=?");
        ArrayList args = new ArrayList();
        args.add(region);

        // A blank keyword leaves only the region test, with no item subqueries. The bare braces
        // below only group the appended text by nesting level and have no effect at runtime.
        if (StringUtils.isNotBlank(keyword)) {
            sql.append(" AND (");
            {
                // First branch: the sale seqs from sale_champion whose champion, in the saved
                // region and locale, has a name containing the keyword.
                sql.append("sale_info_seq IN (");
                {
                    sql.append("SELECT sale_champion_sale_seq");
                    sql.append(" FROM sale_champion");
                    sql.append(" WHERE sale_champion_champion_id IN (");
                    {
                        sql.append("SELECT champion_id");
                        sql.append(" FROM champion");
                        sql.append(" WHERE champion_region=?");
                        sql.append(" AND champion_locale=?");
                        sql.append(" AND champion_name LIKE ?");
                    }
                    sql.append(")");
                }
                sql.append(")");

                sql.append(" OR ");

                // Second branch: the sale seqs from sale_skin whose skin matches either by its own
                // localized name or by a SKIN "name" alias. UNION ALL can repeat a seq, which does
                // no harm because IN only tests membership.
                sql.append("sale_info_seq IN (");
                {
                    sql.append("SELECT sale_skin_sale_seq");
                    sql.append(" FROM sale_skin");
                    sql.append(" WHERE sale_skin_skin_id IN (");
                    {
                        sql.append("SELECT champion_skin_id");
                        sql.append(" FROM champion_skin");
                        sql.append(" WHERE champion_skin_region=?");
                        sql.append(" AND champion_skin_locale=?");
                        sql.append(" AND champion_skin_name LIKE ?");
                    }
                    sql.append(")");

                    sql.append(" UNION ALL ");

                    sql.append("SELECT sale_skin_sale_seq");
                    sql.append(" FROM sale_skin");
                    sql.append(" WHERE sale_skin_skin_id IN (");
                    {
                        sql.append("SELECT alias_key");
                        sql.append(" FROM alias");
                        sql.append(" WHERE alias_region=?");
                        sql.append(" AND alias_locale=?");
                        sql.append(" AND alias_type=?");
                        sql.append(" AND alias_field=?");
                        sql.append(" AND alias_value LIKE ?");
                    }
                    sql.append(")");
                }
                sql.append(")");
            }
            sql.append(")");

            // These values fill the eleven keyword placeholders in the order they appear in the
            // text: region, locale and pattern for champions, the same three for skin names, then
            // region, locale, type, field and pattern for aliases. With the leading region that
            // makes twelve. The % on each side gives a substring match, so keyword "star" becomes
            // "%star%".
            args.add(region);
            args.add(locale);
            args.add("%" + keyword + "%");

            args.add(region);
            args.add(locale);
            args.add("%" + keyword + "%");

            args.add(region);
            args.add(locale);
            args.add("SKIN");
            args.add("name");
            args.add("%" + keyword + "%");
        }

        // This is appended after the keyword block, so its placeholder comes last and its value is
        // also added last. Reordering the two blocks would bind values to the wrong placeholders.
        if (beforeSeq != null) {
            sql.append(" AND ").append("sale_info_seq").append("<?");
            args.add(String.valueOf(beforeSeq));
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        // The args list holds only Strings, and the seq was turned into one above, so this cast of
        // the array is valid.
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        String groupBy = null;
        String having = null;
        String orderBy = "sale_info_seq" + " DESC";
        String limitStr = String.valueOf(limit);
        // A null column list returns every column of sale_info. The limit is passed as a string,
        // as db.query requires.
        Cursor cursor = db.query("sale_info", null,
                selection, selectionArgs, groupBy, having, orderBy, limitStr);

        // saleSeqs keeps the page's seqs in cursor order for the item queries. sales maps each seq
        // to the same Sale object that goes into array, so items attached through sales also
        // appear in the returned list.
        ArrayList saleSeqs = new ArrayList();
        SparseArray sales = new SparseArray();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Sale sale = new Sale();
                    sale.seq = cursor.getInt(cursor.getColumnIndex("sale_info_seq"));
                    sale.title = cursor.getString(cursor.getColumnIndex("sale_info_title"));
                    sale.startTimestamp = cursor.getLong(cursor.getColumnIndex("sale_info_start_timestamp"));
                    sale.endTimestamp = cursor.getLong(cursor.getColumnIndex("sale_info_end_timestamp"));
                    array.add(sale);
                    saleSeqs.add(sale.seq);
                    sales.put(sale.seq, sale);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // The keyword is passed again, so only matching items are attached. A sale found through
        // one skin therefore shows that skin and any champions whose names match, not its whole
        // content. Skins are attached before champions, so within a sale skins come first.
        ArrayList skinItems = getSkinsForSales(context, saleSeqs, keyword);
        ArrayList championItems = getChampionsForSales(context, saleSeqs, keyword);

        // Attach the loaded items to the sale they belong to
        for (Iterator i = skinItems.iterator(); i.hasNext(); ) {
            SaleItem saleItem = (SaleItem) i.next();
            // Every item was fetched by a seq from this page. The null check only guards against a
            // seq that has no Sale in the map.
            Sale sale = (Sale) sales.get(saleItem.saleSeq);
            if (sale == null) {
                continue;
            }

            sale.items.add(saleItem);
        }

        for (Iterator i = championItems.iterator(); i.hasNext(); ) {
            SaleItem saleItem = (SaleItem) i.next();
            Sale sale = (Sale) sales.get(saleItem.saleSeq);
            if (sale == null) {
                continue;
            }

            sale.items.add(saleItem);
        }

        return array;
    }

    /**
     * Returns the champions in the rotation for the saved region and locale, ordered by name.
     * Items are marked type 1, the champion id serves as both championId and itemId, and saleSeq
     * and price are never set. Note that salePrice holds champion_price_ip here, not a sale price.
     */
    public static ArrayList getRotationChampions(Context context) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT champion.champion_id,champion.champion_key,champion.champion_name,champion.champion_title,champion.champion_price_rp,champion.champion_price_ip,champion.champion_image,champion.champion_tag");
        sql.append(" FROM champion");
        // The tab before INNER JOIN acts as whitespace in the SQL. Region and locale are tested on
        // both tables, so a champion appears only if both sides have rows for the saved pair.
        sql.append("\tINNER JOIN rotation ON rotation.rotation_champion_id=champion.champion_id");
        sql.append(" WHERE champion.champion_region=?");
        sql.append(" AND champion.champion_locale=?");
        sql.append(" AND rotation.rotation_region=?");
        sql.append(" AND rotation.rotation_locale=?");
        sql.append(" ORDER BY champion.champion_name ASC");

        args.add(region);
        args.add(locale);
        // Four placeholders: champion region and locale, then rotation region and locale, in the
        // order they appear in the WHERE clause.
        args.add(region);
        args.add(locale);

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.type = 1;
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_name"));
                    item.title = cursor.getString(cursor.getColumnIndex("champion_title"));
                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_price_rp"));
                    item.salePrice = cursor.getInt(cursor.getColumnIndex("champion_price_ip"));
                    item.image = cursor.getString(cursor.getColumnIndex("champion_image"));
                    item.tags = cursor.getString(cursor.getColumnIndex("champion_tag"));
                    // tags is first read raw from champion_tag and then replaced with the output
                    // of Champion.formatTags for this context.
                    item.tags = Champion.formatTags(context, item.tags);
                    array.add(item);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Same join and filters as getRotationChampions, but returns only the champion_id strings,
     * ordered by champion_id.
     */
    public static ArrayList getRotationChampionIds(Context context) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT champion.champion_id");
        sql.append(" FROM champion");
        sql.append("\tINNER JOIN rotation ON rotation.rotation_champion_id=champion.champion_id");
        sql.append(" WHERE champion.champion_region=?");
        sql.append(" AND champion.champion_locale=?");
        sql.append(" AND rotation.rotation_region=?");
        sql.append(" AND rotation.rotation_locale=?");
        sql.append(" ORDER BY champion.champion_id ASC");

        args.add(region);
        args.add(locale);
        args.add(region);
        args.add(locale);

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each element is the id string from the cursor, not a SaleItem.
                    array.add(cursor.getString(cursor.getColumnIndex("champion_id")));
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Loads one sale by seq, or returns null if none exists. Unlike the other loaders it does not
     * filter the sale row by region. Its items are added afterwards: champions first, then skins.
     */
    public static Sale getSaleInfo(Context context, int saleSeq) {
        Sale info = null;

        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("sale_info_seq").append("=?");
        args.add(String.valueOf(saleSeq));

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String table = "sale_info";
        String[] columns = null;
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        String groupBy = null;
        String having = null;
        String orderBy = "sale_info_seq" + " DESC";
        // The seq filter together with LIMIT 1 gives at most one row. The loop therefore runs once
        // at most, and info stays null when the seq is not found.
        String limit = "1";

        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    info = new Sale();

                    info.seq = cursor.getInt(cursor.getColumnIndex("sale_info_seq"));
                    info.title = cursor.getString(cursor.getColumnIndex("sale_info_title"));
                    info.url = cursor.getString(cursor.getColumnIndex("url"));

                    info.startTimestamp = cursor.getLong(cursor.getColumnIndex("sale_info_start_timestamp"));
                    info.endTimestamp = cursor.getLong(cursor.getColumnIndex("sale_info_end_timestamp"));
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // Items are loaded only for a sale that was found. These per-sale loaders do filter by the
        // saved region and locale, even though the sale lookup above does not.
        if (info != null) {
            info.items.addAll(getSaleChampions(context, info.seq));
            info.items.addAll(getSaleSkins(context, info.seq));
        }

        return info;
    }

    /**
     * A null keyword skips the name filter in searchSaleChampions, so every champion of the sale
     * is returned.
     */
    public static ArrayList getSaleChampions(Context context, int saleSeq) {
        return searchSaleChampions(context, saleSeq, null);
    }

    /**
     * Returns the champions of one sale as type 2 items. priceRp is the regular RP price, price
     * the champion_price_ip value, and salePrice the sale's RP price from sale_champion. Region
     * and locale sit in the INNER JOIN condition, so a champion with no row for the saved pair
     * drops out. Unlike the skin search, the keyword matches only champion_name and never aliases.
     */
    public static ArrayList searchSaleChampions(Context context, int saleSeq, String keyword) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT sale_champion.sale_champion_sale_seq,champion.champion_id,champion.champion_key,champion.champion_name,champion.champion_title,champion.champion_price_rp,champion.champion_price_ip,champion.champion_image,champion.champion_tag,sale_champion.sale_champion_price_rp");
        sql.append(" FROM sale_champion");
        sql.append("\tINNER JOIN champion ON champion.champion_id=sale_champion.sale_champion_champion_id AND champion.champion_region=? AND champion.champion_locale=?");
        sql.append(" WHERE sale_champion.sale_champion_sale_seq=?");

        // The two ON-clause placeholders come before the WHERE placeholder in the text, so region
        // and locale are added before the seq.
        args.add(region);
        args.add(locale);
        args.add(String.valueOf(saleSeq));

        if (StringUtils.isNotBlank(keyword)) {

            sql.append(" AND champion.champion_name LIKE ?");
            args.add("%" + keyword + "%");
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.type = 2;
                    item.saleSeq = cursor.getInt(cursor.getColumnIndex("sale_champion_sale_seq"));
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_name"));
                    item.title = cursor.getString(cursor.getColumnIndex("champion_title"));
                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_price_rp"));
                    item.price = cursor.getInt(cursor.getColumnIndex("champion_price_ip"));
                    item.image = cursor.getString(cursor.getColumnIndex("champion_image"));
                    item.tags = cursor.getString(cursor.getColumnIndex("champion_tag"));

                    item.salePrice = cursor.getInt(cursor.getColumnIndex("sale_champion_price_rp"));
                    item.tags = Champion.formatTags(context, item.tags);
                    array.add(item);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Same row mapping as searchSaleChampions, but for many sales in one query, with each item's
     * saleSeq telling which sale it belongs to. There is no ORDER BY, so row order is not
     * guaranteed. searchSales calls this with the seqs of its current page.
     */
    public static ArrayList getChampionsForSales(Context context, ArrayList saleSeqs, String keyword) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT sale_champion.sale_champion_sale_seq,champion.champion_id,champion.champion_key,champion.champion_name,champion.champion_title,champion.champion_price_rp,champion.champion_price_ip,champion.champion_image,champion.champion_tag,sale_champion.sale_champion_price_rp");
        sql.append(" FROM sale_champion");
        sql.append("\tINNER JOIN champion ON champion.champion_id=sale_champion.sale_champion_champion_id AND champion.champion_region=? AND champion.champion_locale=?");
        sql.append(" WHERE sale_champion.sale_champion_sale_seq IN (");

        args.add(region);
        args.add(locale);

        // One ? is added per seq, with a comma before every one but the first. For seqs [12, 9, 7]
        // the text becomes "IN (?, ?, ?)" and args gets "12", "9", "7" after region and locale.
        for (int i = 0; i < saleSeqs.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }

            sql.append("?");
            args.add(String.valueOf(saleSeqs.get(i)));
        }
        sql.append(")");

        // The keyword is added after the IN list, so its pattern is the last value bound.
        if (StringUtils.isNotBlank(keyword)) {

            sql.append(" AND champion.champion_name LIKE ?");
            args.add("%" + keyword + "%");
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.type = 2;
                    item.saleSeq = cursor.getInt(cursor.getColumnIndex("sale_champion_sale_seq"));
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_name"));
                    item.title = cursor.getString(cursor.getColumnIndex("champion_title"));
                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_price_rp"));
                    item.price = cursor.getInt(cursor.getColumnIndex("champion_price_ip"));
                    item.image = cursor.getString(cursor.getColumnIndex("champion_image"));
                    item.tags = cursor.getString(cursor.getColumnIndex("champion_tag"));

                    item.salePrice = cursor.getInt(cursor.getColumnIndex("sale_champion_price_rp"));
                    item.tags = Champion.formatTags(context, item.tags);
                    array.add(item);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Returns the champions of every sale active right now in the saved region, ordered by sale
     * seq from newest to oldest. A sale is active when its start is before now and its end is
     * after now. Both bounds are strict, so a sale whose start equals the current millisecond is
     * not included yet.
     */
    public static ArrayList getCurrentSaleChampions(Context context) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        // Now is taken once in epoch milliseconds and used for both bounds. The stored sale
        // timestamps must use the same unit for the comparison to hold.
        String timestamp = String.valueOf(System.currentTimeMillis());
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT sale_champion.sale_champion_sale_seq,champion.champion_id,champion.champion_key,champion.champion_name,champion.champion_title,champion.champion_price_rp,champion.champion_price_ip,champion.champion_image,champion.champion_tag,sale_champion.sale_champion_price_rp");
        sql.append(" FROM sale_champion");
        sql.append("\tINNER JOIN champion ON champion.champion_id=sale_champion.sale_champion_champion_id AND champion.champion_region=? AND champion.champion_locale=?");
        sql.append(" WHERE sale_champion.sale_champion_sale_seq IN (");
        {
            sql.append(" SELECT sale_info_seq");
            sql.append(" FROM sale_info");
            sql.append(" WHERE sale_info_region=?");
            sql.append(" AND sale_info_start_timestamp<?");
            sql.append(" AND sale_info_end_timestamp>?");
        }
        sql.append("\t)");
        sql.append(" ORDER BY sale_champion_sale_seq DESC");

        // The first two values fill the JOIN placeholders. The next three fill the subquery: sale
        // region, then now for the start bound and now for the end bound.
        args.add(region);
        args.add(locale);

        args.add(region);
        args.add(timestamp);
        args.add(timestamp);

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.type = 2;
                    item.saleSeq = cursor.getInt(cursor.getColumnIndex("sale_champion_sale_seq"));
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_name"));
                    item.title = cursor.getString(cursor.getColumnIndex("champion_title"));
                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_price_rp"));
                    item.price = cursor.getInt(cursor.getColumnIndex("champion_price_ip"));
                    item.image = cursor.getString(cursor.getColumnIndex("champion_image"));
                    item.tags = cursor.getString(cursor.getColumnIndex("champion_tag"));

                    item.salePrice = cursor.getInt(cursor.getColumnIndex("sale_champion_price_rp"));
                    item.tags = Champion.formatTags(context, item.tags);
                    array.add(item);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * A null keyword skips the name filter in searchSaleSkins, so every skin of the sale is
     * returned.
     */
    public static ArrayList getSaleSkins(Context context, int saleSeq) {
        return searchSaleSkins(context, saleSeq, null);
    }

    /**
     * Returns the skins of one sale, optionally narrowed by keyword. Type 3 marks skins. priceRp and
     * price are the regular RP price, salePrice the RP price in the sale, and image the file of the
     * skin's first "Champion_Skin" resource.
     */
    public static ArrayList searchSaleSkins(Context context, int saleSeq, String keyword) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();

        // The regular price comes from champion_skin_price, the sale price from sale_skin, and the
        // image filename from resource. championId comes from the skin's own champion column.
        sql.append("SELECT sale_skin.sale_skin_sale_seq,champion_skin.champion_skin_champion_id,champion_skin.champion_skin_id,champion_skin.champion_skin_name,champion_skin_price.champion_skin_price_price_rp,sale_skin.sale_skin_price_rp,resource.resource_t_filename");
        sql.append(" FROM sale_skin");
        sql.append("\tINNER JOIN champion_skin ON champion_skin.champion_skin_id=sale_skin.sale_skin_skin_id AND champion_skin.champion_skin_region=? AND champion_skin.champion_skin_locale=?");
        // The correlated subquery finds the smallest order index among this skin's "Champion_Skin"
        // resources. The outer join keeps only resource rows at that index with the same type and
        // key. Because the join is outer, a skin with no such resource is still returned, with a
        // null filename.
        sql.append("\tLEFT OUTER JOIN resource ON resource.resource_order_index=(");
        {
            sql.append(" SELECT MIN(resource.resource_order_index)");
            sql.append(" FROM resource");
            sql.append(" WHERE resource.resource_resource_type=?");
            sql.append(" AND resource.resource_resource_key=sale_skin.sale_skin_skin_id");
        }
        sql.append(") AND resource.resource_resource_type=? AND resource.resource_resource_key=sale_skin.sale_skin_skin_id");
        // The price is matched by skin id and region only, with no locale. The outer join keeps
        // skins that have no price row.
        sql.append("\tLEFT OUTER JOIN champion_skin_price ON champion_skin_price.champion_skin_price_skin_id=sale_skin.sale_skin_skin_id AND champion_skin_price.champion_skin_price_region=?");
        sql.append(" WHERE sale_skin.sale_skin_sale_seq=?");

        // Values follow placeholder order: region and locale for the skin join, the resource type
        // twice (subquery, then outer ON), region for the price join, then the sale seq.
        args.add(region);
        args.add(locale);
        args.add("Champion_Skin");
        args.add("Champion_Skin");
        args.add(region);
        args.add(String.valueOf(saleSeq));

        if (StringUtils.isNotBlank(keyword)) {

            // The keyword filter here checks only the stored skin name. Alias names are compared
            // only in getSkinsForSales and searchSales.
            sql.append(" AND champion_skin.champion_skin_name LIKE ?");
            args.add("%" + keyword + "%");
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);

        ArrayList skinIds = new ArrayList();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_skin_champion_id"));
                    item.type = 3;
                    item.saleSeq = cursor.getInt(cursor.getColumnIndex("sale_skin_sale_seq"));
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_skin_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_skin_name"));

                    // priceRp and price are both read from the same regular price column. Only
                    // salePrice comes from sale_skin.
                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
                    item.price = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
                    item.salePrice = cursor.getInt(cursor.getColumnIndex("sale_skin_price_rp"));

                    item.image = cursor.getString(cursor.getColumnIndex("resource_t_filename"));
                    array.add(item);

                    // The ids are collected while reading, so the alias lookup below takes one
                    // call for all returned skins.
                    skinIds.add(item.itemId);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // Replace skin names with their "name" alias where one exists
        HashMap aliasMap = AliasSync.aliasesByKey(context, "SKIN", skinIds);
        for (Iterator i = array.iterator(); i.hasNext(); ) {
            SaleItem item = (SaleItem) i.next();
            // aliasMap is keyed by skin id, and each entry is cast to a list of Alias. A skin with
            // no entry keeps the name read from champion_skin.
            ArrayList aliases = (ArrayList) aliasMap.get(item.itemId);
            if (aliases == null) {
                continue;
            }

            for (Iterator j = aliases.iterator(); j.hasNext(); ) {
                Alias alias = (Alias) j.next();

                // Only the "name" field is applied. If several name aliases exist, each overwrites
                // the previous one, so the last in the list wins.
                if ("name".equals(alias.field)) {
                    item.name = alias.value;
                }
            }
        }

        return array;
    }

    /**
     * Returns the skins of several sales in one query as type 3 items, with the same columns and
     * joins as searchSaleSkins and no ORDER BY. A non-blank keyword matches either the stored skin
     * name or a SKIN "name" alias value. A skin found only through its alias is therefore still
     * returned, and then shown under its alias name.
     */
    public static ArrayList getSkinsForSales(Context context, ArrayList saleSeqs, String keyword) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();

        sql.append("SELECT sale_skin.sale_skin_sale_seq,champion_skin.champion_skin_champion_id,champion_skin.champion_skin_id,champion_skin.champion_skin_name,champion_skin_price.champion_skin_price_price_rp,sale_skin.sale_skin_price_rp,resource.resource_t_filename");
        sql.append(" FROM sale_skin");
        sql.append("\tINNER JOIN champion_skin ON champion_skin.champion_skin_id=sale_skin.sale_skin_skin_id AND champion_skin.champion_skin_region=? AND champion_skin.champion_skin_locale=?");
        sql.append("\tLEFT OUTER JOIN resource ON resource.resource_order_index=(");
        {
            sql.append(" SELECT MIN(resource.resource_order_index)");
            sql.append(" FROM resource");
            sql.append(" WHERE resource.resource_resource_type=?");
            sql.append(" AND resource.resource_resource_key=sale_skin.sale_skin_skin_id");
        }
        sql.append(") AND resource.resource_resource_type=? AND resource.resource_resource_key=sale_skin.sale_skin_skin_id");
        sql.append("\tLEFT OUTER JOIN champion_skin_price ON champion_skin_price.champion_skin_price_skin_id=sale_skin.sale_skin_skin_id AND champion_skin_price.champion_skin_price_region=?");
        sql.append(" WHERE sale_skin.sale_skin_sale_seq IN (");

        // These five values fill the JOIN placeholders and must come before the seq values,
        // because the IN list is appended after the joins.
        args.add(region);
        args.add(locale);
        args.add("Champion_Skin");
        args.add("Champion_Skin");
        args.add(region);

        // This builds the placeholder list the same way as getChampionsForSales: one ? and one
        // string value per seq, in list order.
        for (int i = 0; i < saleSeqs.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }

            sql.append("?");
            args.add(String.valueOf(saleSeqs.get(i)));
        }
        sql.append(")");

        if (StringUtils.isNotBlank(keyword)) {

            sql.append(" AND (");
            {
                sql.append("champion_skin.champion_skin_name").append(" LIKE ?");
                sql.append(" OR ");
                sql.append("champion_skin.champion_skin_id").append(" IN (");
                {
                    sql.append("SELECT alias_key");
                    sql.append(" FROM alias");
                    sql.append(" WHERE alias_region=?");
                    sql.append(" AND alias_locale=?");
                    sql.append(" AND alias_type=?");
                    sql.append(" AND alias_field=?");
                    sql.append(" AND alias_value LIKE ?");
                }
                sql.append(")");
            }
            sql.append(")");

            // The pattern for the skin name comes first, then the five alias values, matching the
            // order of the placeholders appended just above.
            args.add("%" + keyword + "%");

            args.add(region);
            args.add(locale);
            args.add("SKIN");
            args.add("name");
            args.add("%" + keyword + "%");
        }

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);

        ArrayList skinIds = new ArrayList();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_skin_champion_id"));
                    item.type = 3;
                    item.saleSeq = cursor.getInt(cursor.getColumnIndex("sale_skin_sale_seq"));
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_skin_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_skin_name"));

                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
                    item.price = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
                    item.salePrice = cursor.getInt(cursor.getColumnIndex("sale_skin_price_rp"));

                    item.image = cursor.getString(cursor.getColumnIndex("resource_t_filename"));
                    array.add(item);

                    skinIds.add(item.itemId);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // Replace skin names with their "name" alias where one exists
        HashMap aliasMap = AliasSync.aliasesByKey(context, "SKIN", skinIds);
        // The alias swap runs after matching. A skin that matched by its stored name can still end
        // up displayed under its alias name.
        for (Iterator i = array.iterator(); i.hasNext(); ) {
            SaleItem item = (SaleItem) i.next();
            ArrayList aliases = (ArrayList) aliasMap.get(item.itemId);
            if (aliases == null) {
                continue;
            }

            for (Iterator j = aliases.iterator(); j.hasNext(); ) {
                Alias alias = (Alias) j.next();

                if ("name".equals(alias.field)) {
                    item.name = alias.value;
                }
            }
        }

        return array;
    }

    /**
     * Returns the skins of every sale active right now in the saved region, ordered by sale seq
     * from newest to oldest. It combines the skin joins of searchSaleSkins with the strict start
     * and end test of getCurrentSaleChampions, using milliseconds from System.currentTimeMillis.
     */
    public static ArrayList getCurrentSaleSkins(Context context) {
        ArrayList array = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        String timestamp = String.valueOf(System.currentTimeMillis());
        ArrayList args = new ArrayList();

        StringBuffer sql = new StringBuffer();

        sql.append("SELECT sale_skin.sale_skin_sale_seq,champion_skin.champion_skin_champion_id,champion_skin.champion_skin_id,champion_skin.champion_skin_name,champion_skin_price.champion_skin_price_price_rp,sale_skin.sale_skin_price_rp,resource.resource_t_filename");
        sql.append(" FROM sale_skin");
        sql.append("\tINNER JOIN champion_skin ON champion_skin.champion_skin_id=sale_skin.sale_skin_skin_id AND champion_skin.champion_skin_region=? AND champion_skin.champion_skin_locale=?");
        sql.append("\tLEFT OUTER JOIN resource ON resource.resource_order_index=(");
        {
            sql.append(" SELECT MIN(resource.resource_order_index)");
            sql.append(" FROM resource");
            sql.append(" WHERE resource.resource_resource_type=?");
            sql.append(" AND resource.resource_resource_key=sale_skin.sale_skin_skin_id");
        }
        sql.append(") AND resource.resource_resource_type=? AND resource.resource_resource_key=sale_skin.sale_skin_skin_id");
        sql.append("\tLEFT OUTER JOIN champion_skin_price ON champion_skin_price.champion_skin_price_skin_id=sale_skin.sale_skin_skin_id AND champion_skin_price.champion_skin_price_region=?");

        sql.append(" WHERE sale_skin.sale_skin_sale_seq IN (");
        {
            sql.append(" SELECT sale_info_seq");
            sql.append(" FROM sale_info");
            sql.append(" WHERE sale_info_region=?");
            sql.append(" AND sale_info_start_timestamp<?");
            sql.append(" AND sale_info_end_timestamp>?");
        }
        sql.append("\t)");
        sql.append(" ORDER BY sale_skin_sale_seq DESC");

        // The five join values come first (region, locale, type twice, region). The subquery then
        // takes the sale region and now twice, for eight values in all.
        args.add(region);
        args.add(locale);
        args.add("Champion_Skin");
        args.add("Champion_Skin");
        args.add(region);

        args.add(region);
        args.add(timestamp);
        args.add(timestamp);

        SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();
        String selection = sql.toString();
        String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
        Cursor cursor = db.rawQuery(selection, selectionArgs);

        ArrayList skinIds = new ArrayList();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SaleItem item = new SaleItem();
                    item.championId = cursor.getString(cursor.getColumnIndex("champion_skin_champion_id"));
                    item.type = 3;
                    item.saleSeq = cursor.getInt(cursor.getColumnIndex("sale_skin_sale_seq"));
                    item.itemId = cursor.getString(cursor.getColumnIndex("champion_skin_id"));
                    item.name = cursor.getString(cursor.getColumnIndex("champion_skin_name"));

                    item.priceRp = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
                    item.price = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
                    item.salePrice = cursor.getInt(cursor.getColumnIndex("sale_skin_price_rp"));

                    item.image = cursor.getString(cursor.getColumnIndex("resource_t_filename"));
                    array.add(item);

                    // The ids collected here drive the alias lookup below, as in the other skin
                    // loaders.
                    skinIds.add(item.itemId);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        // Replace skin names with their "name" alias where one exists
        HashMap aliasMap = AliasSync.aliasesByKey(context, "SKIN", skinIds);
        for (Iterator i = array.iterator(); i.hasNext(); ) {
            SaleItem item = (SaleItem) i.next();
            // Only the skins loaded above are looked up. A skin with no "name" alias keeps its
            // champion_skin name.
            ArrayList aliases = (ArrayList) aliasMap.get(item.itemId);
            if (aliases == null) {
                continue;
            }

            for (Iterator j = aliases.iterator(); j.hasNext(); ) {
                Alias alias = (Alias) j.next();

                if ("name".equals(alias.field)) {
                    item.name = alias.value;
                }
            }
        }

        return array;
    }
}
