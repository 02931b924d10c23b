package com.jaltalio.lolguide.client.activity;

import android.widget.CompoundButton;

/**
 * Adds or removes the checkbox's String tag in tagFilters as it is checked or unchecked, then
 * reloads the items on every change.
 */
class TagCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ItemListActivity activity;

    TagCheckListener(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String tag = (String) buttonView.getTag();
        if(isChecked) activity.tagFilters.add(tag);
        else activity.tagFilters.remove(tag);
        activity.refreshItems();
    }
}
