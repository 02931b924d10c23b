/*
 * Binds SummonerSpell entries to rows showing icon, name, description, summoner level, range and a
 * list of game modes. Icons use one fixed size from resources rather than a screen-based width.
 * getView reuses or inflates a row with a SummonerSpellHolder tag and fills the texts. It
 * translates the pipe-separated mode codes through StringArrayCache and shows a top line only on
 * the first row, then passes the row to ArrayListAdapter.getView.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.sync.SummonerSpell;
import com.jaltalio.lolguide.client.widget.ArrayListAdapter;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

@SuppressWarnings("rawtypes")
public class SummonerSpellAdapter extends ArrayListAdapter {

    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    private ArrayList items;
    private int imageSize;

    public SummonerSpellAdapter(Context context, int layoutResourceId, ArrayList items) {
        super(context, layoutResourceId, items);

        this.context = context;
        this.layoutResId = layoutResourceId;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new AQuery(context);
        this.items = items;

        // Fixed dimension resource, so every icon is requested at the same size whatever the
        // screen width.
        this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.summoner_spell_list_image_size);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public SummonerSpell getEntry(int index) {
        return (SummonerSpell) this.items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SummonerSpellHolder holder = null;
        try {
            final SummonerSpell data = (SummonerSpell) this.items.get(position);
            if (row == null) {
                row = this.inflater.inflate(this.layoutResId, parent, false);
                holder = new SummonerSpellHolder(this);
                holder.icon = (ImageView) row.findViewById(R.id.summoner_spell_list_item_image);
                holder.name = (TextView) row.findViewById(R.id.summoner_spell_list_item_name_text);
                holder.description = (TextView) row.findViewById(R.id.summoner_spell_list_item_description_text);
                holder.level = (TextView) row.findViewById(R.id.summoner_spell_list_item_summoner_level);
                holder.range = (TextView) row.findViewById(R.id.summoner_spell_list_item_range);
                holder.modes = (TextView) row.findViewById(R.id.summoner_spell_list_item_modes);
                holder.lineTop = (ImageView) row.findViewById(R.id.summoner_spell_list_item_line_top);
                row.setTag(holder);
            }
            else {
                holder = (SummonerSpellHolder) row.getTag();
            }

            AQuery imageGroup = this.imageLoader.recycle(row);
            if (data != null) {
                ResourceDownloader.loadImageInto(this.context, imageGroup, holder.icon, 5,
                        data.image, imageSize);
                holder.name.setText(data.name);
                holder.description.setText(data.description);
                // Converted with String.valueOf because a bare int passed to setText would be
                // taken as a resource id.
                holder.level.setText(String.valueOf(data.summonerLevel));

                // "self" is replaced by the localized R.string.self; any other range value is
                // shown as given.
                if ("self".equals(data.range)) {
                    holder.range.setText(R.string.self);
                }
                else {
                    holder.range.setText(data.range);
                }

                // Codes in data.modes are split on '|', each translated through the code and value
                // arrays, and joined with ", "; e.g. "X|Y" becomes "x, y" for the values of X and
                // Y. StringTokenizer skips empty tokens, so "X||Y" gives the same text and an
                // empty string gives empty text.
                StringBuffer modes = new StringBuffer();
                StringTokenizer st = new StringTokenizer(data.modes, "|");
                Logger.debug("PerfectLolGuide", "----------------------");
                Logger.debug("PerfectLolGuide", "주문:"+data.name);
                while (st.hasMoreTokens()) {
                    String modeCode = st.nextToken();
                    Logger.debug("PerfectLolGuide", "mode:"+modeCode);
                    // A separator goes only before the second and later entries.
                    if (0 < modes.length()) {
                        modes.append(", ");
                    }
                    modes.append(StringArrayCache.translateString(this.context, R.array.game_mode_code_arr,
                            R.array.game_mode_value_arr, modeCode));
                }

                holder.modes.setText(modes.toString());

                // Only the first row shows the top line; the other branch hides it again on a row
                // reused from position 0.
                if (position == 0) {
                    holder.lineTop.setVisibility(View.VISIBLE);
                }
                else {
                    holder.lineTop.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // The row goes to ArrayListAdapter.getView as convertView, even if binding failed above.
        return super.getView(position, row, parent);
    }

}
