/*
 * Shows the summoner spells from SummonerSpellSync in a list. A receiver built with this activity
 * listens for the CHANGED_SUMMONER_SPELL and REFRESH broadcasts from onCreate until onDestroy.
 * reloadSpells reads the spells again and refills the same list the adapter was built with.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.adapter.SummonerSpellAdapter;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.sync.SummonerSpellSync;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class SummonerSpellListActivity extends ClearAllActivity {
    private Context context;

    private ListView listView = null;
    private ArrayList spells = null;
    private SummonerSpellAdapter adapter = null;

    private BroadcastReceiver changeReceiver = new SummonerSpellListReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 부모의 onCreate()를 호출한다.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.summoner_spell_list);

        context = this;

        TextView actionbarTitleText = (TextView) findViewById(R.id.actionbar_title_text);
        actionbarTitleText.setText(R.string.submenu_summoner_spell);

        // The adapter below keeps this list, so later reloads must change its contents instead of
        // assigning a new list.
        spells = SummonerSpellSync.listSummonerSpells(context);

        adapter = new SummonerSpellAdapter(context, R.layout.summoner_spell_list_item, spells);
        adapter.setNotifyOnChange(true);

        listView = (ListView) findViewById(R.id.summoner_spell_list_list);
        listView.setAdapter(adapter);

        registerChangeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterChangeReceiver();
    }

    private void registerChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_SUMMONER_SPELL");
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");

        registerReceiver(changeReceiver, intentFilter);
    }

    private void unregisterChangeReceiver() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the error is logged so
            // destruction still completes.
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    final void reloadSpells() {
        listView.setOnItemClickListener(null);

        ArrayList tempItems = SummonerSpellSync.listSummonerSpells(context);

        // The contents are replaced in place, and notifyDataSetChanged then redraws the rows from
        // the new data.
        spells.clear();
        spells.addAll(tempItems);

        adapter.notifyDataSetChanged();
    }
}
