/*
 * Holds the views of one skin row while addSkinViews fills it: the header views are set for every
 * row, and only one of image, videoPlayer or youtubePlayer, matching the row's type.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltalio.lolguide.client.widget.ResizableImageView;
import com.jaltalio.lolguide.client.widget.ResourceVideoPlayer;
import com.jaltalio.lolguide.client.widget.ResourceYouTubePlayer;

final class SkinViewHolder {

    public ViewGroup headerRoot;
    public TextView nameText;
    public TextView priceText;
    public TextView priceOriginText;
    public ResizableImageView image;
    public ResourceVideoPlayer videoPlayer;
    public ResourceYouTubePlayer youtubePlayer;

    final ChampionSkinFragment fragment;

    SkinViewHolder(ChampionSkinFragment fragment) {
        this.fragment = fragment;
    }

}
