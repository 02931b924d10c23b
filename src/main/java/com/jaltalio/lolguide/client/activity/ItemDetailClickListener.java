package com.jaltalio.lolguide.client.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens another ItemDetailActivity for an item whose id is carried as the clicked view's String
 * tag, passing the current mapCode along.
 */
class ItemDetailClickListener implements View.OnClickListener {

    final ItemDetailActivity activity;

    ItemDetailClickListener(ItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views whose tag is not a String, including a null tag, are ignored.
        if(tag instanceof String) {
            String id = (String) tag;
            Intent intent = new Intent(activity.context, ItemDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("map", activity.mapCode);
            activity.startActivity(intent);
        }
    }
}
