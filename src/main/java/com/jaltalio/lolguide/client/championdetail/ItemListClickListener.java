/*
 * Opens ItemDetailActivity for the game item tapped in a list in ChampionTipFragment, passing the
 * item's id and the map string that the list view carries as its tag.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.activity.ItemDetailActivity;
import com.jaltalio.lolguide.client.sync.GameItem;

class ItemListClickListener implements AdapterView.OnItemClickListener {

    final ChampionTipFragment fragment;
    ItemListClickListener(ChampionTipFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        GameItem gameItem = (GameItem)parent.getItemAtPosition(position);
        // The list's tag must be a String or null, or this cast throws.
        String map = (String)parent.getTag();
        // A null item at the tapped position starts nothing.
        if (gameItem != null) {
            Intent intent = new Intent(fragment.context, ItemDetailActivity.class);
            intent.putExtra("id", gameItem.id);
            intent.putExtra("map", map);
            fragment.startActivity(intent);
        }
    }
}
