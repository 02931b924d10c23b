/*
 * Opens the detail screen of a tapped counter champion: both counter grids share this listener,
 * which reads the CounterItem at the tapped position and starts ChampionDetailActivity with its
 * counterId under "id", using the fragment's context. A null item does nothing.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.sync.CounterItem;

class CounterItemClickListener implements OnItemClickListener {

	final ChampionBasicInfoFragment fragment;

	CounterItemClickListener(ChampionBasicInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		CounterItem item = (CounterItem) adapterView.getItemAtPosition(position);
		if (item != null) {
			Intent intent = new Intent(this.fragment.context, ChampionDetailActivity.class);
			intent.putExtra("id", item.counterId);
			this.fragment.startActivity(intent);
		}
	}
}
