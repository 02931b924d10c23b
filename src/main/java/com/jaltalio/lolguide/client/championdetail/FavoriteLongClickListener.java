/*
 * Long-pressing a champion toggles its bookmark. The stored bookmark of type Champion and the
 * owner's in-memory bookmarkIds are changed together, then the grid reloads. Returning true
 * consumes the long press; a position with no entry returns false and changes nothing.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.sync.BookmarkDao;
import com.jaltalio.lolguide.client.sync.Champion;

class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChampionListFragment owner;

    FavoriteLongClickListener(ChampionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {

        Champion champion = this.owner.gridAdapter.getEntry(position);
        if (champion == null) {
            return false;
        }

        // 즐겨찾기에 있으면 삭제요청
        if (owner.bookmarkIds.contains(champion.championId)) {
            // Storage and bookmarkIds are updated in the same branch, which keeps the two in step
            // with each other.
            BookmarkDao.removeBookmark(owner.context, "Champion", champion.championId);
            owner.bookmarkIds.remove(champion.championId);
        // 없으면 추가한다.
        } else {
            BookmarkDao.addBookmark(owner.context, "Champion", champion.championId);
            owner.bookmarkIds.add(champion.championId);
        }

        this.owner.reloadChampions();
        return true;
    }
}
