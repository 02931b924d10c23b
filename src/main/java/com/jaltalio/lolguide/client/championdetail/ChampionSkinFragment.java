/*
 * Lists a champion's skin media as one inflated row per resource, each with a header for the skin
 * name and price. onViewCreated loads the resources, skins, prices and current sale items for the
 * champion in the arguments, indexes the last three by skin id and hands everything to
 * addSkinViews. The layout of a row follows the resource type: video, YouTube, or image for any
 * other type. The context field is set in onViewCreated and read by addSkinViews and onClick, so
 * both need the view to have been created first. Tapping an image row opens a photo viewer for
 * that resource.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.activity.PhotoViewActivity;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.ChampionSkin;
import com.jaltalio.lolguide.client.sync.ChampionSkinDao;
import com.jaltalio.lolguide.client.sync.ChampionSkinPrice;
import com.jaltalio.lolguide.client.sync.ChampionSkinPriceDao;
import com.jaltalio.lolguide.client.sync.Resource;
import com.jaltalio.lolguide.client.sync.ResourceSync;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.widget.ResizableImageView;
import com.jaltalio.lolguide.client.widget.ResourceVideoPlayer;
import com.jaltalio.lolguide.client.widget.ResourceYouTubePlayer;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChampionSkinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onViewCreated and null until then.
     */
    private Context context = null;

    /**
     * Empty public constructor for framework re-creation; the champion arrives through the
     * arguments set by newInstance.
     */
    public ChampionSkinFragment() {

    }

    public static ChampionSkinFragment newInstance(Champion data) {
        ChampionSkinFragment f = new ChampionSkinFragment();

        Bundle args = new Bundle();
        // Stored under "data", the same key that onViewCreated reads back.
        args.putSerializable("data", data);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.champion_detail_skin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity is cached here so the row builder and the click handler can share it.
        this.context = getActivity();

        // Requires arguments set by newInstance; without any, getArguments() returns null and this
        // line throws NullPointerException.
        Champion data = (Champion)getArguments().getSerializable("data");

        if (data != null) {
            // The query order of these resources decides both the row order and which rows get a
            // header, because addSkinViews expects the resources of one skin to be adjacent.
            ArrayList<Resource> skinResources = ResourceSync.queryChampionSkinResources(this.context, data.championId);
            ArrayList<ChampionSkin> skins = ChampionSkinDao.queryChampionSkins(this.context, data.championId);
            ArrayList<ChampionSkinPrice> prices = ChampionSkinPriceDao.queryChampionSkinPrices(this.context, data.championId);
            ArrayList<SaleItem> saleSkins = SaleLoader.getCurrentSaleSkins(this.context);

            // Indexes skins, prices and sale items by skin id so each resource's resourceKey can be
            // looked up. A duplicate id keeps the last entry.
            HashMap<String, ChampionSkin> skinMap = new HashMap<String, ChampionSkin>();
            HashMap<String, ChampionSkinPrice> priceMap = new HashMap<String, ChampionSkinPrice>();
            HashMap<String, SaleItem> saleMap = new HashMap<String, SaleItem>();

            for (ChampionSkin skin : skins) {
                skinMap.put(skin.skinId, skin);
            }
            for (ChampionSkinPrice price : prices) {
                priceMap.put(price.skinId, price);
            }
            for (SaleItem saleSkin : saleSkins) {
                // Sale items are keyed by itemId, which has to equal the skin id used as
                // resource.resourceKey.
                saleMap.put(saleSkin.itemId, saleSkin);
            }

            ViewGroup skinlist = (ViewGroup)view.findViewById(R.id.champion_detail_skin_list);
            addSkinViews(skinlist, skinResources, skinMap, priceMap, saleMap);
        }

    }

    /**
     * Rebuilds skinlist from scratch and adds one row per non-null resource, in list order,
     * skipping null entries. A row's header looks up its name, regular price and sale price by the
     * resource's resourceKey in the three maps, and its media view is filled from the resource's
     * file name or url.
     */
    private void addSkinViews(ViewGroup skinlist, ArrayList<Resource> skinResources,
            HashMap<String, ChampionSkin> skinMap, HashMap<String, ChampionSkinPrice> priceMap, HashMap<String, SaleItem> saleMap) {

        // Clearing first keeps a repeated call from stacking a second set of rows.
        skinlist.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(context);

        // Passed as the target width to every image and thumbnail load in this pass.
        final int screenWidth = AppHelper.getScreenWidth(context);

        // One AQuery instance serves every row built in this pass.
        AQuery imageLoader = new AQuery(context);

        for (int i = 0; i < skinResources.size(); ++i) {
            Resource resource = skinResources.get(i);

            if (resource != null) {
                View item = null;
                // A fresh holder for each row; it only collects that row's views while the row is
                // filled and is not kept afterwards.
                SkinViewHolder holder = new SkinViewHolder(this);

                // All three layouts share the same header view ids; only the media view differs,
                // and only that one media field of the holder is set.
                if ("Video".equals(resource.type)) {
                    item = inflater.inflate(R.layout.champion_detail_skin_type_video, skinlist, false);

                    holder.headerRoot = (ViewGroup)item.findViewById(R.id.champion_detail_skin_header_root);
                    holder.nameText = (TextView)item.findViewById(R.id.champion_detail_skin_header_name_text);
                    holder.priceText = (TextView)item.findViewById(R.id.champion_detail_skin_header_price_rp);
                    holder.priceOriginText = (TextView)item.findViewById(R.id.champion_detail_skin_header_price_rp_origin);
                    holder.videoPlayer = (ResourceVideoPlayer)item.findViewById(R.id.champion_detail_skin_list_item_video);
                } else if ("YouTube".equals(resource.type)) {
                    item = inflater.inflate(R.layout.champion_detail_skin_type_youtube, skinlist, false);

                    holder.headerRoot = (ViewGroup)item.findViewById(R.id.champion_detail_skin_header_root);
                    holder.nameText = (TextView)item.findViewById(R.id.champion_detail_skin_header_name_text);
                    holder.priceText = (TextView)item.findViewById(R.id.champion_detail_skin_header_price_rp);
                    holder.priceOriginText = (TextView)item.findViewById(R.id.champion_detail_skin_header_price_rp_origin);
                    holder.youtubePlayer = (ResourceYouTubePlayer)item.findViewById(R.id.champion_detail_skin_list_item_youtube);
                } else {
                    item = inflater.inflate(R.layout.champion_detail_skin_type_image, skinlist, false);

                    holder.headerRoot = (ViewGroup)item.findViewById(R.id.champion_detail_skin_header_root);
                    holder.nameText = (TextView)item.findViewById(R.id.champion_detail_skin_header_name_text);
                    holder.priceText = (TextView)item.findViewById(R.id.champion_detail_skin_header_price_rp);
                    holder.priceOriginText = (TextView)item.findViewById(R.id.champion_detail_skin_header_price_rp_origin);
                    holder.image = (ResizableImageView)item.findViewById(R.id.champion_detail_skin_list_item_image);
                }

                if (resource != null) {
                    // The header is shown only on the last resource of the same skin
                    Resource nextResource = (skinResources.size() - 1 <= i) ? null : skinResources.get(i + 1);
                    // This relies on resources of one skin being adjacent in skinResources. For
                    // example, targets A, A, B show headers on rows 2 and 3 only. A resource with
                    // a null resourceKey that has a next resource throws here.
                    if (nextResource != null && resource.resourceKey.equals(nextResource.resourceKey)) {
                        holder.headerRoot.setVisibility(View.GONE);
                    } else {
                        holder.headerRoot.setVisibility(View.VISIBLE);
                        // Each map returns null for a skin id it has no entry for, and each null
                        // leads to one of the hidden-text branches below.
                        final ChampionSkin skin = skinMap.get(resource.resourceKey);
                        final ChampionSkinPrice price = priceMap.get(resource.resourceKey);
                        final SaleItem saleSkin = saleMap.get(resource.resourceKey);

                        Resources resources = context.getResources();

                        // Without a ChampionSkin for the key, the header stays visible but all
                        // three texts are cleared and hidden.
                        if (skin != null) {
                            holder.nameText.setVisibility(View.VISIBLE);
                            // The name "default" is replaced by the localized skin_default string;
                            // any other name is rendered as HTML.
                            if ("default".equals(skin.name)) {
                                holder.nameText.setText(R.string.skin_default);
                            } else {
                                holder.nameText.setText(Html.fromHtml(skin.name));
                            }
                            // On sale, the sale price is the shown price, and a positive regular
                            // price appears struck through beside it. For example, priceRp 1350
                            // and salePrice 675 show 675 next to a struck-out 1350, while priceRp
                            // 0 shows 675 alone.
                            if (saleSkin != null) {
                                if (price != null && price.priceRp > 0) {
                                    holder.priceOriginText.setVisibility(View.VISIBLE);
                                    holder.priceOriginText.setText(resources.getString(R.string.format_price, price.priceRp));
                                    // The strike flag is OR-ed into the current paint flags; each
                                    // row's text view is freshly inflated, so the flag cannot
                                    // carry over to another row.
                                    holder.priceOriginText.setPaintFlags(holder.priceOriginText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                } else {
                                    holder.priceOriginText.setVisibility(View.GONE);
                                }

                                holder.priceText.setVisibility(View.VISIBLE);
                                holder.priceText.setText(resources.getString(R.string.format_price, saleSkin.salePrice));
                            } else {
                                // Not on sale, the struck-out text is cleared and hidden, and the
                                // regular price is shown only when above zero. A missing price or
                                // a priceRp of 0 hides the price text as well.
                                holder.priceOriginText.setText(null);
                                holder.priceOriginText.setVisibility(View.GONE);

                                if (price != null && price.priceRp > 0) {
                                    holder.priceText.setVisibility(View.VISIBLE);
                                    holder.priceText.setText(resources.getString(R.string.format_price, price.priceRp));
                                } else {
                                    holder.priceText.setVisibility(View.GONE);
                                    holder.priceText.setText(null);
                                }
                            }
                        } else {
                            holder.nameText.setText(null);
                            holder.priceOriginText.setText(null);
                            holder.priceText.setText(null);

                            holder.nameText.setVisibility(View.GONE);
                            holder.priceOriginText.setVisibility(View.GONE);
                            holder.priceText.setVisibility(View.GONE);
                        }
                    }

                    if ("Video".equals(resource.type)) {
                        // A thumbnail file name takes precedence over the thumbnail url; with
                        // neither set, no thumbnail is loaded.
                        if (StringUtils.isNotBlank(resource.thumbFilename)) {
                            // The same value 8 is passed to ResourceDownloader for this thumbnail,
                            // for the video file url and for the image loads below.
                            ResourceDownloader.loadImageInto(context, imageLoader, holder.videoPlayer.getThumbnailView(), 8,
                                    resource.thumbFilename, screenWidth);
                        } else if (StringUtils.isNotBlank(resource.thumbUrl)) {
                            holder.videoPlayer.loadThumbnail(imageLoader, resource.thumbUrl, screenWidth);
                        }

                        // A file name becomes a download url through buildUrl, otherwise the raw
                        // url is used; with neither set, no video url is given to the player.
                        if (StringUtils.isNotBlank(resource.filename)) {
                            holder.videoPlayer.setVideoUrl(ResourceDownloader.buildUrl(8, resource.filename));
                        } else if (StringUtils.isNotBlank(resource.url)) {
                            holder.videoPlayer.setVideoUrl(resource.url);
                        }
                    } else if ("YouTube".equals(resource.type)) {
                        // YouTube rows take the video only from resource.filename. url is not used.
                        holder.youtubePlayer.setVideo(resource.filename);
                    } else {
                        // As with video, a file name wins over the url, and a row with neither
                        // shows no image but can still be tapped.
                        if (StringUtils.isNotBlank(resource.filename)) {
                            ResourceDownloader.loadImageInto(context, imageLoader, holder.image, 8,
                                    resource.filename, screenWidth);
                        } else if (StringUtils.isNotBlank(resource.url)) {
                            // The url goes straight through AQuery with its memory and file cache
                            // flags on and the screen width as the target width.
                            imageLoader.id(holder.image).image(resource.url, true, true, screenWidth, 0, null, -2);
                        }

                        // onClick reads this Resource back from the tag to choose what the photo
                        // viewer opens.
                        holder.image.setTag(resource);
                        holder.image.setOnClickListener(this);
                    }

                    // The row is attached only now, because inflate was called with attachToRoot
                    // set to false.
                    skinlist.addView(item);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a Resource react, and here those are the image rows; any other
        // tag is ignored.
        final Object tag = v.getTag();
        if (tag instanceof Resource) {
            Resource skinData = (Resource)tag;
            Intent intent = new Intent(this.context, PhotoViewActivity.class);
            // The viewer receives the stored file name, or the url of a row without one, together
            // with the same type 8 used for the image load.
            intent.putExtra("image", StringUtils.isNotBlank(skinData.filename) ? skinData.filename : skinData.url);
            intent.putExtra("type", 8);
            this.context.startActivity(intent);
        }
    }

}
