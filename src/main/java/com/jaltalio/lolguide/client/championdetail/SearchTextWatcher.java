package com.jaltalio.lolguide.client.championdetail;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Name search of the champion list and of the skin list. Exactly one of the two owners is set,
 * by the constructor used.
 */
class SearchTextWatcher implements TextWatcher {
    final ChampionListFragment championOwner;
    final ChampionSkinListFragment skinOwner;

    SearchTextWatcher(ChampionListFragment fragment) {
        this.championOwner = fragment;
        this.skinOwner = null;
    }

    SearchTextWatcher(ChampionSkinListFragment fragment) {
        this.championOwner = null;
        this.skinOwner = fragment;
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
        if (this.championOwner != null) {
            this.championOwner.searchCondition = s.toString();
            this.championOwner.reloadChampions();
        } else {
            this.skinOwner.searchCondition = s.toString();
            this.skinOwner.reloadItems();
        }
    }
}
