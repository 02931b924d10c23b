/*
 * Shows the basic-info tab for one champion. newInstance stores a Champion in the fragment
 * arguments, onCreateView inflates the layout, and onViewCreated looks up every view, wires the
 * two counter grids to adapters over two lists and then calls bindData. bindData parses the
 * champion's JSON string and fills the screen from it and from several local stores: sale and
 * free-rotation badges, bookmark state, prices, tags, guide, voice and statistics buttons, rating
 * bars, the stat table, extra image and video resources, and the counter grids. The listener
 * objects keep a back-reference to the fragment, and the listeners shown here read its context
 * field, which is set in onViewCreated.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.adapter.CounterAdapter;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.sync.BookmarkDao;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.ChampionGuide;
import com.jaltalio.lolguide.client.sync.ChampionGuideDao;
import com.jaltalio.lolguide.client.sync.ChampionStatisticsUrl;
import com.jaltalio.lolguide.client.sync.ChampionStatisticsUrlDao;
import com.jaltalio.lolguide.client.sync.ChampionVoiceDao;
import com.jaltalio.lolguide.client.sync.Counter;
import com.jaltalio.lolguide.client.sync.CounterItem;
import com.jaltalio.lolguide.client.sync.CounterSync;
import com.jaltalio.lolguide.client.sync.Resource;
import com.jaltalio.lolguide.client.sync.ResourceSync;
import com.jaltalio.lolguide.client.sync.RotationSync;
import com.jaltalio.lolguide.client.sync.SaleChampion;
import com.jaltalio.lolguide.client.sync.SaleSync;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.widget.BarGraphView;
import com.jaltalio.lolguide.client.widget.NonScrollableGridView;
import com.jaltalio.lolguide.client.widget.ResizableImageView;
import com.jaltalio.lolguide.client.widget.ResourceVideoPlayer;
import com.jaltalio.lolguide.client.widget.ResourceYouTubePlayer;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChampionBasicInfoFragment extends BaseFragment {

	/**
	 * Activity the fragment is attached to, set in onViewCreated and null before then;
	 * package-private because the listener classes in this package read it to build intents.
	 */
	Context context = null;

	// views
	private CheckBox bookmarkCheckBox = null;
	private ImageView imageView = null;
	private ImageView freeIcon = null;
	private ImageView saleIcon = null;

	private TextView nameView = null;
	private TextView titleView = null;
	private TextView tagView = null;
	private TextView priceRpOriginView = null;
	private TextView priceRpView = null;
	private TextView priceIpView = null;

	private ViewGroup additionalBtnGroup1 = null;
	private ViewGroup additionalBtnGroup2 = null;

	private BarGraphView attackDamageGraph = null;
	private BarGraphView armorGraph = null;
	private BarGraphView spellDamageGraph = null;
	private BarGraphView difficultyGraph = null;

	private TextView hpView = null;
	private TextView hpPerLevelView = null;
	private TextView hpRegenView = null;
	private TextView hpRegenPerLevelView = null;
	private TextView mpView = null;
	private TextView mpPerLevelView = null;
	private TextView mpRegenView = null;
	private TextView mpRegenPerLevelView = null;
	private TextView attackDamageView = null;
	private TextView attackDamagePerLevelView = null;
	private TextView armorView = null;
	private TextView armorPerLevelView = null;
	private TextView attackSpeedView = null;
	private TextView attackSpeedPerLevelView = null;
	private TextView spellBlockView = null;
	private TextView spellBlockPerLevelView = null;
	private TextView moveSpeedView = null;
	private TextView attackRangeView = null;
	private TableRow mpRow = null;
	private TableRow mpLineRow = null;
	private TableRow mpRegenRow = null;
	private TableRow mpRegenLineRow = null;

	private ViewGroup counterGroup = null;
	private ViewGroup counterWeakGroup = null;
	private ViewGroup counterStrongGroup = null;
	private TextView weakTitleView = null;
	private TextView strongTitleView = null;
	private NonScrollableGridView weakGrid = null;
	private NonScrollableGridView strongGrid = null;
	private CounterAdapter weakAdapter = null;
	private CounterAdapter strongAdapter = null;
	private Button weakMoreButton = null;
	private Button strongMoreButton = null;

	/**
	 * Backing lists shared with weakAdapter and strongAdapter; bindData fills them in place and
	 * notifies the adapters, so they must stay the same list objects once the adapters are built.
	 */
	private ArrayList<CounterItem> weakList = null;
	private ArrayList<CounterItem> strongList = null;

	private ViewGroup resourcesGroup = null;

	/**
	 * Each listener keeps this fragment so it can reach context and startActivity; they are
	 * created with the fragment, before any view exists, and attached in onViewCreated or
	 * bindData.
	 */
	private OnClickListener imageClickListener = new ImageClickListener(this);
	private OnClickListener buttonClickListener = new BasicInfoLinkClickListener(this);
	private OnItemClickListener counterClickListener = new CounterItemClickListener(this);
	private OnClickListener playerClickListener = new VoiceButtonClickListener(this);

	/**
	 * Attached to the bookmark box only after bindData has restored its checked state.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new BookmarkCheckedChangeListener(this);

	/**
	 * Puts the champion into the arguments under "data", the key bindData reads back; arguments
	 * are kept when the fragment is re-created, so the champion need not be passed again.
	 */
	public static ChampionBasicInfoFragment newInstance(Champion data) {
		ChampionBasicInfoFragment f = new ChampionBasicInfoFragment();
		Bundle b = new Bundle();
		b.putSerializable("data", data);
		f.setArguments(b);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.champion_detail_basic_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be set before the adapters and bindData, which both use it.
		this.context = getActivity();

		// Created before the adapters below, which are built around these same list objects.
		this.weakList = new ArrayList<CounterItem>();
		this.strongList = new ArrayList<CounterItem>();

		bookmarkCheckBox = (CheckBox) view.findViewById(R.id.champion_detail_basic_info_bookmark);

		imageView = (ImageView) view.findViewById(R.id.champion_detail_basic_info_image);
		freeIcon = (ImageView) view.findViewById(R.id.champion_detail_basic_info_free_icon);
		saleIcon = (ImageView) view.findViewById(R.id.champion_detail_basic_info_sale_icon);

		nameView = (TextView) view.findViewById(R.id.champion_detail_basic_info_name);
		titleView = (TextView) view.findViewById(R.id.champion_detail_basic_info_title);
		tagView = (TextView) view.findViewById(R.id.champion_detail_basic_info_tag);
		priceRpOriginView = (TextView) view.findViewById(R.id.champion_detail_basic_info_price_rp_origin);
		priceRpView = (TextView) view.findViewById(R.id.champion_detail_basic_info_price_rp);
		priceIpView = (TextView) view.findViewById(R.id.champion_detail_basic_info_price_ip);

		additionalBtnGroup1 = (ViewGroup) view.findViewById(R.id.champion_detail_basic_info_additional_btn_group_1);
		additionalBtnGroup2 = (ViewGroup) view.findViewById(R.id.champion_detail_basic_info_additional_btn_group_2);

		attackDamageGraph = (BarGraphView) view.findViewById(R.id.champion_detail_basic_info_graph_attack_damage);
		armorGraph = (BarGraphView) view.findViewById(R.id.champion_detail_basic_info_graph_armor);
		spellDamageGraph = (BarGraphView) view.findViewById(R.id.champion_detail_basic_info_graph_spell_damage);
		difficultyGraph = (BarGraphView) view.findViewById(R.id.champion_detail_basic_info_graph_difficulty);

		hpView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_hp);
		hpPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_hp_per_level);
		hpRegenView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_hp_regen);
		hpRegenPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_hp_regen_per_level);
		mpView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_mp);
		mpPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_mp_per_level);
		mpRegenView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_mp_regen);
		mpRegenPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_mp_regen_per_level);
		attackDamageView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_attack_damage);
		attackDamagePerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_attack_damage_per_level);
		armorView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_armor);
		armorPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_armor_per_level);
		attackSpeedView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_attack_speed);
		attackSpeedPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_attack_speed_per_level);
		spellBlockView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_spell_block);
		spellBlockPerLevelView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_spell_block_per_level);
		moveSpeedView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_move_speed);
		attackRangeView = (TextView) view.findViewById(R.id.champion_detail_basic_info_stats_attack_range);
		mpRow = (TableRow) view.findViewById(R.id.champion_detail_basic_info_stats_row_mp);
		mpLineRow = (TableRow) view.findViewById(R.id.champion_detail_basic_info_stats_row_mp_line);
		mpRegenRow = (TableRow) view.findViewById(R.id.champion_detail_basic_info_stats_row_mp_regen);
		mpRegenLineRow = (TableRow) view.findViewById(R.id.champion_detail_basic_info_stats_row_mp_regen_line);

		counterGroup = (ViewGroup) view.findViewById(R.id.champion_detail_basic_info_counter_group);
		counterWeakGroup = (ViewGroup) view.findViewById(R.id.champion_detail_basic_info_counter_weak_group);
		weakMoreButton = (Button) view.findViewById(R.id.champion_detail_basic_info_counter_weak_more_btn);
		weakTitleView = (TextView) view.findViewById(R.id.champion_detail_counter_title_weak);
		strongTitleView = (TextView) view.findViewById(R.id.champion_detail_counter_title_strong);
		weakGrid = (NonScrollableGridView) view.findViewById(R.id.champion_detail_basic_info_counter_weak_grid);
		counterStrongGroup = (ViewGroup) view.findViewById(R.id.champion_detail_basic_info_counter_strong_group);
		strongMoreButton = (Button) view.findViewById(R.id.champion_detail_basic_info_counter_strong_more_btn);
		strongGrid = (NonScrollableGridView) view.findViewById(R.id.champion_detail_basic_info_counter_strong_grid);

		resourcesGroup = (ViewGroup) view.findViewById(R.id.champion_detail_basic_info_resources);

		this.weakAdapter = new CounterAdapter(this.context, R.layout.counter_item, this.weakList);
		this.strongAdapter = new CounterAdapter(this.context, R.layout.counter_item, strongList);
		this.weakGrid.setAdapter(weakAdapter);
		this.strongGrid.setAdapter(strongAdapter);

		// Both grids share one listener; it reads the tapped CounterItem from whichever grid
		// fired.
		this.weakGrid.setOnItemClickListener(this.counterClickListener);
		this.strongGrid.setOnItemClickListener(this.counterClickListener);

		// Runs last, once every view field above has been assigned.
		this.bindData();
	}

	/**
	 * Returns without touching any view if there are no arguments, no champion or its json string
	 * does not parse. All later work sits in one try block, so any exception, such as a missing
	 * "info" or "stats" object, is logged and stops binding at that point, leaving the views set
	 * so far in place.
	 */
	private void bindData() {
		Bundle b = this.getArguments();

		Champion data = null;
		if (b != null) {
			data = (Champion) b.getSerializable("data");
		}

		JSONObject json = null;
		if (data != null) {
			try {
				json = new JSONObject(data.json);
			} catch (JSONException e) {
				Logger.error("PerfectLolGuide", e);
			}
		}

		if (data == null || json == null) {
			return;
		}

		// One AQuery instance serves every URL-based image load in this method.
		AQuery imageLoader = new AQuery(context);
		Resources res = this.getResources();

		try {
			int screenWidth = AppHelper.getScreenWidth(context);

			// 할인
			SaleChampion sale = SaleSync.findSaleChampion(context, data.championId);

			// 이미지
			Resource image = ResourceSync.queryChampionSkinImage(context, data.championId);
			// A local filename takes precedence and is loaded through ResourceDownloader; only
			// when it is blank is the remote url fetched, scaled to the screen width. With both
			// blank the image view is left as inflated.
			if (StringUtils.isNotBlank(image.filename)) {
				ResourceDownloader.loadImageInto(this.context, imageLoader, imageView, 8, image.filename, screenWidth);
			} else if (StringUtils.isNotBlank(image.url)) {
				imageLoader.id(imageView).image(image.url, true, true, screenWidth, 0, null, -2);
			}

			// 할인 아이콘
			if (sale == null) {
				// A sale entry for this champion id shows the badge and also switches the RP price
				// below to the sale price.
				saleIcon.setVisibility(View.GONE);
			} else {
				saleIcon.setVisibility(View.VISIBLE);
			}

			// 무료회전 아이콘
			if (RotationSync.hasRotation(context, data.championId)) {
				// Shown whenever RotationSync reports a rotation entry for this champion id.
				freeIcon.setVisibility(View.VISIBLE);
			} else {
				freeIcon.setVisibility(View.GONE);
			}

			// 즐겨찾기
			bookmarkCheckBox.setChecked(BookmarkDao.isBookmarked(this.context, "Champion", data.championId));
			// The champion id goes in the tag, and the listener is attached only after setChecked,
			// so restoring the stored bookmark state does not itself fire a bookmark change.
			bookmarkCheckBox.setTag(data.championId);
			bookmarkCheckBox.setOnCheckedChangeListener(checkedChangeListener);

			// 이름
			nameView.setText(data.name);
			// optString yields an empty string when the JSON has no title.
			titleView.setText(json.optString("title"));

			// IP 가격
			priceIpView.setText(res.getString(R.string.format_price, data.priceIp));
			// RP 가격
			if (sale == null) {
				// Without a sale only the regular RP price shows and the original-price view is
				// hidden.
				priceRpView.setText(res.getString(R.string.format_price, data.priceRp));
				priceRpOriginView.setVisibility(View.GONE);
			} else {
				// With a sale, e.g. regular 975 and sale 487, priceRpView shows 487 and
				// priceRpOriginView shows 975.
				priceRpView.setText(res.getString(R.string.format_price, sale.priceRp));
				priceRpOriginView.setText(res.getString(R.string.format_price, data.priceRp));
				// OR-ing in the strike-through flag keeps the view's other paint flags.
				priceRpOriginView.setPaintFlags(priceRpOriginView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// 포지션
			StringBuffer tagBuffer = new StringBuffer();
			// Localized tags are joined with a comma and space, e.g. ["Fighter", "Tank"] becomes
			// "Fighter, Tank"; an empty array leaves the text empty.
			String[] champTags = Champion.localizeTags(context, data.tags);
			for (int i = 0; i < champTags.length; i++) {
				if (i > 0) {
					tagBuffer.append(", ");
				}

				tagBuffer.append(champTags[i]);
			}

			tagView.setText(tagBuffer.toString());

			// 추가 버튼
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each guide becomes one inflated button whose tag is its url, handled by the link
			// listener. Titles containing the Korean or English word for voice go to the second
			// row and all others to the first. The first row is made visible only when there is a
			// guide or a statistics link.
			ArrayList<ChampionGuide> guides = ChampionGuideDao.queryChampionGuides(context, data.championId);
			if (guides != null && guides.size() > 0) {
				additionalBtnGroup1.setVisibility(View.VISIBLE);

				for (ChampionGuide item : guides) {
					ViewGroup group = additionalBtnGroup1;

					if (StringUtils.isNotBlank(item.title)) {
						if (item.title.contains("음성") || item.title.contains("Voice")) {
							group = additionalBtnGroup2;
						}
					}

					// Inflated with attachToRoot false so the group's layout params apply, then
					// added to the group explicitly below.
					View layout = inflater.inflate(R.layout.champion_detail_basic_info_additional_btn, group, false);

					TextView button = (TextView) layout.findViewById(R.id.champion_detail_basic_info_additional_btn);
					button.setText(item.title);
					button.setTag(item.url);
					button.setOnClickListener(this.buttonClickListener);

					group.addView(layout);
				}
			}

			// The voice dialog of the champion (blank skin id) goes with the voice guides.
			if (ChampionVoiceDao.queryChampionVoices(context, data.championId, "").size() > 0) {
				View layout = inflater.inflate(R.layout.champion_detail_basic_info_additional_btn, additionalBtnGroup2, false);
				TextView button = (TextView) layout.findViewById(R.id.champion_detail_basic_info_additional_btn);
				button.setText(res.getString(R.string.champion_detail_voice_base, data.name));
				// The empty tag matches the blank skin id used in the query above.
				button.setTag("");
				button.setOnClickListener(this.playerClickListener);
				additionalBtnGroup2.addView(layout);
			}

			// A statistics link, when present, is appended to the first row after the guides and
			// uses the same link listener.
			ChampionStatisticsUrl statisticsUrl = ChampionStatisticsUrlDao.queryChampionStatisticsUrl(context, data.championId);
			if (statisticsUrl != null) {
				additionalBtnGroup1.setVisibility(View.VISIBLE);

				View layout = inflater.inflate(R.layout.champion_detail_basic_info_additional_btn, additionalBtnGroup1, false);
				TextView button = (TextView) layout.findViewById(R.id.champion_detail_basic_info_additional_btn);
				button.setText(R.string.champion_detail_statistics_url);
				button.setTag(statisticsUrl.url);
				button.setOnClickListener(this.buttonClickListener);
				additionalBtnGroup1.addView(layout);
			}

			// 그래프
			JSONObject infoJson = json.getJSONObject("info");
			// Each rating is divided by 10 and scaled to a percent: attack 7 gives 7 / 10 * 100 =
			// 70, and 6.5 gives 65. getDouble throws on a missing key, which ends binding in the
			// catch below.
			attackDamageGraph.setPercent(Math.round((infoJson.getDouble("attack") / 10 * 100)));
			armorGraph.setPercent(Math.round((infoJson.getDouble("defense") / 10 * 100)));
			spellDamageGraph.setPercent(Math.round((infoJson.getDouble("magic") / 10 * 100)));
			difficultyGraph.setPercent(Math.round((infoJson.getDouble("difficulty") / 10 * 100)));

			// 종합 수치
			JSONObject statsJson = json.getJSONObject("stats");
			// Decides below whether the mana rows are shown.
			String partype = json.optString("partype");

			// 공격 속도는 리소스의 기본값과 attackspeedoffset으로 계산한다.
			TypedValue floatValue = new TypedValue();
			// The base attack speed is read as a float from a dimension resource; resolveRefs true
			// follows any reference to reach the value.
			getResources().getValue(R.dimen.champion_basic_stat_attack_speed, floatValue, true);
			float baseAttackSpeed = floatValue.getFloat();

			hpView.setText(statsJson.optString("hp"));
			hpPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("hpperlevel")));
			hpRegenView.setText(statsJson.optString("hpregen"));
			hpRegenPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("hpregenperlevel")));

			// Only the "Mana" type fills the four mana views; any other value, including a missing
			// partype, hides the mana value rows and their divider rows.
			if ("Mana".equals(partype)) {
				mpView.setText(statsJson.optString("mp"));
				mpPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("mpperlevel")));
				mpRegenView.setText(statsJson.optString("mpregen"));
				mpRegenPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("mpregenperlevel")));
			} else {
				mpRow.setVisibility(View.GONE);
				mpLineRow.setVisibility(View.GONE);
				mpRegenRow.setVisibility(View.GONE);
				mpRegenLineRow.setVisibility(View.GONE);
			}

			attackDamageView.setText(statsJson.optString("attackdamage"));
			attackDamagePerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("attackdamageperlevel")));
			armorView.setText(statsJson.optString("armor"));
			armorPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("armorperlevel")));
			// Attack speed is base / (1 + offset) to three decimals: a base of 0.625 with offset
			// -0.1 gives 0.625 / 0.9 = 0.694. optDouble returns NaN for a missing offset, so the
			// text then reads NaN. String.format uses the default locale, so the decimal separator
			// can be a comma.
			attackSpeedView.setText(String.format("%.3f", baseAttackSpeed / (1 + statsJson.optDouble("attackspeedoffset"))));
			// The percent sign is appended to the raw value before formatting, so "3" becomes "3%"
			// inside the per-level format.
			attackSpeedPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("attackspeedperlevel") + "%"));
			spellBlockView.setText(statsJson.optString("spellblock"));
			spellBlockPerLevelView.setText(res.getString(R.string.format_per_level, statsJson.optString("spellblockperlevel")));
			moveSpeedView.setText(statsJson.optString("movespeed"));
			attackRangeView.setText(statsJson.optString("attackrange"));

			// 리소스
			ArrayList<Resource> resources = ResourceSync.queryResources(context, "Champion_Basic", data.championId);
			for (Resource item : resources) {
				if ("Image".equals(item.type)) {
					ResizableImageView imageItemView = new ResizableImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.resources_gap), 0, 0);
					imageItemView.setLayoutParams(params);

					// The Resource is kept as the tag so ImageClickListener can open it full
					// screen.
					imageItemView.setTag(item);
					imageItemView.setOnClickListener(this.imageClickListener);
					// The view is added before its image starts loading, and again the local
					// filename wins over the url.
					resourcesGroup.addView(imageItemView);

					if (StringUtils.isNotBlank(item.filename)) {
						ResourceDownloader.loadImageInto(context, imageLoader, imageItemView, 9, item.filename, screenWidth);
					} else if (StringUtils.isNotBlank(item.url)) {
						imageLoader.id(imageItemView).image(item.url, true, true, screenWidth, 0, null, -2);
					}
				} else if ("YouTube".equals(item.type)) {
					ResourceYouTubePlayer player = new ResourceYouTubePlayer(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.resources_gap), 0, 0);
					player.setLayoutParams(params);

					resourcesGroup.addView(player);
					// For YouTube entries the filename field is what is passed as the video
					// reference.
					player.setVideo(item.filename);
				} else if ("Video".equals(item.type)) {
					ResourceVideoPlayer player = new ResourceVideoPlayer(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.resources_gap), 0, 0);
					player.setLayoutParams(params);

					resourcesGroup.addView(player);

					// Thumbnail and video source each prefer the local filename, turned into a URL
					// through ResourceDownloader.buildUrl for the video, and fall back to the
					// remote url; with both blank nothing is set.
					if (StringUtils.isNotBlank(item.thumbFilename)) {
						ResourceDownloader.loadImageInto(context, imageLoader, player.getThumbnailView(), 9, item.thumbFilename, screenWidth);
					} else if (StringUtils.isNotBlank(item.thumbUrl)) {
						player.loadThumbnail(imageLoader, item.thumbUrl, screenWidth);
					}

					if (StringUtils.isNotBlank(item.filename)) {
						player.setVideoUrl(ResourceDownloader.buildUrl(9, item.filename));
					} else if (StringUtils.isNotBlank(item.url)) {
						player.setVideoUrl(item.url);
					}
				}
			}

			// Hides the section when the group ends up with no children at all.
			if (resourcesGroup.getChildCount() == 0) {
				resourcesGroup.setVisibility(View.GONE);
			}

			// counter, countered
			weakTitleView.setText(res.getString(R.string.champion_detail_counter_weak, data.name));
			strongTitleView.setText(res.getString(R.string.champion_detail_counter_strong, data.name));

			// The loaded counter items fill the two lists the adapters display, and
			// notifyDataSetChanged makes the grids redraw from them.
			Counter counter = CounterSync.loadCounter(context, data.championId);

			weakList.clear();
			weakList.addAll(counter.weakItems);
			strongList.addAll(counter.strongItems);

			weakAdapter.notifyDataSetChanged();
			strongAdapter.notifyDataSetChanged();

			// Both more buttons open the same counter url through the link listener.
			weakMoreButton.setTag(counter.url);
			strongMoreButton.setTag(counter.url);
			weakMoreButton.setOnClickListener(this.buttonClickListener);
			strongMoreButton.setOnClickListener(this.buttonClickListener);

			// Each side is hidden when its list is empty; the whole counter section is hidden only
			// when both are.
			if (weakList.size() == 0) {
				counterWeakGroup.setVisibility(View.GONE);
			} else {
				counterWeakGroup.setVisibility(View.VISIBLE);
			}

			if (strongList.size() == 0) {
				counterStrongGroup.setVisibility(View.GONE);
			} else {
				counterStrongGroup.setVisibility(View.VISIBLE);
			}

			if (weakList.size() == 0 && strongList.size() == 0) {
				counterGroup.setVisibility(View.GONE);
			} else {
				counterGroup.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}
}
