/*
 * Builds the champion's spell list from the JSON stored in the Champion passed as an argument: one
 * row for the passive, then one row per entry of the "spells" array, each appended to the spell
 * group in that order. Each row's text comes from that JSON, and spell cost, description and
 * tooltip go through formatSpellText to fill their {{ ... }} placeholders. Videos for the passive
 * and each spell are queried from ResourceSync and added as buttons whose tags carry the video
 * type and target. onClick reads those tags to open the video. The list is built once, from
 * onViewCreated.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.Resource;
import com.jaltalio.lolguide.client.sync.ResourceSync;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

/**
 * Receives clicks from the video buttons it creates itself, registering itself on each one.
 */
public class ChampionSpellFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Activity set in onViewCreated; loadSpells, formatSpellText and onClick all read it, so none
	 * of them may run before that.
	 */
	private Context context = null;

	/**
	 * Parent that receives the finished rows; set in onViewCreated before loadSpells runs.
	 */
	private ViewGroup spellGroup = null;

	/**
	 * Stores the champion under the key "data", which loadSpells reads back, so the two keys must
	 * stay in step.
	 */
	public static ChampionSpellFragment newInstance(Champion champion) {
		ChampionSpellFragment f = new ChampionSpellFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", champion);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.champion_detail_spell, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();
		spellGroup = (ViewGroup) view.findViewById(R.id.champion_detail_spell_group);

		// Runs only after both fields are set, since it adds rows to spellGroup and passes context
		// to every helper.
		loadSpells();
	}

	/**
	 * Parses champion.json once; if the argument is absent or the JSON does not parse, nothing is
	 * shown. Any exception inside the try ends the build at that point and leaves rows already
	 * added on screen, so one malformed spell stops every later spell too.
	 */
	private void loadSpells() {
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

		AQuery iloader = new AQuery(context);

		Resources res = getResources();
		// One pixel size shared by the passive icon and every spell icon.
		int spellsize = res.getDimensionPixelSize(R.dimen.champion_detail_spell_image);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			JSONObject passive = jo.getJSONObject("passive");
			JSONArray spellArr = jo.getJSONArray("spells");

			// The passive gets its own row, built and added before any spell row, so it is listed
			// first.
			SpellItemHolder holder = createSpellItem(inflater);

			/**
			 * set passive
			 */
			JSONObject image = passive.getJSONObject("image");
			// The passive passes 2 here and spell icons pass 3 below as the number before the file
			// name; each path keeps its own value.
			ResourceDownloader.loadImageInto(context, iloader, holder.image, 2, image.getString("full"), spellsize);

			holder.nameText.setText(passive.getString("name"));

			// The description may contain HTML markup, so it is rendered through Html.fromHtml
			// rather than set as plain text.
			holder.descText.setText(android.text.Html.fromHtml(passive.getString("description")));

			// optString yields an empty string when cooldownBurn is absent, so the blank check
			// hides the line instead of showing an empty label.
			String cooldown = passive.optString("cooldownBurn");
			if (StringUtils.isNotBlank(cooldown)) {
				holder.cooldownText.setText(getResources().getString(R.string.format_spell_cooldown, cooldown));
				holder.cooldownText.setVisibility(View.VISIBLE);
			} else {
				holder.cooldownText.setText(null);
				holder.cooldownText.setVisibility(View.GONE);
			}

			holder.cooldownText.setText(getResources().getString(R.string.format_spell_cooldown, passive.optString("cooldownBurn")));

			// Cost, range and tooltip are hidden for the passive row.
			holder.costText.setVisibility(View.GONE);

			holder.rangeText.setVisibility(View.GONE);

			holder.tooltipText.setVisibility(View.GONE);

			// 查詢被動影片
			final String ckey = champion.championId;
			// Passive resources are looked up by the champion id under this category.
			final String category = "Champion_Passive";
			ArrayList<Resource> rList = ResourceSync.queryResources(context, category, ckey);
			for (Resource r : rList) {
				// Only YouTube and Video resources become buttons; every other resource type is
				// skipped.
				if ("YouTube".equals(r.type) || "Video".equals(r.type)) {
					VideoItemHolder videoHolder = createVideoItem(inflater);

					// set data
					videoHolder.button.setTag(R.id.champion_spell_type, r.type);

					// A Video stores a full URL built from its file name, while YouTube keeps the
					// raw filename; onClick hands each to the matching opener, so the tag value
					// must match its type.
					if ("Video".equals(r.type)) {
						String url = ResourceDownloader.buildUrl(10, r.filename);
						videoHolder.button.setTag(R.id.champion_spell_filename, url);
					} else {
						videoHolder.button.setTag(R.id.champion_spell_filename, r.filename);
					}

					// Clicks route back to onClick, which tells buttons apart only by the tags set
					// above.
					videoHolder.button.setOnClickListener(this);

					// add button
					holder.videoGroup.addView(videoHolder.root);
				}
			}

			spellGroup.addView(holder.root);

			/**
			 * set spells
			 */
			for (int i = 0; i < spellArr.length(); i++) {
				// Spell rows follow the array order; the holder variable is reused for each new
				// row.
				JSONObject spell = spellArr.getJSONObject(i);

				holder = createSpellItem(inflater);

				image = spell.getJSONObject("image");

				ResourceDownloader.loadImageInto(context, iloader, holder.image, 3, image.getString("full"), spellsize);

				holder.nameText.setText(spell.getString("name"));

				// The "resource" field holds the cost template; formatSpellText turns its {{ cost
				// }} into costBurn and its effect or var placeholders into values.
				holder.costText.setText(getResources().getString(R.string.format_spell_cost, formatSpellText(spell, "resource")));

				String spellCooldown = spell.optString("cooldownBurn");
				if (StringUtils.isNotBlank(spellCooldown)) {
					holder.cooldownText.setText(getResources().getString(R.string.format_spell_cooldown, spellCooldown));
					holder.cooldownText.setVisibility(View.VISIBLE);
				} else {
					holder.cooldownText.setText(null);
					holder.cooldownText.setVisibility(View.GONE);
				}

				// getString throws if rangeBurn is missing, which ends the whole build in the
				// catch below. The literal "self" is replaced by the localized self string; any
				// other value is shown as is.
				String range = spell.getString("rangeBurn");
				if ("self".equals(range)) {
					range = getResources().getString(R.string.self);
				} else {
					range = spell.getString("rangeBurn");
				}

				holder.rangeText.setText(getResources().getString(R.string.format_spell_attack_range, range));

				// Description and tooltip share formatSpellText's placeholder filling and may
				// contain HTML.
				holder.descText.setText(android.text.Html.fromHtml(formatSpellText(spell, "description")));

				holder.tooltipText.setText(android.text.Html.fromHtml(formatSpellText(spell, "tooltip")));

				// 查詢技能影片
				final String spellKey = spell.getString("key");
				final String spellCategory = "Champion_Skill";
				// Spell videos are matched by the spell's key under "Champion_Skill", while the
				// passive uses the champion id.
				rList = ResourceSync.queryResources(context, spellCategory, spellKey);
				for (Resource r : rList) {
					if ("YouTube".equals(r.type) || "Video".equals(r.type)) {
						VideoItemHolder videoHolder = createVideoItem(inflater);

						// set data
						videoHolder.button.setTag(R.id.champion_spell_type, r.type);

						if ("Video".equals(r.type)) {
							// Skill videos pass 11 to buildUrl, where passive videos pass 10.
							String url = ResourceDownloader.buildUrl(11, r.filename);
							videoHolder.button.setTag(R.id.champion_spell_filename, url);
						} else {
							videoHolder.button.setTag(R.id.champion_spell_filename, r.filename);
						}

						videoHolder.button.setOnClickListener(this);

						// add button
						holder.videoGroup.addView(videoHolder.root);
					}
				}

				spellGroup.addView(holder.root);
			}
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}

	/**
	 * Inflates one detached row and caches its child views; the caller fills it and adds root to
	 * spellGroup.
	 */
	private SpellItemHolder createSpellItem(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.champion_detail_spell_item, null, false);

		SpellItemHolder holder = new SpellItemHolder();
		holder.root = root;
		holder.videoGroup = (ViewGroup) root.findViewById(R.id.champion_detail_spell_item_img_panel);
		holder.image = (ImageView) root.findViewById(R.id.champion_detail_spell_item_img);
		holder.nameText = (TextView) root.findViewById(R.id.champion_detail_spell_item_name_text);
		holder.costText = (TextView) root.findViewById(R.id.champion_detail_spell_item_cost_text);
		holder.cooldownText = (TextView) root.findViewById(R.id.champion_detail_spell_item_cooldown_text);
		holder.rangeText = (TextView) root.findViewById(R.id.champion_detail_spell_item_attack_range_text);
		holder.descText = (TextView) root.findViewById(R.id.champion_detail_spell_item_desc_text);
		holder.tooltipText = (TextView) root.findViewById(R.id.champion_detail_spell_item_tooltip_text);

		return holder;
	}

	/**
	 * Inflates one detached video button row; the caller adds root to its row's videoGroup.
	 */
	private VideoItemHolder createVideoItem(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.champion_detail_spell_item_video, null, false);

		VideoItemHolder holder = new VideoItemHolder();
		holder.root = root;
		holder.button = (ImageButton) root.findViewById(R.id.champion_detail_spell_item_video_btn);

		return holder;
	}

	/**
	 * Replaces the {{ key }} placeholders of the given text field with effect,
	 * var and cost values of the spell.
	 */
	private String formatSpellText(JSONObject jo, String key) throws JSONException {
		// A missing field gives an empty string, which has no placeholders and comes back
		// unchanged.
		String text = jo.optString(key, "");

		/*
		 * if vars exists, replace {{ ... }} with data
		 */

		Pattern placeholderPattern = Pattern.compile("\\{\\{\\s*(\\w+)\\s*\\}\\}");
		// Group 1 of the placeholder pattern is the bare word between the braces, spaces ignored,
		// so "{{ e1 }}" gives "e1". The name pattern's find reads the first lowercase letter
		// followed by one digit: "e1" yields "e" and 1, and "f10" yields "f" and 1.
		Pattern varNamePattern = Pattern.compile("([a-z])(\\d)");

		Matcher m = placeholderPattern.matcher(text);

		// 將數字轉成百分比格式
		NumberFormat percentage = NumberFormat.getPercentInstance(Locale.getDefault());
		percentage.setMinimumFractionDigits(0);
		// Percentages show zero or one decimal place, so in an English locale 0.6 becomes 60% and
		// 0.125 becomes 12.5%.
		percentage.setMaximumFractionDigits(1);

		// StringBuffer is the type Matcher.appendReplacement takes here.
		StringBuffer sb = new StringBuffer();

		// A match that gets no appendReplacement call stays in the output verbatim, because the
		// next append or appendTail copies it along with the surrounding text. This covers names
		// with no letter-digit pair other than "cost".
		while (m.find()) {
			String name = m.group(1);

			if (StringUtils.isNotBlank(name)) {
				Matcher varNameMatcher = varNamePattern.matcher(name);
				if (varNameMatcher.find()) {
					boolean success = false;
					// "e" names index effectBurn by their digit, so "{{ e1 }}" becomes
					// effectBurn[1].
					if ("e".equals(varNameMatcher.group(1))) {
						JSONArray effectBurnArr = jo.optJSONArray("effectBurn");
						if (effectBurnArr != null) {
							String formatted = effectBurnArr.optString(Integer.parseInt(varNameMatcher.group(2)));
							if (formatted != null) {
								/*
								 * replace {{e1}} 's value with jo.effectBurn[1]
								 */
								m.appendReplacement(sb, formatted);
								success = true;
							}
						}
					} else {
						// Any other letter-digit name is looked up by exact key in vars, and the
						// first matching entry wins.
						JSONArray vars = jo.optJSONArray("vars");
						if (vars != null) {
							for (int i = 0; i < vars.length(); i++) {
								JSONObject o = vars.getJSONObject(i);

								if (name.equals(o.getString("key"))) {
									// The link code is translated through a code/value array pair;
									// a non-blank translation switches the value to percent format
									// with the label appended.
									String link = StringArrayCache.translateString(context, R.array.champion_spell_var_link_code_arr,
											R.array.champion_spell_var_link_value_arr, o.getString("link"));

									String v = o.getString("coeff");

									// Strips one pair of surrounding brackets, so "[0.6]" becomes
									// "0.6".
									if (v.startsWith("[") && v.endsWith("]")) {
										v = v.substring(1, v.length() - 1);
									}

									if (StringUtils.isNotBlank(link)) {
										try {
											// If the coefficient is not a single number, the parse
											// fails, the error is logged and the bracket-stripped
											// text is kept, still followed by the label. A coeff
											// of 0.6 with a translated link becomes "60%" plus a
											// space and the label.
											v = percentage.format(Double.parseDouble(v));
										} catch (Exception e) {
											Logger.error("PerfectLolGuide", e);
										}
										v += " " + link;
									}

									m.appendReplacement(sb, v);

									success = true;
									break;
								}
							}
						}
					}

					// Letter-digit names with no effectBurn array or no matching var are replaced
					// by 0.
					if (!success) {
						m.appendReplacement(sb, "0"); // fallback
					}
				} else {
					// cost
					if ("cost".equals(name)) {
						// getString throws when costBurn is missing; the JSONException propagates
						// to loadSpells and ends the build.
						m.appendReplacement(sb, jo.getString("costBurn"));
					}
				}
			}
		}

		// Copies the text after the last handled match, including any placeholders left untouched.
		m.appendTail(sb);

		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only video buttons are handled; their tags were set in loadSpells, a YouTube tag holding
		// the raw filename and a Video tag the built URL.
		if (id == R.id.champion_detail_spell_item_video_btn) {
			String stype = (String) v.getTag(R.id.champion_spell_type);
			String sfilename = (String) v.getTag(R.id.champion_spell_filename);

			if ("YouTube".equals(stype)) {
				AppHelper.openYoutube(context, sfilename);

			} else if ("Video".equals(stype)) {
				AppHelper.openVideo(context, sfilename);
			}
		}
	}
}
