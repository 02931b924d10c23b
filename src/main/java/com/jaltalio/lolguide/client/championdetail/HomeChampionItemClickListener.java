/*
 * Handles taps in HomeFragment's two hot-champion grids by opening the champion detail screen for
 * the tapped entry's champion id, passed under the "id" extra. A null item at the tapped position
 * does nothing.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.query.HotChampion;

class HomeChampionItemClickListener implements AdapterView.OnItemClickListener {
	
	final HomeFragment fragment;
	
	HomeChampionItemClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int pos, final long id) {
		// The grid's adapter must hold HotChampion objects from the query package, or this cast
		// throws.
		HotChampion item = (HotChampion)parent.getItemAtPosition(pos);
		
		if (item != null) {
			Intent intent = new Intent(fragment.context, ChampionDetailActivity.class);
			intent.putExtra("id", item.championId);
			fragment.startActivity(intent);
		}
	}
	
}
