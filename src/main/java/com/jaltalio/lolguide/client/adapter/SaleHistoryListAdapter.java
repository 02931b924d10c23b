/*
 * Each inflated row builds its own grid adapter once and keeps it, with the row's text views, in a
 * SaleHistoryListHolder stored in the row tag. Every bind clears that grid adapter and refills it
 * from the current sale, so a recycled row never mixes items from two sales. Row ids are
 * positions, the outer list reads the list given to the constructor, and isEnabled reports every
 * row as enabled.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.Sale;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client.widget.NonScrollableGridView;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

/**
 * Adapter for Sale rows. Each row shows its title, its time span and its SaleItems in a
 * nested grid.
 */
public class SaleHistoryListAdapter extends ArrayListAdapter {

    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    /**
     * List shared with the base class by reference, not copied.
     */
    private ArrayList<Sale> items;

    @Override
    public Object getItem(int i) {
        return getSaleAt(i);
    }

    public SaleHistoryListAdapter(Context context, int resource, ArrayList<Sale> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutResId = resource;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }


    public int getCount() {
        return items.size();
    }


    public Sale getSaleAt(int position) {
        return items.get(position);
    }


    /**
     * The position doubles as the id, so ids do not follow a sale if the list is reordered.
     */
    public long getItemId(int position){
        return position;
    }
    
    
    public View getView(int position, View view, ViewGroup parent){
        try {
            Sale item = items.get(position);
            SaleHistoryListHolder viewHolder = null;
            // Recycled rows bring their holder and grid adapter along; only new rows are inflated
            // and wired up.
            if(view != null) {
                viewHolder = (SaleHistoryListHolder)view.getTag();
            } else {
                view = inflater.inflate(layoutResId, parent, false);
                viewHolder = new SaleHistoryListHolder(this);
                viewHolder.title = (TextView)view.findViewById(R.id.sale_history_list_item_title_text);
                viewHolder.subtitle = (TextView)view.findViewById(R.id.sale_history_list_item_datetime_text);
                viewHolder.grid = (NonScrollableGridView)view.findViewById(R.id.sale_history_list_item_grid);
                // The line_top view is shown only on the first row.
                viewHolder.lineTop = (ImageView)view.findViewById(R.id.sale_history_list_item_line_top);
                // The grid adapter starts empty and belongs to this one row view, so every later
                // bind of that view reuses the same instance.
                viewHolder.gridAdapter = new SaleHistoryAdapter(context, R.layout.sale_history_list_item_grid_item,
                        new ArrayList<SaleItem>());
                viewHolder.gridAdapter.setNotifyOnChange(true);
                viewHolder.grid.setAdapter(viewHolder.gridAdapter);
                view.setTag(viewHolder);
            }
            // For a null entry the title, dates and grid keep what the recycled row showed before.
            if(item != null) {
                viewHolder.title.setText(item.title);
                // The subtitle joins both formatted timestamps with " ~ ", e.g. start S and end E
                // give "S ~ E".
                String subtitle = new StringBuilder()
                        .append(DateUtils.formatMediumDateTime(context, item.startTimestamp)).append(" ~ ")
                        .append(DateUtils.formatMediumDateTime(context, item.endTimestamp)).toString();
                viewHolder.subtitle.setText(subtitle);
                // Clearing first drops the previous sale's items from a recycled row before the
                // new ones are added.
                viewHolder.gridAdapter.clear();
                // addAll is only available from API level 11
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // Items are added one at a time in list order, and an empty list leaves the
                    // grid empty.
                    for(int i = 0; i < item.items.size(); i++) {
                        viewHolder.gridAdapter.add(item.items.get(i));
                    }
                } else {
                    viewHolder.gridAdapter.addAll(item.items);
                }
                viewHolder.grid.setAdapter(viewHolder.gridAdapter);
            }
            // Visibility is set on every bind because a recycled row keeps whatever its earlier
            // position left.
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

    /**
     * Every row reports itself as enabled, whatever its position or content.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
