package com.jaltalio.lolguide.client.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final ItemListActivity activity;

    SearchTextWatcher(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text becomes the search condition and the list reloads on every change.
        activity.searchText = s.toString();
        activity.refreshItems();
    }
}
