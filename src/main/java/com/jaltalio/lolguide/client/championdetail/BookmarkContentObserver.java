package com.jaltalio.lolguide.client.championdetail;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.ArrayList;

import com.jaltalio.lolguide.client.sync.BookmarkDao;

/**
 * Runs when bookmarks change.
 */
class BookmarkContentObserver extends ContentObserver {

    BookmarkContentObserver(ChampionListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // bookmarkIds is the adapter's own list, so it is refilled in place and must be current before
        // reloadChampions redraws the grid.
        fragment.bookmarkIds.clear();
        ArrayList ids = BookmarkDao.getBookmarkIds(fragment.context, "Champion");
        fragment.bookmarkIds.addAll(ids);
        fragment.reloadChampions();
    }

    final ChampionListFragment fragment;
}
