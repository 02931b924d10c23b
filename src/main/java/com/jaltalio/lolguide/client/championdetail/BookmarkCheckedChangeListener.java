/*
 * Turns a toggle of a bookmark button into an added or removed "Champion" bookmark, taking the
 * champion id from the button's tag and the context from the owning fragment.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.widget.CompoundButton;

import com.jaltalio.lolguide.client.sync.BookmarkDao;

class BookmarkCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ChampionBasicInfoFragment fragment;

    BookmarkCheckedChangeListener(ChampionBasicInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must hold a String, or this cast throws ClassCastException.
        final String id = (String)buttonView.getTag();
        if (isChecked) {
            BookmarkDao.addBookmark(fragment.context, "Champion", id);
        } else {
            BookmarkDao.removeBookmark(fragment.context, "Champion", id);
        }
    }

}
