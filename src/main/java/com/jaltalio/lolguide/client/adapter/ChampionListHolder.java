package com.jaltalio.lolguide.client.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one champion cell's views, looked up once at inflation and kept as the row's tag so
 * reused rows skip findViewById; owner is the creating adapter.
 */
class ChampionListHolder {
    final ChampionListAdapter owner;
    public TextView name;
    public ImageView image;
    public ImageView freeIcon;
    public ImageView saleIcon;
    public ImageView saleAlarmIcon;
    public ImageView bookmarkIcon;
    public TextView priceIp;
    public TextView priceRp;

    ChampionListHolder(ChampionListAdapter adapter) {
        this.owner = adapter;
    }
}
