package com.jaltalio.lolguide.client.championdetail;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the champion's "lore" text, parsed from the JSON stored on the Champion passed through
 * newInstance.
 */
public class ChampionStatsFragment extends BaseFragment {

    public static ChampionStatsFragment newInstance(Champion champion) {
        ChampionStatsFragment f = new ChampionStatsFragment();

        Bundle args = new Bundle();
        args.putSerializable("data", champion);
        f.setArguments(args);

        return f;
    }

    public ChampionStatsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the lore layout, so the view must contain champion_detail_lore_text.
        return inflater.inflate(R.layout.champion_detail_lore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView loreText = (TextView)view.findViewById(R.id.champion_detail_lore_text);

        Bundle arguments = getArguments();

        Champion data = null;
        if (arguments != null)
            data = (Champion)arguments.getSerializable("data");

        // stats stays null when the JSON does not parse. The error is logged and the text is left
        // as inflated.
        JSONObject stats = null;
        if (data != null) {
            try {
                stats = new JSONObject(data.json);
            } catch (JSONException e) {
                Logger.error("PerfectLolGuide", e);
            }
        }

        if (data != null && stats != null) {
            // A missing "lore" key throws and is caught below, which leaves the text unchanged.
            try {
                loreText.setText(Html.fromHtml(stats.getString("lore")));
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            }
        }

    }

}
