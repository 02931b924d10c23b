/*
 * Binds a list of GameItem entries to rows showing an image, a name, plain text and a formatted
 * gold price. getView keeps each row's child views in an ItemViewHolder stored in the row's tag,
 * loads pictures through one AQuery shared by all rows, and shows a top line on the first row
 * only. getCount, getItemAt and getItem all read the list passed to the constructor.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.sync.GameItem;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class ItemListAdapter extends ArrayListAdapter {

    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    /**
     * The caller's list is held by reference, not copied, so later changes to it show up in
     * getCount and getItemAt.
     */
    private ArrayList<GameItem> items;
    /**
     * Pixel size is read once from a dimension resource and used for every image load.
     */
    private int imageSize;

    @Override
    public Object getItem(int i) {
        // Delegates to getItemAt, so an out-of-range index fails the same way items.get does.
        return getItemAt(i);
    }

    public ItemListAdapter(Context context, int resource, ArrayList<GameItem> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutResId = resource;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new AQuery(context);
        this.items = items;
        this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.item_list_image);
    }


    public int getCount() {
        return items.size();
    }


    public GameItem getItemAt(int position) {
        return items.get(position);
    }


    /**
     * Row ids are just positions, so an id does not stay with an item if the list is reordered.
     */
    public long getItemId(int position){
        return position;
    }
    
    
    public View getView(int position, View view, ViewGroup parent){
        try {
            GameItem item = items.get(position);
            ItemViewHolder viewHolder = null;
            // A recycled row already carries its holder in its tag, while a new row is inflated
            // once and its children looked up and stored, so later binds skip findViewById.
            if(view != null) {
                viewHolder = (ItemViewHolder)view.getTag();
            } else {
                view = inflater.inflate(layoutResId, parent, false);
                viewHolder = new ItemViewHolder(this);
                viewHolder.image = (ImageView)view.findViewById(R.id.item_list_list_item_image);
                viewHolder.name = (TextView)view.findViewById(R.id.item_list_list_item_name);
                viewHolder.plaintext = (TextView)view.findViewById(R.id.item_list_list_item_plaintext);
                viewHolder.goldTotal = (TextView)view.findViewById(R.id.item_list_list_item_gold_total);
                viewHolder.lineTop = (ImageView)view.findViewById(R.id.item_list_list_item_line_top);
                view.setTag(viewHolder);
            }
            // One AQuery instance is reused for every row and pointed at this row's view rather
            // than created per call.
            AQuery rowImageLoader = imageLoader.recycle(view);
            // A null entry leaves the recycled row's earlier image and text in place.
            if(item != null) {
                ResourceDownloader.loadImageInto(context, rowImageLoader, viewHolder.image, 4, item.image, imageSize);
                viewHolder.name.setText(item.name);
                viewHolder.plaintext.setText(item.plaintext);
                viewHolder.goldTotal.setText(context.getResources().getString(R.string.format_price, item.goldTotal));
            }
            // Visibility is set in both branches because a recycled row may still show the line
            // from its earlier position.
            if(position == 0) {
                viewHolder.lineTop.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineTop.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            // A failure while binding is only logged, and the row, possibly half filled, still
            // goes to the base class.
            Logger.error("PerfectLolGuide", e);
        }
        
        // The prepared row is handed to the base class's getView, and its result is what gets
        // returned.
        return super.getView(position, view, parent);
    }

}
