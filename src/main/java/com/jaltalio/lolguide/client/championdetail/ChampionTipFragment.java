/*
 * Shows the champion's ally and enemy tips and its recommended item sets, all read from the JSON
 * in the Champion passed as an argument. loadTips, called once from onViewCreated, fills both tip
 * panels and builds a spinner with one label per entry of "recommended", in array order, so a
 * spinner position is also an index into that array. The spinner's tag holds the panel that item
 * blocks go into. onItemSelected empties it and draws one block per entry of the chosen set's
 * "blocks", each a grid of items fetched through ItemDao, and onNothingSelected empties it.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.lolguide.client.widget.NonScrollableGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.GameItem;
import com.jaltalio.lolguide.client.sync.ItemDao;
import com.jaltalio.lolguide.client.adapter.RecommendItemAdapter;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

/**
 * Receives the spinner's selections itself; taps on items in the grids go to itemClickListener.
 */
public class ChampionTipFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Activity set in onViewCreated and used for inflation, string translation and adapters, so it
	 * is null until then.
	 */
	Context context = null;

	/**
	 * One listener shared by every item grid; each grid is also tagged with its set's map code.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ItemListClickListener(this);

	private ViewGroup allyTipPanel;
	private TextView allyTipText;
	private ViewGroup enemyTipPanel;
	private TextView enemyTipText;
	private Spinner recommendSpinner;
	/**
	 * Whole recommendation block, hidden when the champion has no recommended sets.
	 */
	private ViewGroup recommendBlockPanel;
	/**
	 * Receives the item blocks; stored as the spinner's tag, where both selection callbacks read
	 * it.
	 */
	private ViewGroup recommendItemPanel;

	/**
	 * Stores the champion under "data"; loadTips and onItemSelected both read that key back.
	 */
	public static ChampionTipFragment newInstance(Champion champion) {
		ChampionTipFragment f = new ChampionTipFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", champion);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.champion_detail_tip, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();
		allyTipPanel = (ViewGroup) view.findViewById(R.id.champion_detail_tip_ally_tip_panel);
		allyTipText = (TextView) view.findViewById(R.id.champion_detail_tip_ally_tip);
		enemyTipPanel = (ViewGroup) view.findViewById(R.id.champion_detail_tip_enemy_tip_panel);
		enemyTipText = (TextView) view.findViewById(R.id.champion_detail_tip_enemy_tip);
		recommendSpinner = (Spinner) view.findViewById(R.id.champion_detail_tip_recommend_item_spin);
		recommendBlockPanel = (ViewGroup) view.findViewById(R.id.champion_detail_tip_recommend_item);
		recommendItemPanel = (ViewGroup) view.findViewById(R.id.champion_detail_tip_recommend_item_panel);

		// Runs after every view field is found, since loadTips writes to all of them.
		loadTips();
	}

	/**
	 * Returns without touching the views when the argument is missing or its JSON does not parse.
	 * An exception inside the try stops the rest of the build and leaves tips already added in
	 * place.
	 */
	private void loadTips() {
		Bundle bundle = getArguments();

		Champion champion = null;
		if (bundle != null) {
			champion = (Champion) bundle.getSerializable("data");
		}

		JSONObject jo = null;
		if (champion != null) {
			try {
				jo = new JSONObject(champion.json);
			} catch (JSONException e) {
				Logger.error("PerfectLolGuide", e);
			}
		}

		if (champion == null || jo == null) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			Resources res = getResources();

			// Both panel headings are formatted with the champion's name.
			allyTipText.setText(res.getString(R.string.champion_detail_tip_ally_tip, champion.name));
			enemyTipText.setText(res.getString(R.string.champion_detail_tip_enemy_tip, champion.name));

			JSONArray allytips = jo.optJSONArray("allytips");
			// The null check sits in the loop condition, so a missing allytips array adds nothing.
			for (int i = 0; allytips != null && i < allytips.length(); i++) {
				View root = inflater.inflate(R.layout.champion_detail_tip_champion_tip_item, allyTipPanel, false);

				TextView tip = (TextView) root.findViewById(R.id.champion_detail_tip_champion_tip_item);
				// A tip layout without the text view is still added, just empty.
				if (tip != null) {
					tip.setText(allytips.optString(i));
				}

				allyTipPanel.addView(root);
			}

			JSONArray enemytips = jo.optJSONArray("enemytips");
			for (int i = 0; enemytips != null && i < enemytips.length(); i++) {
				View root = inflater.inflate(R.layout.champion_detail_tip_champion_tip_item, enemyTipPanel, false);

				TextView tip = (TextView) root.findViewById(R.id.champion_detail_tip_champion_tip_item);
				if (tip != null) {
					tip.setText(enemytips.optString(i));
				}

				enemyTipPanel.addView(root);
			}

			/**
			 * 推薦裝備
			 */
			JSONArray recommendArr = jo.optJSONArray("recommended");

			// Filled in the order of the recommended array, one label per element, so spinner
			// positions index that array in onItemSelected.
			ArrayList<String> spinnerArray = new ArrayList<String>();

			if (recommendArr != null) {
				for (int i = 0; i < recommendArr.length(); i++) {
					JSONObject o = recommendArr.getJSONObject(i);

					String mapCode = o.optString("map");
					// The map code "SR" is looked up as "11"; if the lookup finds no label, the
					// raw "map" value, "SR" itself, is shown instead.
					if (mapCode.equals("SR")) {
						mapCode = "11";
					}
					String mapName = StringArrayCache.translateString(context, R.array.map_code_arr, R.array.map_value_arr, mapCode);

					String modeCode = o.optString("mode");
					String modeName = StringArrayCache.translateString(context, R.array.game_mode_code_arr, R.array.game_mode_value_arr, modeCode);

					String recommendType = o.optString("type", "");
					String recommendTypeStr = null;
					// Any type containing "beginner" anywhere gets the suffix; other types get
					// none.
					if (recommendType.indexOf("beginner") >= 0) {
						recommendTypeStr = getResources().getString(R.string.beginner);
					}

					if (StringUtils.isBlank(mapName)) {
						mapName = o.optString("map");
					}
					if (StringUtils.isBlank(modeName)) {
						modeName = o.optString("mode");
					}

					// With mode label M and map label P this gives "M - P", plus the beginner
					// label in parentheses for a beginner set.
					String spinnerText = modeName + " - " + mapName;
					if (StringUtils.isNotBlank(recommendTypeStr)) {
						spinnerText += " (" + recommendTypeStr + ")";
					}

					spinnerArray.add(spinnerText);
				}
			}

			Logger.debug("PerfectLolGuide", "---------------------------");
			Logger.debug("PerfectLolGuide", "spinnerArray:" + spinnerArray.size());
			Logger.debug("PerfectLolGuide", "---------------------------");

			// With no sets the whole block is hidden and no listener is attached.
			if (spinnerArray.size() > 0) {

				recommendBlockPanel.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				recommendSpinner.setAdapter(adapter);
				// The item panel rides on the spinner's tag so the selection callbacks can find
				// it. A Spinner reports its initial selection to the listener, so the first set is
				// drawn without a tap.
				recommendSpinner.setTag(recommendItemPanel);
				recommendSpinner.setOnItemSelectedListener(this);

			} else {
				recommendBlockPanel.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The panel is cleared first so that switching sets replaces the blocks instead of
		// stacking them; the JSON is parsed again from the arguments on each selection.
		Object o = recommendSpinner.getTag();
		if (o != null && o instanceof ViewGroup) {
			ViewGroup root = (ViewGroup) o;
			root.removeAllViews();

			Bundle bundle = getArguments();

			Champion champion = null;
			if (bundle != null) {
				champion = (Champion) bundle.getSerializable("data");
			}

			JSONObject jo = null;
			if (champion != null) {
				try {
					jo = new JSONObject(champion.json);
				} catch (JSONException e) {
					Logger.error("PerfectLolGuide", e);
				}
			}

			if (champion == null || jo == null) {
				return;
			}

			try {
				// position is the spinner index, which matches this array because loadTips built
				// one label per element in order.
				JSONObject recommendObj = jo.optJSONArray("recommended").getJSONObject(position);
				JSONArray blocks = recommendObj.getJSONArray("blocks");

				// layout
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// temp
				ArrayList<String> idList = new ArrayList<>();
				// idList keeps item ids in JSON order, and countMap maps each id to its count;
				// both are reused and cleared per block. A repeated id appears twice in idList but
				// keeps only its last count.
				HashMap<String, Integer> countMap = new HashMap<>();
				HashMap<String, GameItem> itemMap = new HashMap<>();

				for (int i = 0; i < blocks.length(); i++) {
					JSONObject blockObj = blocks.getJSONObject(i);

					JSONArray items = blockObj.getJSONArray("items");

					idList.clear();
					countMap.clear();

					for (int itemIndex = 0; itemIndex < items.length(); itemIndex++) {
						JSONObject item = items.getJSONObject(itemIndex);

						idList.add(item.getString("id"));

						countMap.put(item.getString("id"), item.getInt("count"));
					}

					/*
					 * ----------------------------------- Create new Block
					 * ----------------------------------
					 */

					View blockView = inflater.inflate(R.layout.champion_detail_tip_recommend_item_block, root, false);

					/*
					 * ----------------------------------- set name
					 * ----------------------------------
					 */

					TextView nameText = (TextView) blockView.findViewById(R.id.champion_detail_tip_recommend_item_block_name_text);

					NonScrollableGridView itemGrid = (NonScrollableGridView) blockView.findViewById(R.id.champion_detail_tip_recommend_item_block_grid);

					// The block heading is the translated block type.
					nameText.setText(StringArrayCache.translateString(getActivity(), R.array.recommend_item_type_code_arr, R.array.recommend_item_type_value_arr,
							blockObj.getString("type")));

					/*
					 * ----------------------------------- set items
					 * ----------------------------------
					 */

					// out by id
					ArrayList<GameItem> itemList = ItemDao.getItemsByIds(getActivity(), idList);

					// itemMap is cleared per block, then filled from the DAO result so the list
					// can be rebuilt in idList order below.
					itemMap.clear();
					for (GameItem item : itemList) {
						itemMap.put(item.id, item);
					}

					// sort by idList
					itemList.clear();
					// Rebuilds the same list in JSON order, repeating any repeated id, so the
					// order of the DAO result does not matter.
					for (String itemId : idList) {
						itemList.add(itemMap.get(itemId));
					}

					// The adapter gets the reordered list and the counts keyed by id.
					RecommendItemAdapter itemAdapter = new RecommendItemAdapter(context, R.layout.champion_detail_tip_recommend_item_block_item, itemList,
							countMap);

					itemAdapter.setNotifyOnChange(true);

					itemGrid.setAdapter(itemAdapter);
					itemGrid.setOnItemClickListener(itemClickListener);
					// Each grid is tagged with the set's map code; getString throws if "map" is
					// missing, which ends the loop.
					itemGrid.setTag(recommendObj.getString("map"));

					// Blocks are appended in the order of "blocks"; an exception stops the later
					// blocks and keeps those already added.
					root.addView(blockView);
				}
			} catch (Exception e) {
				Logger.error("PerfectLolGuide", e);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Empties the item panel found through the spinner's tag, as onItemSelected does before
		// drawing.
		Object o = recommendSpinner.getTag();
		if (o != null && o instanceof ViewGroup) {
			ViewGroup root = (ViewGroup) o;

			root.removeAllViews();
		}
	}

}
