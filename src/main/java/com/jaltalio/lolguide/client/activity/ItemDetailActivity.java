/*
 * Shows one game item, chosen by the "id" and "map" intent extras. The item comes from ItemDao and
 * its JSON text is parsed for the description and required champion. showItemInfo fills the name,
 * price, unusable maps and champion limit, then lists the items this one upgrades into. Finally
 * addFromItemTree recursively draws the tree of component items. If the item is missing or its
 * JSON cannot be parsed, only a dialog is shown and no views are looked up. Every item image
 * shares one click listener and carries the item id as its view tag.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.sync.ChampionDao;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.GameItem;
import com.jaltalio.lolguide.client.sync.ItemDao;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.widget.ItemTreeLine;
import com.jaltalio.lolguide.client.widget.TreeLineListener;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailActivity extends ClearAllActivity {
	Context context = null;
	private LayoutInflater inflater = null;
	private AQuery imageLoader = null;

	private int imageSize = 0;
	/**
	 * Example: imageSize 48 and treeDepthMinus 8 give 48 px at depth 0, 40 at depth 1 and 32 at
	 * depth 2.
	 */
	private int treeDepthMinus = 0;	// 트리의 깊이가 하나씩 증가할 때마다 감소되는 트리 아이템의 크기

    private ViewGroup toItemsGroup;
    private ViewGroup fromItemsGroup;
	private ViewGroup unusableMapPanel;
	private ViewGroup requiredChampionPanel;
	private ImageView itemImage;
	private TextView titleText;
    private TextView nameText;
    private TextView goldText;
    private TextView unusableMapText;
    private TextView requiredChampionText;
    private TextView descriptionText;

    private String itemId = null;
    String mapCode = null;

	private GameItem item = null;
	private JSONObject itemJson = null;

	private View.OnClickListener clickListener = new ItemDetailClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.item_detail);

	    context = this;
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new AQuery(context);
		imageSize = getResources().getDimensionPixelSize(R.dimen.item_detail_image);
		treeDepthMinus = getResources().getDimensionPixelSize(R.dimen.item_detail_tree_depth_minus);

		Intent intent = getIntent();
	    itemId = intent.getStringExtra("id");
	    mapCode = intent.getStringExtra("map");

		// Both item and itemJson must be non-null before showItemInfo, which uses them without
		// checks.
		item = ItemDao.getItem(context, itemId);

		if (item != null) {
			try {
				itemJson = new JSONObject(item.json);

			} catch (JSONException e) {
				Logger.error("PerfectLolGuide", e);
			}
		}

		if (item == null || itemJson == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.item_detail_noinfo)
					.setPositiveButton(R.string.confirm, new FinishOnClickListener(this));
			AlertDialog dialog = builder.create();

			dialog.show();

		} else {
			titleText = (TextView) findViewById(R.id.actionbar_title_text);
			toItemsGroup = (ViewGroup) findViewById(R.id.item_detail_to_item_group);
			fromItemsGroup = (ViewGroup) findViewById(R.id.item_detail_from_item_group);
			itemImage = (ImageView) findViewById(R.id.item_detail_image);
			nameText = (TextView) findViewById(R.id.item_detail_name);
			goldText = (TextView) findViewById(R.id.item_detail_gold);
			descriptionText = (TextView) findViewById(R.id.item_detail_description);
			unusableMapPanel = (ViewGroup) findViewById(R.id.item_detail_unusable_map_panel);
			unusableMapText = (TextView) findViewById(R.id.item_detail_unusable_map);
			requiredChampionPanel = (ViewGroup) findViewById(R.id.item_detail_required_champion_panel);
			requiredChampionText = (TextView) findViewById(R.id.item_detail_required_champion);

			showItemInfo();
		}
	}

	private void showItemInfo() {
		// 0. 제목
		titleText.setText(item.name);

		// 1. 아이템 이미지
		ResourceDownloader.loadImageInto(context, imageLoader, itemImage, 4, item.image, imageSize);

		// 2. 이름
		nameText.setText(item.name);

		// 3. 가격
		goldText.setText(context.getResources().getString(R.string.format_price, item.goldTotal));

		// 4. 아이템 설명
		descriptionText.setText(Html.fromHtml(itemJson.optString("description")));

		// 5. 사용할 수 없는 맵
		if (StringUtils.isNotBlank(item.unusableMap)) {
			// unusableMap holds pipe-separated map codes, each turned into a display name through
			// the parallel code and value arrays. For example "A|B" becomes the two names on
			// separate lines. The panel stays hidden when the field is blank.
			StringTokenizer stk = new StringTokenizer(item.unusableMap, "|");
			StringBuffer sb = new StringBuffer();

			while (stk.hasMoreTokens()) {
				// A newline is added only once text exists, so the first name has none before it.
				if (sb.length() > 0) {
					sb.append("\n");
				}
				String code = stk.nextToken();
				String mapName = StringArrayCache.translateString(context, R.array.map_code_arr, R.array.map_value_arr, code);
				if (StringUtils.isNotEmpty(mapName)) {
					sb.append(mapName);
				}
			}

			unusableMapText.setText(sb.toString());
			unusableMapPanel.setVisibility(View.VISIBLE);
		}

		// 6. 구매 제한 챔피언
		String requiredChampionId = itemJson.optString("requiredChampion");

		// The panel appears only when the id resolves to a champion; an unknown id leaves it
		// hidden.
		if (StringUtils.isNotBlank(requiredChampionId)) {
			Champion requiredChampion = ChampionDao.getChampion(context, requiredChampionId);
			if (requiredChampion != null) {
				requiredChampionText.setText(requiredChampion.name);
				requiredChampionPanel.setVisibility(View.VISIBLE);
			}
		}

		// 7. 이 아이템으로 업그레이드 할 수 있는 아이템 목록
		toItemsGroup.removeAllViews();
		// Items that list this one as a component, limited to the current map code.
		ArrayList<GameItem> toItemList = ItemDao.getItemsByFromItem(context, itemId, mapCode);

		for (int i = 0; i < toItemList.size(); i++) {
			GameItem toItem = toItemList.get(i);

			View toItemView = inflater.inflate(R.layout.item_detail_to_item, toItemsGroup, false);
			ImageButton toImageButton = (ImageButton) toItemView.findViewById(R.id.item_detail_to_item_image);
			// The tag holds the item id for the shared click listener.
			toImageButton.setTag(toItem.id);
			ResourceDownloader.loadImageInto(context, imageLoader, toImageButton, 4, toItem.image, imageSize);
			toImageButton.setOnClickListener(clickListener);

			// Only the second and later buttons get the left margin, so the row starts flush.
			if (i > 0) {
				ViewGroup.MarginLayoutParams margin = ((ViewGroup.MarginLayoutParams) toItemView.getLayoutParams());
				int marginLeft = getResources().getDimensionPixelSize(R.dimen.item_detail_to_margin);
				margin.setMargins(marginLeft, 0, 0, 0);
			}

			toItemsGroup.addView(toItemView);
		}

		// 8. 이 아이템을 업그레이드 하기 위한 트리
		fromItemsGroup.removeAllViews();

		addFromItemTree(item, fromItemsGroup, 0, null);
	}

	/**
	 * Each call adds one node to parent and then recurses into the node's components with depth +
	 * 1. The recursion ends at items whose fromItems yields no item found in the database. The
	 * branch listener passed in belongs to the parent's tree line, so a node can set the weight of
	 * the line that leads to it.
	 */
	private void addFromItemTree(GameItem fromItem, ViewGroup parent, int depth, TreeLineListener parentLineListener) {
		View itemView = inflater.inflate(R.layout.item_detail_from_item, parent, false);
		LinearLayout wrapper = (LinearLayout) itemView.findViewById(R.id.item_detail_from_item_wrapper);
		ImageButton image = (ImageButton) itemView.findViewById(R.id.item_detail_from_item_image);
		TextView text = (TextView) itemView.findViewById(R.id.item_detail_from_item_gold);
		ItemTreeLine line = (ItemTreeLine) itemView.findViewById(R.id.item_detail_from_item_line);
		ViewGroup subgroup = (ViewGroup) itemView.findViewById(R.id.item_detail_from_item_sub);

		ViewGroup.LayoutParams params = image.getLayoutParams();

		// Each level shrinks by treeDepthMinus pixels; the image loader still receives the full
		// imageSize.
		params.height = imageSize - (treeDepthMinus * depth);
		params.width = imageSize - (treeDepthMinus * depth);
		image.setLayoutParams(params);
		image.requestLayout();

		// 아이템 이미지 설정
		ResourceDownloader.loadImageInto(context, imageLoader, image, 4, fromItem.image, imageSize);

		// 아이템 가격 설정
		text.setText(context.getResources().getString(R.string.format_price, fromItem.goldTotal));

		// 아이템 클릭 리스너 설정.
		image.setTag(fromItem.id);
		image.setOnClickListener(clickListener);

		// The view is attached before its children are built, so the child nodes go into a
		// subgroup that is already in the hierarchy.
		parent.addView(itemView);

		ArrayList<GameItem> subItems = new ArrayList<GameItem>();

		// 각 하부 아이템을 돌면서 트리연결선을 설정한다.
		StringTokenizer stk = new StringTokenizer(fromItem.fromItems, "|");
		while (stk.hasMoreTokens()) {
			String fromItemId = stk.nextToken();
			GameItem subItem = StringUtils.isNotBlank(fromItemId) ? ItemDao.getItem(context, fromItemId) : null;

			// An id missing from the item table gets no branch.
			if (subItem != null) {
				subItems.add(subItem);
				line.addBranch();
			}
		}

		if (subItems.size() > 0) {
			// 하부 아이템 수만큼 폭을 늘린다.
			if (depth > 0) {
				LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
				pp.weight = subItems.size() * 1.0f;
				wrapper.setLayoutParams(pp);
				wrapper.requestLayout();

				if (parentLineListener != null) {
					parentLineListener.setLineWeight(subItems.size() * 1.0f);
				}
			}

			for (int i = 0; i < subItems.size(); i++) {
				// Branch i of this node's line goes with subItems[i], which matches the order the
				// branches were added above.
				addFromItemTree(subItems.get(i), subgroup, depth + 1, line.getBranchListener(i));
			}
		}
	}
}
