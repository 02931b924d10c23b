/*
 * Shows a champion's lore. newInstance stores the Champion in the arguments under "data",
 * onCreateView inflates the lore layout, and onViewCreated parses the champion's json text and
 * puts its "lore" field, rendered as HTML, into the text view. Missing arguments, JSON that does
 * not parse or a missing "lore" key all leave the inflated text as it is, with parse and lookup
 * errors logged.
 */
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

public class ChampionLoreFragment extends BaseFragment {

    public static ChampionLoreFragment newInstance(Champion champion) {
        ChampionLoreFragment f = new ChampionLoreFragment();

        Bundle args = new Bundle();
        // The key "data" must match the one read back in onViewCreated, and the Champion must be
        // Serializable to be stored this way.
        args.putSerializable("data", champion);
        f.setArguments(args);

        return f;
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment, which then gets
     * its Champion back from the arguments.
     */
    public ChampionLoreFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        // json stays null when the JSON does not parse. The error is logged and the text is left
        // as inflated.
        JSONObject json = null;
        if (data != null) {
            try {
                json = new JSONObject(data.json);
            } catch (JSONException e) {
                Logger.error("PerfectLolGuide", e);
            }
        }

        if (data != null && json != null) {
            try {
                // getString throws JSONException when "lore" is absent, and that exception is
                // caught and logged below.
                loreText.setText(Html.fromHtml(json.getString("lore")));
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            }
        }

    }

}
