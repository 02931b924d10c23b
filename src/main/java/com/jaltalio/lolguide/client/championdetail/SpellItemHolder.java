/*
 * Caches the views of one spell row so that loadSpells can fill them after createSpellItem
 * inflates it.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 技能說明資料
 */
class SpellItemHolder {

	View root;

	ViewGroup videoGroup;

	ImageView image;
	TextView nameText;
	TextView costText;
	TextView cooldownText;
	TextView rangeText;
	TextView descText;
	TextView tooltipText;

}
