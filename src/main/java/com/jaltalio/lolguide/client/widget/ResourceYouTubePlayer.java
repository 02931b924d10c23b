package com.jaltalio.lolguide.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltalio.lolguide.client.support.AppHelper;

/**
 * A 16:9 dark frame with a play mark for one YouTube video. A tap opens the video through
 * AppHelper.openYoutube.
 */
public class ResourceYouTubePlayer extends FrameLayout implements View.OnClickListener {

	private String videoId = null;

	public ResourceYouTubePlayer(Context context) {
		super(context);
		init(context);
	}

	public ResourceYouTubePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);

		ImageView playMark = new ImageView(context);
		playMark.setImageResource(android.R.drawable.ic_media_play);
		addView(playMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setOnClickListener(this);
	}

	public void setVideo(String videoId) {
		this.videoId = videoId;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height follows the width at 16:9, whatever height the layout asks for.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
	}

	@Override
	public void onClick(View v) {
		// openYoutube itself ignores a blank id.
		AppHelper.openYoutube(getContext(), videoId);
	}
}
