/*
 * Shows one mastery page, selected by the "type" argument, as rows of square image cells, and
 * opens a detail dialog when a cell is tapped. onViewCreated caches the activity as context, finds
 * the grid and picks the background for the type. populateGrid queries MasterySync, groups the
 * results into rows by the third character of each id, and places each row's items into left,
 * center and right slots. The shared receiver calls populateGrid again on change or refresh
 * broadcasts. populateGrid relies on context and grid, so it must not run before onViewCreated.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.Mastery;
import com.jaltalio.lolguide.client.sync.MasterySync;

import java.util.ArrayList;
import java.util.List;

public class MasteryListFragment extends BaseFragment implements View.OnClickListener {
    private Context context;

    /**
     * Created once per fragment so that the same instance is registered and later unregistered.
     */
    private BroadcastReceiver receiver = new MasteryChangeReceiver(this);
    /**
     * Null until onViewCreated assigns it.
     */
    LinearLayout grid;

    public static MasteryListFragment newInstance(String type) {
        MasteryListFragment fragment = new MasteryListFragment();
        Bundle args = new Bundle();
        // Stored in the arguments under "type", which both onViewCreated and populateGrid read
        // back.
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mastery_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = getActivity();
        this.grid = (LinearLayout)view.findViewById(R.id.mastery_list_page_grid);

        this.grid.getViewTreeObserver().addOnGlobalLayoutListener(new MasteryListFragmentLayoutListener(this));

        ImageView bgImage = (ImageView)view.findViewById(R.id.mastery_list_page_bg);
        if (bgImage != null) {
            Bundle args = getArguments();
            // With no arguments or an unknown type, no background image is set. The mapping is not
            // in numeric order: cunning uses 03 and resolve uses 02.
            String type = args == null ? null : args.getString("type");
            if ("ferocity".equals(type)) {
                bgImage.setImageResource(R.drawable.mastery_bg_01);
            } else if ("cunning".equals(type)) {
                bgImage.setImageResource(R.drawable.mastery_bg_03);
            } else if ("resolve".equals(type)) {
                bgImage.setImageResource(R.drawable.mastery_bg_02);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerChangeReceiver so that broadcasts stop reaching a fragment whose view
        // is gone.
        unregisterChangeReceiver();
    }

    /**
     * 玩法/防御/策略 变更/刷新广播注册
     *
     */
    final void registerChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_MASTERY");
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");
        // Registered on the activity, so it stays active until it is explicitly unregistered.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void unregisterChangeReceiver() {
        try {
            // unregisterReceiver throws if the receiver was never registered. The exception is
            // logged so view teardown can go on.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    /**
     * 绘制玩法/防御/策略列表
     *
     */
    final void populateGrid() {
        Bundle args = getArguments();
        String type = args == null ? null : args.getString("type");

        // Earlier rows are removed first so that repeated calls from broadcasts do not stack
        // duplicate rows.
        if (this.grid.getChildCount() > 0) {
            this.grid.removeAllViews();
        }

        List<Mastery> masteries = MasterySync.queryMasteries(this.context, type);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AQuery imageLoader = new AQuery(this.context);

        android.view.Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.util.DisplayMetrics metrics= new android.util.DisplayMetrics();
        display.getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;

        Resources resources = this.context.getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.mastery_list_page_grid_padding_side);
        int horizontalSpace = resources.getDimensionPixelSize(R.dimen.champion_list_grid_horizontal_spacing) * 3;
        // Four cells per row. Example: width 1080, side padding 24 and spacing 16 give
        // horizontalSpace 48, so (1080 - 48 - 48) / 4 = 246 px per cell.
        int cellWidth = (deviceWidth - padding * 2 - horizontalSpace) / 4;

        SparseArray<ArrayList<Mastery>> rows = new SparseArray<>();

        // 按ID第三位数字分行
        for (Mastery mastery : masteries) {
            // The row key is the third character of the id, so "6121" goes to row 2. Ids shorter
            // than three characters make substring throw.
            int rowIndex = StringUtils.parseInt(mastery.id.substring(2, 3));
            ArrayList<Mastery> row = rows.get(rowIndex);
            if (row == null) {
                row = new ArrayList<>();
                rows.put(rowIndex, row);
            }
            row.add(mastery);
        }

        // SparseArray keeps its keys in ascending order, so rows appear in key order whatever
        // order the query returned. Here i is the row's position in that order, not its key.
        for (int i = 0; i < rows.size(); i++) {
            int rowIndex = rows.keyAt(i);

            ArrayList<Mastery> row = rows.get(rowIndex);
            final View rowView = inflater.inflate(R.layout.mastery_list_page_row, this.grid, false);

            ViewGroup leftGroup = (ViewGroup)rowView.findViewById(R.id.mastery_list_page_row_left);
            ViewGroup rightGroup = (ViewGroup)rowView.findViewById(R.id.mastery_list_page_row_right);
            ViewGroup centerGroup = (ViewGroup)rowView.findViewById(R.id.mastery_list_page_row_center);

            // The center slot is sized to one cell even when it stays empty. This keeps two-item
            // rows aligned with three-item rows whenever center is visible.
            ViewGroup.LayoutParams clp = centerGroup.getLayoutParams();
            clp.height = cellWidth;
            clp.width = cellWidth;
            centerGroup.setLayoutParams(clp);

            for (int j = 0; j < row.size(); j++) {
                Mastery mastery = row.get(j);
                View itemView = inflater.inflate(R.layout.mastery_list_page_item, null, false);
                ImageView masteryImage = (ImageView)itemView.findViewById(R.id.mastery_list_page_item_image);
                TextView rankText = (TextView)itemView.findViewById(R.id.mastery_list_page_item_rank_text);

                ViewGroup.LayoutParams lp = masteryImage.getLayoutParams();
                lp.height = cellWidth;
                lp.width = cellWidth;
                masteryImage.setLayoutParams(lp);

                // The tag carries the mastery so onClick can open its dialog.
                masteryImage.setTag(mastery);
                masteryImage.setOnClickListener(this);

                ResourceDownloader.loadImageInto(this.context, imageLoader, masteryImage, 6, mastery.image, cellWidth);

                // Rank 1 hides the label; any other rank is formatted with 0 and the rank as
                // arguments.
                if (mastery.rank == 1) {
                    rankText.setVisibility(View.GONE);
                } else {
                    rankText.setText(resources.getString(R.string.format_mastery_rank, 0, mastery.rank));
                }

                // Slot placement: the first item goes left. In a two-item row the second goes
                // right, and the empty center is shown on even positions and hidden on odd ones.
                // Otherwise the second goes to center, and the third and any later items go right.
                if (j == 0) {
                    leftGroup.addView(itemView);
                } else if (j == 1) {
                    if (row.size() == 2) {
                        rightGroup.addView(itemView);
                        if (i % 2 == 0) {
                            centerGroup.setVisibility(View.VISIBLE);
                        } else {
                            centerGroup.setVisibility(View.GONE);
                        }
                    } else {
                        centerGroup.addView(itemView);
                    }
                } else {
                    rightGroup.addView(itemView);
                }
            }

            this.grid.addView(rowView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        // Only clicks on the item image with a Mastery tag open a dialog; the instanceof check
        // already rules out null.
        if (id == R.id.mastery_list_page_item_image && tag != null && tag instanceof Mastery) {
            // 点击玩法/防御/策略, 展示详情框
            android.support.v4.app.FragmentManager fm = getFragmentManager();
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            // Any existing "dialog" fragment is removed in the same transaction, so only one
            // detail dialog is shown at a time.
            android.support.v4.app.Fragment prev = fm.findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }

            ft.add(MasteryDialogFragment.newInstance((Mastery)tag), "dialog").commit();
        }
    }
}
