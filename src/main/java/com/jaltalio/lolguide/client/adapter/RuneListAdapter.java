/*
 * Binds Rune entries to rows showing an image, a name, a description, an optional price and a
 * translated tier label. getView reuses child views through a RuneViewHolder kept in the row tag,
 * loads each image through one shared AQuery at a size read once from resources, and shows a top
 * line on the first row only. The count and lookups read the list passed to the constructor.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.query.Rune;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class RuneListAdapter extends ArrayListAdapter {

    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    /**
     * Same list the base class receives, held by reference and not copied.
     */
    private ArrayList<Rune> items;
    private int imageSize;

    @Override
    public Object getItem(int i) {
        return getRuneAt(i);
    }

    public RuneListAdapter(Context context, int resource, ArrayList<Rune> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutResId = resource;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new AQuery(context);
        this.items = items;
        // Image size in pixels, resolved once here rather than on every bind.
        this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.rune_list_image_size);
    }


    public int getCount() {
        return items.size();
    }


    public Rune getRuneAt(int position) {
        return items.get(position);
    }


    /**
     * Ids equal positions, so they do not stay with a rune when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View view, ViewGroup parent) {
        try {
            Rune item = items.get(position);
            RuneViewHolder viewHolder = null;
            // A recycled row reuses the holder from its tag; only new rows are inflated and
            // searched for their children.
            if(view != null) {
                viewHolder = (RuneViewHolder)view.getTag();
            } else {
                view = inflater.inflate(layoutResId, parent, false);
                viewHolder = new RuneViewHolder(this);
                viewHolder.image = (ImageView)view.findViewById(R.id.rune_list_item_image);
                viewHolder.name = (TextView)view.findViewById(R.id.rune_list_item_name_text);
                viewHolder.description = (TextView)view.findViewById(R.id.rune_list_item_desc_text);
                viewHolder.price = (TextView)view.findViewById(R.id.rune_list_item_price_text);
                viewHolder.tier = (TextView)view.findViewById(R.id.rune_list_item_tier_text);
                viewHolder.lineTop = (ImageView)view.findViewById(R.id.rune_list_item_line_top);
                view.setTag(viewHolder);
            }
            // The single AQuery is pointed at this row's view instead of a new one being built per
            // row.
            AQuery rowImageLoader = imageLoader.recycle(view);
            // A null entry leaves the recycled row's earlier image and texts untouched.
            if(item != null) {
                ResourceDownloader.loadImageInto(context, rowImageLoader, viewHolder.image, 7,
                        item.image, imageSize);
                viewHolder.name.setText(item.name);
                viewHolder.description.setText(item.description);
                // The price shows only when priceIp is above zero, and zero or negative hides it;
                // both branches set text and visibility, so a row that showed 6300 and is rebound
                // to a rune with priceIp 0 becomes empty and GONE.
                if(item.priceIp > 0) {
                    viewHolder.price.setText(context.getResources().getString(R.string.format_price, item.priceIp));
                    viewHolder.price.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.price.setText(null);
                    viewHolder.price.setVisibility(View.GONE);
                }
                // The tier code is translated through the paired tier code and value arrays before
                // display.
                viewHolder.tier.setText(StringArrayCache.translateString(context, R.array.rune_tier_code_arr,
                        R.array.rune_tier_value_arr, item.tier));
            }
            // This is set on every bind, not only when true, because recycled rows keep their old
            // visibility.
            if(position == 0) {
                viewHolder.lineTop.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineTop.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            // Binding errors are only logged, and the row still goes to the base class.
            Logger.error("PerfectLolGuide", e);
        }
    
        return super.getView(position, view, parent);
    }

}
