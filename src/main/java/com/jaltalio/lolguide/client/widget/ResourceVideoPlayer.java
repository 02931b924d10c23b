package com.jaltalio.lolguide.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.StringUtils;

/**
 * A video shown as its thumbnail with a play mark on top. A tap hands the video URL to a video
 * player app through AppHelper.openVideo.
 */
public class ResourceVideoPlayer extends FrameLayout implements View.OnClickListener {

	private ImageView thumbnailView;
	private String videoUrl = null;

	public ResourceVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public ResourceVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		thumbnailView = new ResizableImageView(context);
		addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ImageView playMark = new ImageView(context);
		playMark.setImageResource(android.R.drawable.ic_media_play);
		addView(playMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setOnClickListener(this);
	}

	public ImageView getThumbnailView() {
		return thumbnailView;
	}

	/**
	 * Loads the thumbnail from the web, scaled down to width, with memory and file caching.
	 */
	public void loadThumbnail(AQuery imageLoader, String url, int width) {
		imageLoader.id(thumbnailView).image(url, true, true, width, 0);
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public void onClick(View v) {
		// With no URL set the tap does nothing.
		if (StringUtils.isNotBlank(videoUrl)) {
			AppHelper.openVideo(getContext(), videoUrl);
		}
	}
}
