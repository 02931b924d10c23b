/*
 * Binds sale entries to grid cells showing an image, a plain-text name, a struck-through regular
 * price and a sale price. The image size is computed once by computeImageSize from the home sale
 * grid's resources. getView reuses cells through a HomeSaleViewHolder in the view tag and picks
 * how to load the image from the entry's type. It then shows or hides each price depending on
 * whether that price is zero.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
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

public class HomeSaleAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemLayoutId;
    private AQuery imageHelper;
    private ArrayList items;
    private int imageSize;

    public HomeSaleAdapter(final Context context, final int itemLayoutId, final ArrayList items) {
        super(context, itemLayoutId, items);

        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageHelper = new AQuery(context);
        this.items = items;

        this.imageSize = computeImageSize(context);
    }

    /**
     * Integer pixel width of one column after subtracting both side paddings and the column gaps.
     * For example, three columns on a 1080 px screen with 24 px padding and 16 px spacing give
     * (1080 - 2 × 24 - 2 × 16) / 3 = 333. The column count must be at least 1.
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
    public SaleItem getItem(final int position) {
        return (SaleItem) items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        SaleItem item = null;
        View view = convertView;
        HomeSaleViewHolder holder = null;

        try {
            item = (SaleItem) items.get(position);

            if (null == view) {
                view = inflater.inflate(itemLayoutId, parent, false);

                holder = new HomeSaleViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.home_list_item_image);
                holder.nameText = (TextView) view.findViewById(R.id.home_list_item_name_text);
                holder.originalPriceText = (TextView) view.findViewById(R.id.home_list_item_price_rp_oritin_text);
                holder.priceText = (TextView) view.findViewById(R.id.home_list_item_price_rp_text);
                holder.imageView.getLayoutParams().height = this.imageSize;

                view.setTag(holder);
            } else {
                holder = (HomeSaleViewHolder) view.getTag();
            }

            final AQuery imgHelper = this.imageHelper.recycle(view);
            if (null != item) {
                final Resources resources = context.getResources();

                // Types 1 and 2 load with argument 1, and type 3 loads with argument 8. Any other
                // type clears the image so a recycled cell does not keep the previous picture.
                if (item.type == 1 || item.type == 2) {
                    ResourceDownloader.loadImageInto(context, imgHelper, holder.imageView, 1, item.image, imageSize);
                } else if (item.type == 3) {
                    ResourceDownloader.loadImageInto(context, imgHelper, holder.imageView, 8, item.image, this.imageSize);
                } else {
                    holder.imageView.setImageDrawable(null);
                }

                if (StringUtils.isNotBlank(item.name)) {
                    holder.nameText.setText(Html.fromHtml(item.name).toString());
                } else {
                	holder.nameText.setText(null);
                }

                // Zero counts as no price and hides the view; otherwise the regular price is shown
                // as a bare number with strike-through. The flag is OR-ed into the existing paint
                // flags, so other flags stay intact.
                if (item.priceRp == 0) {
                    holder.originalPriceText.setVisibility(View.GONE);
                } else {
                    holder.originalPriceText.setVisibility(View.VISIBLE);
                    holder.originalPriceText.setText(String.valueOf(item.priceRp));
                    holder.originalPriceText.setPaintFlags(holder.originalPriceText.getPaintFlags() |
                            Paint.STRIKE_THRU_TEXT_FLAG);

                }

                // A nonzero sale price is formatted through R.string.format_price_rp. For example,
                // priceRp 975 and salePrice 487 show 975 struck through beside the formatted 487,
                // while salePrice 0 shows only the struck price.
                if (item.salePrice == 0) {
                    holder.priceText.setVisibility(View.GONE);
                } else {
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.priceText.setText(resources.getString(R.string.format_price_rp, item.salePrice));
                }
            }

        } catch (Exception ex) {
            // Binding errors are logged, and the cell is returned as far as it was bound.
            Logger.error("PerfectLolGuide", ex);
        }

        return view;
    }
}
