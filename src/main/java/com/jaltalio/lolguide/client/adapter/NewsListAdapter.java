/*
 * Binds NewsItem entries to rows showing a title, optionally prefixed by a translated type label,
 * and a formatted date. getView keeps child views in a NewsViewHolder stored in the row tag, and
 * picks header, divider and footer images from the row's position so the list is framed at its top
 * and bottom. Row ids come from each item's seq value rather than from its position.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class NewsListAdapter extends ArrayListAdapter{
    
    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    /**
     * Same list the base class receives, held by reference and not copied.
     */
    private ArrayList<NewsItem> items;

    @Override
    public Object getItem(int i) {
        return getNewsAt(i);
    }


    public NewsListAdapter(Context context, int resource, ArrayList<NewsItem> items) {
        super(context, resource, items);
        this.context = context;
        this.layoutResId = resource;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }


    public int getCount() {
        return items.size();
    }


    public NewsItem getNewsAt(int position) {
        return items.get(position);
    }


    /**
     * Ids follow the item's seq, so they stay with the same entry when positions shift; two items
     * with equal seq get equal ids.
     */
    public long getItemId(int position){
        return getNewsAt(position).seq;
    }
    
    
    public View getView(int position, View view, ViewGroup parent){
        try {
            NewsItem item = items.get(position);
            NewsViewHolder viewHolder = null;
            // Only a freshly inflated row looks up its children, while a recycled one reuses the
            // holder from its tag.
            if(view == null) {
                view = inflater.inflate(layoutResId, parent, false);
                viewHolder = new NewsViewHolder(this);
                viewHolder.title = (TextView)view.findViewById(R.id.news_list_item_title_text);
                viewHolder.timestamp = (TextView)view.findViewById(R.id.news_list_item_timestamp_text);
                viewHolder.divider = (ImageView)view.findViewById(R.id.news_list_item_divider);
                viewHolder.header = (ImageView)view.findViewById(R.id.news_list_item_header);
                viewHolder.footer = (ImageView)view.findViewById(R.id.news_list_item_footer);
                view.setTag(viewHolder);
            } else {
                viewHolder = (NewsViewHolder)view.getTag();
            }
            // For a null entry nothing is rebound, not even the header, divider and footer images,
            // so a recycled row keeps what it showed before.
            if(item != null) {
                Resources res = context.getResources();
                String indicator = null;
                // The type code is translated through the paired code and value arrays and then
                // wrapped in the news_type_format string; a blank type leaves the indicator null.
                if(StringUtils.isNotBlank(item.type)) {
                    indicator = StringArrayCache.translateString(context, R.array.news_type_code_arr, R.array.news_type_value_arr, item.type);
                    indicator = res.getString(R.string.news_type_format, indicator);
                }
                String title = null;
                // A blank label shows the bare title, otherwise the label and title are joined by
                // one space, e.g. label "A" and title "B" give "A B".
                if(StringUtils.isBlank(indicator)) {
                    title = item.title;
                } else {
                    title = new StringBuilder().append(indicator).append(" ").append(item.title).toString();
                }
                viewHolder.title.setText(title);
                viewHolder.timestamp.setText(DateUtils.formatMediumDate(context, item.timestamp));
                // The first row shows the header instead of a divider, and every later row shows a
                // divider.
                if(position == 0) {
                    viewHolder.header.setVisibility(View.VISIBLE);
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.header.setVisibility(View.GONE);
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
                // Only the last row gets the footer: with three items, row 0 has the header, rows
                // 1 and 2 dividers, and row 2 the footer; a single item shows both header and
                // footer and no divider.
                if(position == getCount() - 1) {
                    viewHolder.footer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.footer.setVisibility(View.GONE);
                }
            }
        } catch(Exception e) {
            // Binding errors are only logged, and the row still goes to the base class.
            Logger.error("PerfectLolGuide", e);
        }
        
        return super.getView(position, view, parent);
    }

}
