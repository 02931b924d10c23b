/*
 * Binds hot champion entries to grid cells with a square image and a plain-text name, using the
 * home sale grid's sizing. The image size is computed once in the constructor by computeImageSize.
 * getView inflates or reuses a cell through a HomeItemViewHolder in the view tag and loads the
 * image at that size through the shared AQuery. It hides both price views, which this adapter
 * never fills.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.query.HotChampion;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class HomeItemAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemLayoutId;
    private AQuery imageHelper;
    private ArrayList items;
    private int imageSize;

    public HomeItemAdapter(final Context context, final int itemLayoutId, final ArrayList items) {
        super(context, itemLayoutId, items);

        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageHelper = new AQuery(context);
        this.items = items;

        this.imageSize = computeImageSize(context);
    }

    /**
     * Column width in pixels from the home sale grid's resources: (screen width - 2 × side padding
     * - (columns - 1) × spacing) / columns, using integer division. With 1080 px, 24 px padding,
     * 12 px spacing and 4 columns, this is (1080 - 48 - 36) / 4 = 249. The column count must be at
     * least 1.
     */
    public static int computeImageSize(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        final Resources resources = context.getResources();
        final int numColums = resources.getInteger(R.integer.home_sale_num_columns);
        return (screenWidth - resources.getDimensionPixelSize(R.dimen.bg_contents_list_padding_side) * 2 -
                resources.getDimensionPixelSize(R.dimen.home_sale_grid_horizontal_spacing) * (numColums - 1)) / numColums;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HotChampion getItem(final int position) {
        return (HotChampion) items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        HotChampion item = null;
        View view = convertView;
        HomeItemViewHolder holder = null;

        try {
            item = (HotChampion) items.get(position);

            if (null == view) {
                view = inflater.inflate(itemLayoutId, parent, false);

                holder = new HomeItemViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.home_list_item_image);
                holder.nameText = (TextView) view.findViewById(R.id.home_list_item_name_text);
                holder.originalPriceText = (TextView) view.findViewById(R.id.home_list_item_price_rp_oritin_text);
                holder.priceText = (TextView) view.findViewById(R.id.home_list_item_price_rp_text);
                // Makes the image square by matching its height to the computed width; this is set
                // only when the cell is first inflated.
                holder.imageView.getLayoutParams().height = this.imageSize;

                view.setTag(holder);
            } else {
                holder = (HomeItemViewHolder) view.getTag();
            }

            // Rebinds the shared AQuery to this cell so the image request targets the reused view.
            final AQuery imgHelper = this.imageHelper.recycle(view);
            if (null != item) {

                ResourceDownloader.loadImageInto(context, imgHelper, holder.imageView, 1, item.image, this.imageSize);

                if (StringUtils.isNotBlank(item.name)) {
                    // Strips markup from the name and keeps only its text; a blank name clears the
                    // field so a recycled cell shows nothing stale.
                    holder.nameText.setText(Html.fromHtml(item.name).toString());
                } else {
                    holder.nameText.setText(null);
                }

                // Both price views are hidden on every bind, whatever the entry holds.
                holder.originalPriceText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Binding errors are logged, and the cell is returned as far as it was bound.
            Logger.error("PerfectLolGuide", ex);
        }

        return view;
    }
}
