/*
 * Binds GameItem entries to image cells of a recommended-item grid, each with an optional count
 * badge. The column width from computeColumnWidth, taken once at construction, sets each image's
 * height and the size requested from ResourceDownloader. getView reuses or inflates a cell and
 * keeps its views in a RecommendItemHolder tag. It then loads the item image and looks up the
 * item's id in counts to decide the badge.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.sync.GameItem;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 추천 아이템 adapter 클래스
 */
@SuppressWarnings("rawtypes")
public class RecommendItemAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    private AQuery imageLoader;
    private ArrayList items;
    private int imageSize;

    /**
     * Integer counts keyed by GameItem id; only counts above 1 are displayed.
     */
    private HashMap counts;

    public RecommendItemAdapter(Context context, int layoutResourceId, ArrayList items, HashMap counts) {
        super(context, layoutResourceId, items);

        this.context = context;
        this.layoutResId = layoutResourceId;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new AQuery(context);
        this.items = items;
        this.counts = counts;

        this.imageSize = computeColumnWidth(context);
    }

    /**
     * Static, needing only a Context. Splits the width left after side padding on both edges, grid
     * padding on both edges and the gaps between columns; e.g. 720 px, 20 px side padding, 10 px
     * grid padding, 6 px spacing and 4 columns give 720 - 40 - 20 - 18 = 642.
     */
    public static int computeColumnWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        Resources res = context.getResources();
        int numColumns = res.getInteger(R.integer.champion_detail_tip_recommend_item_block_grid_num_columns);
        int width = screenWidth
                - res.getDimensionPixelSize(R.dimen.champion_detail_tip_padding_side) * 2
                - res.getDimensionPixelSize(R.dimen.champion_detail_tip_recommend_item_block_grid_padding) * 2
                - res.getDimensionPixelSize(R.dimen.champion_detail_tip_recommend_item_block_grid_spacing) * (numColumns-1);
        // Integer division truncates: 642 / 4 = 160 px, the half pixel is lost.
        return width / numColumns;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public GameItem getEntry(int index) {
        return (GameItem) items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecommendItemHolder holder = null;
        try {
            // Read first, so an out-of-range position throws into the catch before any view is
            // inflated.
            final GameItem data = (GameItem) items.get(position);
            if (row == null) {
                // 현재 차일드 뷰가 null인 경우에만 inflater로 부터 inflate 하여 생성함.
                // inflate 이후 findViewById 를 이용해 row item 내 컴포넌트를 가져옴
                row = this.inflater.inflate(layoutResId, parent, false);
                holder = new RecommendItemHolder(this);
                holder.image = (ImageView) row
                        .findViewById(R.id.champion_detail_tip_recommend_item_block_item_image);
                holder.countText = (TextView) row
                        .findViewById(R.id.champion_detail_tip_recommend_item_block_item_count_text);
                // Image height equals the column width; set once when the cell is inflated.
                holder.image.getLayoutParams().height = imageSize;
                row.setTag(holder);
            }
            else {
                holder = (RecommendItemHolder) row.getTag();
            }

            // Points the shared AQuery at this row rather than creating a new one.
            AQuery imageGroup = this.imageLoader.recycle(row);
            if (data != null) {
                ResourceDownloader.loadImageInto(this.context, imageGroup, holder.image, 4,
                        data.image, imageSize);

                String itemId = data.id;
                Integer count = (Integer) counts.get(itemId);
                // A missing entry or a count of 0 or 1 hides the badge; e.g. 3 shows "3". The null
                // check comes first, so unboxing cannot throw on a missing key.
                if (count != null && 1 < count) {
                    holder.countText.setText(String.valueOf(count));
                    holder.countText.setVisibility(View.VISIBLE);
                }
                else {
                    // Text and visibility are both reset because a reused cell may still show an
                    // earlier item's count.
                    holder.countText.setText(null);
                    holder.countText.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        // Returned directly; if the failure came before inflation and convertView was null, this
        // is null.
        return row;
    }
}
