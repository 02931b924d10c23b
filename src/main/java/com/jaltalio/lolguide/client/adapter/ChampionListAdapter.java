/*
 * Binds Champion entries to cells of the champion grid. The constructor stores the champion list
 * with lookups for sales, free champions, sale alarms and bookmarks, and computes one column's
 * pixel width from the screen width and dimension resources. getView reuses or inflates a cell and
 * caches its views in a ChampionListHolder tag. It then fills name, image and prices, and shows or
 * hides four badge icons by looking up the champion's championId in those collections. Finally it
 * hands the row to ArrayListAdapter.getView.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 챔피언 메인 목록 화면에서 사용되는 list adapter class
 */
@SuppressWarnings("rawtypes")
public class ChampionListAdapter extends ArrayListAdapter {
    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    private ArrayList items;
    /**
     * Sale records keyed by champion id; a hit replaces the RP price with the SaleItem's salePrice
     * and shows the sale icon.
     */
    private HashMap saleItems;
    /**
     * Ids of free champions; membership toggles the free icon.
     */
    private ArrayList freeIds;
    /**
     * SaleAlarm values keyed by champion id; only whether a value exists matters here, deciding
     * the alarm icon.
     */
    private HashMap alarmItems;
    /**
     * Bookmarked champion ids; membership toggles the bookmark icon.
     */
    private ArrayList bookmarkIds;
    /**
     * Pixel width of one grid column, also used as the image height and as the size requested for
     * each champion image.
     */
    private int columnWidth;

    public ChampionListAdapter(Context context, int layoutResourceId, ArrayList items, HashMap saleChampionMap,
                               ArrayList freeChampionList, HashMap championAlarmGroup, ArrayList championBookmarkList) {
        super(context, layoutResourceId, items);

        this.context = context;
        this.layoutResId = layoutResourceId;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new AQuery(context);
        this.items = items;
        this.saleItems = saleChampionMap;
        this.freeIds = freeChampionList;
        this.alarmItems = championAlarmGroup;
        this.bookmarkIds = championBookmarkList;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        Resources res = context.getResources();
        int numColumns = res.getInteger(R.integer.champion_list_num_columns);
        // Usable width is the screen width less the side padding on both edges and the gaps
        // between columns; e.g. 1080 px, 16 px padding, 8 px spacing and 3 columns give 1080 - 32
        // - 16 = 1032.
        int width = screenWidth
                - res.getDimensionPixelSize(R.dimen.bg_contents_list_padding_side) * 2
                - res.getDimensionPixelSize(R.dimen.champion_list_grid_horizontal_spacing) * (numColumns-1);
        // Integer division drops the remainder: 1032 / 3 = 344 px per column, leftover pixels stay
        // unused.
        this.columnWidth = width / numColumns;
    }

    @Override
    public int getCount() {
        // Counts the list passed to the constructor.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public Champion getEntry(int position) {
        return (Champion) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChampionListHolder holder = null;
        try {
            // Read before any view work, so an out-of-range position throws into the catch below
            // with row still as given.
            final Champion data = (Champion) items.get(position);
            if (row == null) {
                // 현재 차일드 뷰가 null인 경우에만 inflater로 부터 inflate 하여 생성함.
                // inflate 이후 findViewById 를 이용해 row item 내 컴포넌트를 가져옴
                row = this.inflater.inflate(layoutResId, parent, false);
                holder = new ChampionListHolder(this);
                holder.name = (TextView) row.findViewById(R.id.champion_list_grid_item_name);
                holder.image = (ImageView) row.findViewById(R.id.champion_list_grid_item_image);
                holder.freeIcon = (ImageView) row.findViewById(R.id.champion_list_grid_item_icon_free);
                holder.saleIcon = (ImageView) row.findViewById(R.id.champion_list_grid_item_icon_sale);
                holder.saleAlarmIcon = (ImageView) row.findViewById(R.id.champion_list_grid_item_icon_sale_alarm);
                holder.bookmarkIcon = (ImageView) row.findViewById(R.id.champion_list_grid_item_icon_bookmark);
                holder.priceIp = (TextView) row.findViewById(R.id.champion_list_grid_item_price_ip);
                holder.priceRp = (TextView) row.findViewById(R.id.champion_list_grid_item_price_rp);

                // Image height is fixed to the column width only at inflation; reused rows keep
                // these layout params.
                holder.image.getLayoutParams().height = this.columnWidth;

                row.setTag(holder);
            }
            else {
                holder = (ChampionListHolder) row.getTag();
            }

            // recycle points the single shared AQuery at this row instead of creating one per
            // call.
            AQuery imageGroup = this.imageLoader.recycle(row);
            Resources res = this.context.getResources();
            if (data != null) {
                holder.name.setText(AppHelper.stripHtml(data.name));
                ResourceDownloader.loadImageInto(this.context, imageGroup, holder.image, 1,
                        data.image, this.columnWidth);

                holder.priceIp.setText(res.getString(R.string.format_price, data.priceIp));

                // When a SaleItem exists for this championId its sale price is shown, otherwise
                // data.priceRp. Each badge below is set in both branches because a recycled row
                // still carries the previous champion's visibility.
                SaleItem saleRecord = (SaleItem) this.saleItems.get(data.championId);
                if (saleRecord != null) {
                    holder.priceRp.setText(res.getString(R.string.format_price, saleRecord.salePrice));
                    holder.saleIcon.setVisibility(View.VISIBLE);
                }
                else {
                    holder.priceRp.setText(res.getString(R.string.format_price, data.priceRp));
                    holder.saleIcon.setVisibility(View.GONE);
                }

                if (this.freeIds.contains(data.championId)) {
                    holder.freeIcon.setVisibility(View.VISIBLE);
                }
                else {
                    holder.freeIcon.setVisibility(View.GONE);
                }

                // set sale alarm icon
                SaleAlarm alarm = (SaleAlarm) this.alarmItems.get(data.championId);
                if (alarm != null) {
                    holder.saleAlarmIcon.setVisibility(View.VISIBLE);
                }
                else {
                    holder.saleAlarmIcon.setVisibility(View.GONE);
                }

                // set bookmark icon
                if (this.bookmarkIds.contains(data.championId)) {
                    holder.bookmarkIcon.setVisibility(View.VISIBLE);
                }
                else {
                    holder.bookmarkIcon.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // The prepared row is passed as convertView to ArrayListAdapter.getView, whose result is
        // what the grid shows.
        return super.getView(position, row, parent);
    }
}
