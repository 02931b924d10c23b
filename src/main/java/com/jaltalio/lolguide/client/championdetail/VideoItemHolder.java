/*
 * Caches one video row and its button, which gets type and target tags.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;
import android.widget.ImageButton;

/**
 * 技能說明的影片(只有預覽圖)
 * 點擊後打開類型的app(或web)
 */
class VideoItemHolder {

	View root;

	ImageButton button;
}
