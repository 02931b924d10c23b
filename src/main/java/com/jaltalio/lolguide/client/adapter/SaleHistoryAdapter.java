/*
 * Binds SaleItem entries to a grid of image cells with names, where no cell can be selected. The
 * column width from computeColumnWidth sets each image's height and the size requested from
 * ResourceDownloader. getView reuses or inflates a cell with a SaleHistoryHolder tag. It then
 * picks the image kind from the item's type and renders the name as HTML.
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
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class SaleHistoryAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    private ArrayList items;
    private int imageSize;

    public SaleHistoryAdapter(Context context, int layoutResourceId, ArrayList items) {
        super(context, layoutResourceId, items);

        this.context = context;
        this.layoutResId = layoutResourceId;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new AQuery(context);
        this.items = items;

        this.imageSize = computeColumnWidth(context);
    }

    /**
     * Splits the width left after grid padding on both edges and the gaps between columns; e.g.
     * 1080 px, 12 px padding, 8 px spacing and 5 columns give 1080 - 24 - 32 = 1024.
     */
    public static int computeColumnWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        Resources res = context.getResources();
        int numColumns = res.getInteger(R.integer.sale_history_num_columns);
        int width = screenWidth
                - res.getDimensionPixelSize(R.dimen.sale_history_grid_padding) * 2
                - res.getDimensionPixelSize(R.dimen.sale_history_grid_spacing) * (numColumns-1);
        // 1024 / 5 = 204 px; the 4 leftover pixels go unused.
        return width / numColumns;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public SaleItem getEntry(int index) {
        return (SaleItem) this.items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SaleHistoryHolder holder = null;
        try {
            final SaleItem data = (SaleItem) this.items.get(position);
            if (row == null) {
                row = this.inflater.inflate(this.layoutResId, parent, false);
                holder = new SaleHistoryHolder(this);
                holder.image = (ImageView) row
                        .findViewById(R.id.sale_history_list_item_grid_item_image);
                holder.name = (TextView) row
                        .findViewById(R.id.sale_history_list_item_grid_item_name_text);

                // Image height matches the column width, set only on inflation.
                holder.image.getLayoutParams().height = imageSize;

                row.setTag(holder);
            }
            else {
                holder = (SaleHistoryHolder) row.getTag();
            }

            // Points the shared AQuery at this row.
            AQuery imageGroup = this.imageLoader.recycle(row);
            if (data != null) {
                // 판매 종류에 따라 다른 이미지 종류로 불러옴
                if (data.type == 2) {
                    ResourceDownloader.loadImageInto(this.context, imageGroup, holder.image,
                            1, data.image, imageSize);
                }
                else if (data.type == 3) {
                    ResourceDownloader.loadImageInto(this.context, imageGroup, holder.image,
                            8, data.image, imageSize);
                }

                // A null or blank name leaves the text view as it was; otherwise markup in the
                // name is rendered as styled text.
                if (StringUtils.isNotBlank(data.name)) {
                    holder.name.setText(Html.fromHtml(data.name));
                }
            }
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // Returned directly; null if the failure happened before inflation with no convertView.
        return row;
    }

    /**
     * Every cell is disabled, so none can be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
