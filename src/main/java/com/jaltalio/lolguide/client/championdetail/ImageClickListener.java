/*
 * Opens a tapped resource image full screen in PhotoViewActivity. bindData tags each resource
 * image view with its Resource; the intent carries the local filename, or the url when the
 * filename is blank, under "image", plus type 9. Views without a Resource tag are ignored.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Intent;
import android.view.View;

import com.jaltalio.lolguide.client.activity.PhotoViewActivity;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.Resource;

class ImageClickListener implements View.OnClickListener {

	final ChampionBasicInfoFragment fragment;

	ImageClickListener(ChampionBasicInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();

		if (tag instanceof Resource) {
			Resource resource = (Resource) tag;
			Intent intent = new Intent(fragment.context, PhotoViewActivity.class);
			intent.putExtra("image", StringUtils.isNotBlank(resource.filename) ? resource.filename : resource.url);
			intent.putExtra("type", 9);
			fragment.startActivity(intent);
		}
	}
}
