/*
 * Shows one sale record loaded by the "seq" intent extra: its title, an origin button if a URL
 * exists, the start and end dates, and rows for each sale item. Items of type 2 go into the
 * champion group and items of type 3 into the skin group; a group with no rows is hidden, and the
 * gap between groups shows only when both have rows. createItemView builds each row and tags it
 * with its SaleItem so onClick can open ChampionDetailActivity for it. If no record is found, a
 * dialog is shown and binding is skipped.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client.query.Sale;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class SaleHistoryDetailActivity extends ClearAllActivity implements View.OnClickListener {

	Context context;

	private TextView titleText;
	private TextView showOriginButton;
	private TextView dateText;

	private ViewGroup championGroupLayout;
	private ViewGroup championListLayout;

	private View saleGroupGap;

	private ViewGroup skinGroupLayout;
	private ViewGroup skinListLayout;

	private Sale saleInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sale_history_detail);

		this.context = this;

		final Intent intent = this.getIntent();
		// A missing extra gives -1, which is passed to SaleLoader as it is.
		final int seq = intent.getIntExtra("seq", -1);
		this.saleInfo = SaleLoader.getSaleInfo(this.context, seq);

		// The view lookups below still run after the dialog is shown, so the screen stays empty
		// behind it.
		if(this.saleInfo == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setMessage(R.string.champion_detail_noinfo).setPositiveButton(R.string.confirm, new SaleHistoryDetailCloseListener(this));
			builder.create().show();

		}

		this.titleText = (TextView) this.findViewById(R.id.sale_history_detail_title_text);
		this.showOriginButton = (TextView) this.findViewById(R.id.sale_history_detail_show_origin_btn);
		this.dateText = (TextView) this.findViewById(R.id.sale_history_detail_date_text);

		this.championGroupLayout = (ViewGroup) this.findViewById(R.id.sale_history_detail_sale_champion_group_layout);
		this.championListLayout = (ViewGroup) this.findViewById(R.id.sale_history_detail_sale_champion_list_layout);

		this.saleGroupGap = this.findViewById(R.id.sale_history_detail_sale_group_gap);

		this.skinGroupLayout = (ViewGroup) this.findViewById(R.id.sale_history_detail_sale_skin_group_layout);
		this.skinListLayout = (ViewGroup) this.findViewById(R.id.sale_history_detail_sale_skin_list_layout);

		// set title
		final TextView actionbarTitle = (TextView) this.findViewById(R.id.actionbar_title_text);
		actionbarTitle.setText(R.string.submenu_sale_history_detail);

		// bind sale info
		if(this.saleInfo != null) {

			this.bindSaleInfo();

		}

	}

	public void bindSaleInfo() {

		this.titleText.setText(this.saleInfo.title);

		// The URL is stored as the button's tag; the click listener gets this activity.
		if(StringUtils.isNotBlank(saleInfo.url)) {

			this.showOriginButton.setEnabled(true);
			this.showOriginButton.setVisibility(View.VISIBLE);
			this.showOriginButton.setTag(this.saleInfo.url);
			this.showOriginButton.setOnClickListener(new SaleHistoryDetailClickListener(this));

		} else {

			this.showOriginButton.setEnabled(false);
			this.showOriginButton.setVisibility(View.GONE);

		}

		final String btime = DateUtils.formatMediumDateTime(this.context, this.saleInfo.startTimestamp);
		final String etime = DateUtils.formatMediumDateTime(this.context, this.saleInfo.endTimestamp);
		// Shows "begin ~ end" from startTimestamp and endTimestamp. A null formatted value prints as
		// "null" through String.valueOf.
		this.dateText.setText(new StringBuilder(String.valueOf(btime)).append(" ~ ").append(etime).toString());

		final LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final AQuery imageLoader = new AQuery(this.context);
		// One inflater, one image loader and one pixel size are shared by every row in both
		// groups.
		final int imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.sale_history_detail_image_size);

		int championCount = 0;

		// Champion rows are built in a first pass; championCount is both the row index given to
		// createItemView and the final count.
		for(SaleItem item : (ArrayList<SaleItem>) this.saleInfo.items) {

			if(item.type == 2) {

				this.championListLayout.addView(this.createItemView(this.context, item, inflater, championCount, imageLoader, imageSize));
				championCount++;

			}

		}

		if(championCount == 0) {

			this.championGroupLayout.setVisibility(View.GONE);

		}

		int skinCount = 0;

		// Second pass over the same items picks type 3; its own counter starts at 0 so the first
		// skin row also shows its top line.
		for(SaleItem item : (ArrayList<SaleItem>) this.saleInfo.items) {

			if(item.type == 3) {

				View itemView = this.createItemView(this.context, item, inflater, skinCount, imageLoader, imageSize);

				this.skinListLayout.addView(itemView);
				skinCount++;

			}

		}

		if(skinCount == 0) {

			this.skinGroupLayout.setVisibility(View.GONE);

		}
		
		// E.g. two champion rows and zero skin rows hide both the skin group and the gap.
		if(championCount > 0 && skinCount > 0) {
			
			saleGroupGap.setVisibility(View.VISIBLE);
			
		}else {
			
			saleGroupGap.setVisibility(View.GONE);
			
		}

	}

	/**
	 * 아이템 뷰 작성
	 * 
	 * @param context
	 * @param saleItem
	 * @param inflater
	 * @param imageLoader
	 * @param imageSize
	 * @return
	 */
	private View createItemView(Context context, SaleItem saleItem, final LayoutInflater inflater, int position, AQuery imageLoader, int imageSize) {

		final View view = inflater.inflate(R.layout.sale_history_detail_item, null, false);

		final ImageView lineTop = (ImageView) view.findViewById(R.id.sale_history_detail_item_line_top);
		final ImageView image = (ImageView) view.findViewById(R.id.sale_history_detail_item_image);
		final TextView nameText = (TextView) view.findViewById(R.id.sale_history_detail_item_name_text);
		final TextView titleText = (TextView) view.findViewById(R.id.sale_history_detail_item_title_text);
		final TextView tagText = (TextView) view.findViewById(R.id.sale_history_detail_item_tag_text);
		final TextView priceOriginText = (TextView) view.findViewById(R.id.sale_history_detail_item_price_rp_oritin_text);
		final TextView priceText = (TextView) view.findViewById(R.id.sale_history_detail_item_price_rp_text);

		// Only a group's first row, position 0, shows the top line.
		if(position > 0) {

			lineTop.setVisibility(View.GONE);

		} else {

			lineTop.setVisibility(View.VISIBLE);

		}

		// Types 1 and 2 load with kind argument 1, type 3 with 8; any other type clears the image.
		if(saleItem.type == 1 || saleItem.type == 2) {

			ResourceDownloader.loadImageInto(this.context, imageLoader, image, 1, saleItem.image, imageSize);

		} else if(saleItem.type == 3) {

			ResourceDownloader.loadImageInto(this.context, imageLoader, image, 8, saleItem.image, imageSize);

		} else {

			image.setImageDrawable(null);

		}

		// Name and title are rendered as HTML; a blank value hides its view instead.
		if(StringUtils.isNotBlank(saleItem.name)) {

			nameText.setText(Html.fromHtml(saleItem.name));

		} else {

			nameText.setVisibility(View.GONE);

		}

		if(StringUtils.isNotBlank(saleItem.title)) {

			titleText.setText(Html.fromHtml(saleItem.title));

		} else {

			titleText.setVisibility(View.GONE);

		}

		if(StringUtils.isNotBlank(saleItem.tags)) {

			tagText.setText(saleItem.tags);

		} else {

			tagText.setVisibility(View.GONE);

		}

		// A zero price hides its text; otherwise the strike-through flag is OR-ed in so the other
		// paint flags stay set.
		if(saleItem.priceRp == 0) {

			priceOriginText.setVisibility(View.GONE);

		} else {

			priceOriginText.setVisibility(View.VISIBLE);
			priceOriginText.setText(context.getResources().getString(R.string.format_price, saleItem.priceRp));
			priceOriginText.setPaintFlags(priceOriginText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		}

		// The sale price is shown in the same price format and hidden when it is 0.
		if(saleItem.salePrice == 0) {

			priceText.setVisibility(View.GONE);

		} else {

			priceText.setVisibility(View.VISIBLE);
			priceText.setText(context.getResources().getString(R.string.format_price, saleItem.salePrice));

		}

		// The tag carries the item to onClick; in this class only row views use this activity as
		// their click listener.
		view.setTag(saleItem);
		view.setOnClickListener(this);

		return view;

	}

	@Override
	public void onClick(View view) {

		// The tag is always the SaleItem set in createItemView.
		final SaleItem item = (SaleItem) view.getTag();

		final Intent intent = new Intent(this.context, ChampionDetailActivity.class);
		intent.putExtra("id", item.championId);

		// Skin rows (type 3) also send "skin" as true; champion rows send only the champion id.
		if(item.type == 3) {

			intent.putExtra("skin", true);

		}

		this.startActivity(intent);

	}

}
