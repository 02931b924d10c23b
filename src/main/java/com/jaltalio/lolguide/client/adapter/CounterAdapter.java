/*
 * Binds counter entries to grid cells showing an image and a plain-text name. The constructor
 * sizes images once through computeImageSize, which other code can also call without an adapter.
 * getView inflates or reuses a cell via a CounterViewHolder kept in the view tag, rebinds the
 * shared AQuery to that cell, and loads the entry's image at the computed size.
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
import com.jaltalio.lolguide.client.sync.CounterItem;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class CounterAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemLayoutId;
    private AQuery imageHelper;
    private ArrayList items;
    private int imageSize;

    public CounterAdapter(final Context context, final int itemLayoutId, final ArrayList items) {
        super(context, itemLayoutId, items);

        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageHelper = new AQuery(context);
        this.items = items;

        this.imageSize = computeImageSize(context);
    }

    /**
     * Returns one column's width in pixels: the screen width minus two side paddings and the gaps
     * between columns, divided by the column count, using the home sale grid's column and spacing
     * resources. For example, 720 px with 16 px padding, 8 px spacing and 2 columns gives (720 -
     * 32 - 8) / 2 = 340. The column count must be at least 1.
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
    public CounterItem getItem(final int position) {
        return (CounterItem) items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    	CounterItem item = null;
        View view = convertView;
    	CounterViewHolder holder = null;

        try {
            item = (CounterItem) items.get(position);

            if (null == view) {
                view = inflater.inflate(itemLayoutId, parent, false);

                holder = new CounterViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.counter_item_image);
                holder.nameText = (TextView) view.findViewById(R.id.counter_item_name_text);
                // The image height equals the column width, which makes images square; it is set
                // only on inflate and kept by recycled cells.
                holder.imageView.getLayoutParams().height = this.imageSize;

                view.setTag(holder);

            } else {
                holder = (CounterViewHolder) view.getTag();
            }

            final AQuery imageLoader = imageHelper.recycle(view);
            if (null != item) {
                ResourceDownloader.loadImageInto(context, imageLoader, holder.imageView, 1, item.image, imageSize);
                if (StringUtils.isNotBlank(item.name)) {
                    // Html.fromHtml parses any markup in the name, and toString keeps only the
                    // text.
                    holder.nameText.setText(Html.fromHtml(item.name).toString());
                } else {
                	// Clearing the text stops a recycled cell from showing the previous entry's
                	// name.
                	holder.nameText.setText(null);
                }
            }

        } catch (Exception ex) {
            // Binding errors are logged, and the cell is returned as far as it was bound.
            Logger.error("PerfectLolGuide", ex);
        }

        return view;
    }
}
