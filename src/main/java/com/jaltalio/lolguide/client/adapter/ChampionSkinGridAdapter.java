/*
 * Binds champion skin entries to grid cells, each showing the skin's name, a square image sized
 * from the screen width, a price, and two icons. The constructor computes the cell width once from
 * display metrics and resources. getView reuses cells through a ChampionSkinViewHolder stored as
 * the view tag. It then looks up each skin's skinId in the discount map and the alarm map to
 * choose the price and whether each icon is visible. Both maps are held by reference and read on
 * every bind.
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
import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.query.ChampionSkin;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChampionSkinGridAdapter extends ArrayListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemLayoutId;
    private AQuery imageHelper;
    private ArrayList items;
    /**
     * Keyed by skinId; a present SaleItem means the skin is on sale, and its salePrice is shown
     * instead of priceRp.
     */
    private HashMap discountMap;
    /**
     * Keyed by skinId; only whether an entry exists matters, and it toggles the alarm icon.
     */
    private HashMap alarmMap;
    /**
     * Pixel width of one grid column, also used as the image height so images are square.
     */
    private int imageWidth;

    public ChampionSkinGridAdapter(final Context context, final int itemLayoutId, final ArrayList items, final HashMap discountMap,
                                   final HashMap alarmMap) {
        super(context, itemLayoutId, items);

        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageHelper = new AQuery(context);
        this.items = items;
        this.discountMap = discountMap;
        this.alarmMap = alarmMap;

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        final Resources resources = context.getResources();
        final int numColums = resources.getInteger(R.integer.champion_list_num_columns);

        // Splits what is left of the screen width after two side paddings and the gaps between
        // columns evenly across the columns. For example, a 1080 px screen with 24 px padding, 16
        // px spacing and 3 columns gives (1080 - 48 - 32) / 3 = 333, with integer division
        // dropping the remainder. The column count must be at least 1, since it is the divisor.
        this.imageWidth = (screenWidth - resources.getDimensionPixelSize(R.dimen.bg_contents_list_padding_side) * 2 -
                resources.getDimensionPixelSize(R.dimen.champion_list_grid_horizontal_spacing) * (numColums - 1)) / numColums;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChampionSkin getItem(final int position) {
        return (ChampionSkin) items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ChampionSkinViewHolder holder = null;
        ChampionSkin item = null;

        try {
            item = (ChampionSkin) items.get(position);

            if (null == view) {
                view = inflater.inflate(itemLayoutId, parent, false);

                holder = new ChampionSkinViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.champion_skin_list_grid_item_name);
                holder.imageView = (ImageView) view.findViewById(R.id.champion_skin_list_grid_item_image);
                holder.saleIcon = (ImageView) view.findViewById(R.id.champion_skin_list_grid_item_icon_sale);
                holder.alarmIcon = (ImageView) view.findViewById(R.id.champion_skin_list_grid_item_icon_sale_alarm);
                holder.priceText = (TextView) view.findViewById(R.id.champion_skin_list_grid_item_price_rp);
                // Set only when a cell is inflated; recycled cells keep this height.
                holder.imageView.getLayoutParams().height = imageWidth;

                view.setTag(holder);
            } else {
                holder = (ChampionSkinViewHolder) view.getTag();
            }

            // Points the shared AQuery at this cell so image loads target the view being reused.
            final AQuery imgHelper = this.imageHelper.recycle(view);
            final Resources resources = context.getResources();

            if (null != item) {

                holder.nameText.setText(AppHelper.stripHtml(item.name));

                ResourceDownloader.loadImageInto(context, imgHelper, holder.imageView, 8, item.imageFile, this.imageWidth);

                final SaleItem discount = (SaleItem) discountMap.get(item.skinId);
                // Both branches set the price and the sale icon, because a recycled cell still
                // carries the state of the skin it showed before.
                if (null != discount) {
                    holder.priceText.setText(resources.getString(R.string.format_price, discount.salePrice));
                    holder.saleIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.priceText.setText(resources.getString(R.string.format_price, item.priceRp));
                    holder.saleIcon.setVisibility(View.GONE);
                }

                // Only the presence of an alarm is checked; the SaleAlarm itself is not read.
                final SaleAlarm alarm = (SaleAlarm) alarmMap.get(item.skinId);
                if (null != alarm) {
                    holder.alarmIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.alarmIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            // Any failure while binding is logged, and the cell is passed on as far as it was
            // bound.
            Logger.error("PerfectLolGuide", ex);
        }

        // The bound cell goes through the base adapter's getView, and that call's result is what
        // the grid receives.
        return super.getView(position, view, parent);
    }
}
