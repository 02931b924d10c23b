package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps the views of one summoner spell row, found once at inflation and stored as its tag; owner
 * is the creating adapter.
 */
class SummonerSpellHolder {
    final SummonerSpellAdapter owner;
    public ImageView icon;
    public TextView name;
    public TextView description;
    public TextView level;
    public TextView range;
    public TextView modes;
    public ImageView lineTop;

    SummonerSpellHolder(SummonerSpellAdapter adapter) {
        this.owner = adapter;
    }

}
