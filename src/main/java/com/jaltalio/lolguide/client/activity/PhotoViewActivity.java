/*
 * Shows one image full screen in a zoomable view, with a long-press listener and a menu entry to
 * download it. The image URL and its type come from the launching intent and feed both
 * ResourceDownloader calls: one displays the image at screen width, and the other saves it.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.widget.ZoomableImageView;
import com.jaltalio.lolguide.client2.R;

public class PhotoViewActivity extends ClearAllActivity {
	
	private Context context;
	
	private ZoomableImageView imageView;
	
	private String imageUrl;
	private int imageType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);
		
		context = this;
		
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("image");
		// The type defaults to 0 when the extra is absent; a missing URL extra leaves imageUrl
		// null.
		imageType = intent.getIntExtra("type", 0);
		
		imageView = (ZoomableImageView) findViewById(R.id.photo_view_image);
		imageView.setOnLongClickListener(new PhotoLongClickListener(this));
		
		int defWidth = AppHelper.getScreenWidth(context);
		ResourceDownloader.loadImageInto(context, new AQuery(context), imageView, imageType, imageUrl, defWidth);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.image_share_menu_download:
				// The download item returns true as handled; any other item goes to the
				// superclass.
				ResourceDownloader.downloadResource(context, imageType, imageUrl);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
}
