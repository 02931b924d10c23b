package com.jaltalio.lolguide.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.sync.GameItem;

/**
 * Opens ItemDetailActivity for the tapped row, passing the GameItem's id and the currently
 * selected mapCode.
 */
class ItemOpenListener implements AdapterView.OnItemClickListener {

    final ItemListActivity activity;

    ItemOpenListener(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        GameItem item = (GameItem) parent.getItemAtPosition(position);
        // A position that yields no item starts nothing; the cast assumes the adapter holds
        // GameItem objects.
        if(item != null) {
            Intent intent = new Intent(activity.context, ItemDetailActivity.class);
            intent.putExtra("id", item.id);
            intent.putExtra("map", activity.mapCode);
            activity.startActivity(intent);
        }
    }
}
