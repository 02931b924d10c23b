/*
 * Shows a menu of four tappable groups and opens a matching list screen for each. onCreateView
 * inflates the layout. onViewCreated then looks up the four groups and registers the fragment
 * itself as the one click listener for all of them. onClick tells the taps apart by view id and
 * starts the matching activity. The lookups run in onViewCreated because the views only exist once
 * inflation is done.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalio.lolguide.client.activity.ItemListActivity;
import com.jaltalio.lolguide.client.activity.MasteryListActivity;
import com.jaltalio.lolguide.client.activity.RuneListActivity;
import com.jaltalio.lolguide.client.activity.SummonerSpellListActivity;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client2.R;

public class GameInfoFragment extends BaseFragment implements View.OnClickListener {

	private ViewGroup itemButton;
	private ViewGroup runeButton;
	private ViewGroup masteryButton;
	private ViewGroup summonerSpellButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_info, container, false);
	}
	
	@Override
	public void onViewCreated(View mainView, Bundle savedInstanceState) {
		super.onViewCreated(mainView, savedInstanceState);
		
		// Each id must name a ViewGroup in the layout, or the cast throws ClassCastException. An
		// id missing from the layout gives null, and the setOnClickListener call below then throws
		// NullPointerException.
		itemButton = (ViewGroup)mainView.findViewById(R.id.game_info_item_btn);
		runeButton = (ViewGroup)mainView.findViewById(R.id.game_info_rune_btn);
		masteryButton = (ViewGroup)mainView.findViewById(R.id.game_info_mastery_btn);
		summonerSpellButton = (ViewGroup)mainView.findViewById(R.id.game_info_summoner_spell_btn);
		
		// One listener instance serves all four groups, so onClick cannot rely on which listener
		// fired, only on the view id.
		itemButton.setOnClickListener(this);
		runeButton.setOnClickListener(this);
		masteryButton.setOnClickListener(this);
		summonerSpellButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Ids without a case are ignored. A new button needs both a listener set in onViewCreated()
		// and a case here.
		switch (view.getId()) {
			case R.id.game_info_item_btn: {
				Intent intent = new Intent(getActivity(), ItemListActivity.class);
				startActivity(intent);
				break;
			} 
			case R.id.game_info_rune_btn: {
				Intent intent = new Intent(getActivity(), RuneListActivity.class);
				startActivity(intent);
				break;
			} 
			case R.id.game_info_mastery_btn: {
				Intent intent = new Intent(getActivity(), MasteryListActivity.class);
				startActivity(intent);
				break;
			} 
			case R.id.game_info_summoner_spell_btn: {
				Intent intent = new Intent(getActivity(), SummonerSpellListActivity.class);
				startActivity(intent);
				break;
			} 
		}
	}
	
}
