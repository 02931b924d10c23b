/*
 * Composes a board post with a title, body, optional video link and image attachments picked from
 * the gallery, up to a resource-defined limit. Text shared in through the launching intent becomes
 * either the video link or the body. The link, the attachment paths and the delete index survive
 * recreation through the instance state. Each attachment is a file path kept in attachments and
 * shown as a thumbnail tagged with that path, and the attach button disappears once the limit is
 * reached. Submitting checks title and body and starts a BoardWriteTask only when no earlier one
 * is still running.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BoardWriteActivity extends ClearAllActivity implements View.OnClickListener {
	/**
	 * Static, so it outlives a single activity instance; submitPost uses it to avoid starting a
	 * second upload while one from this or a recreated screen is still running.
	 */
	private static BoardWriteTask uploadTask = null;
	Context context = null;
	EditText titleInput = null, contentInput = null;
	private ViewGroup youtubeGroup = null;
	private ImageView youtubeIcon = null;
	private TextView youtubeText = null;
	Button submitButton = null;
	ImageButton attachButton = null;
	ViewGroup thumbnailContainer = null;
	String youtubeUrl = null;
	/**
	 * File paths of the picked images as Strings, in the order they were added.
	 */
	ArrayList attachments;
	private AQuery thumbnailLoader;
	private int thumbnailSize = 0;
	private int attachLimit = 0;
	/**
	 * Starts at -1 and is saved and restored with the instance state; nothing else in this class
	 * reads or writes it.
	 */
	int deleteIndex = -1;
	
	/**
	 * One listener shared by every thumbnail; each thumbnail's tag carries its file path.
	 */
	View.OnClickListener thumbnailClickListener = new AttachRemoveListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_write);
		context = this;
		thumbnailLoader = new AQuery(this);
		
		// set title text
		TextView titleText = (TextView) findViewById(R.id.actionbar_title_text);
		String titlePrefix = getResources().getText(R.string.submenu_board).toString();
		String titleSuffix = StringArrayCache.translateString(context, R.array.setting_locale_code_arr, R.array.setting_locale_value_arr, AppHelper.getSavedLocale(context));
		titleText.setText(titlePrefix + "-" + titleSuffix);

		// Thumbnail side length in pixels, also used as the target width when decoding the image.
		thumbnailSize = getResources().getDimensionPixelSize(R.dimen.board_write_attach_thumbnail_size);
		attachLimit = getResources().getInteger(R.integer.board_attach_number_limit);
		
		titleInput = (EditText) findViewById(R.id.board_write_title);
		contentInput = (EditText) findViewById(R.id.board_write_contents);
		youtubeGroup = (ViewGroup) findViewById(R.id.board_write_youtube_grp);
		youtubeIcon = (ImageView) findViewById(R.id.board_write_youtube_icon);
		youtubeText = (TextView) findViewById(R.id.board_write_youtube_text);
		attachButton = (ImageButton) findViewById(R.id.board_write_attach);
		thumbnailContainer = (ViewGroup) findViewById(R.id.board_write_thumbnails);
		submitButton = (Button) findViewById(R.id.board_write_submit_btn);
		
		// set listener
		attachButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// On recreation the saved state wins and the launch intent's shared text is not read
		// again, so it is not applied twice.
		if (savedInstanceState != null) {
			youtubeUrl = savedInstanceState.getString("mStrYoutube");
			attachments = savedInstanceState.getStringArrayList("mAttachList");
			deleteIndex = savedInstanceState.getInt("mDeleteThumbnailIndex");
		} else {
			String extra = null;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				extra = extras.getString("android.intent.extra.TEXT");
			}
			// Shared text that contains a video link anywhere is stored whole as the link,
			// surrounding words included; any other text goes into the body.
			if (StringUtils.isNotBlank(extra)) {
				String regExp = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
				Pattern compile = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
				Matcher matcher = compile.matcher(extra);
				if (matcher.find()) {
					youtubeUrl = extra;
				} else {
					contentInput.setText(extra);
				}
			}
		}
		
		if (StringUtils.isNotBlank(youtubeUrl)) {
			try {
				// The installed YouTube app's icon decorates the link row; if that app is missing
				// the error is logged and the layout's default image stays.
				Drawable appIcon = getPackageManager().getApplicationIcon("com.google.android.youtube");
				youtubeIcon.setImageDrawable(appIcon);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error("PerfectLolGuide", e);
			}
			youtubeText.setText(youtubeUrl);
			youtubeGroup.setVisibility(View.VISIBLE);
		} else {
			youtubeText.setText(null);
			youtubeGroup.setVisibility(View.GONE);
		}
		
		// Restored attachments get their thumbnails rebuilt and the attach button is hidden again
		// if the limit was already reached; a fresh start gets an empty list.
		if (attachments != null) {
			for (String fileName : (ArrayList<String>) attachments) {
				addThumbnail(fileName);
			}
			if (attachments.size() >= attachLimit) {
				attachButton.setVisibility(View.GONE);
			}
		} else {
			attachments = new ArrayList();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mStrYoutube", youtubeUrl);
		outState.putStringArrayList("mAttachList", attachments);
		outState.putInt("mDeleteThumbnailIndex", deleteIndex);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.board_write_attach:
			// Request code 0; onActivityResult checks only the result code, not this value.
			final Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);             
			startActivityForResult(intentGallery, 0);
			break;
		case R.id.board_write_submit_btn:
			submitPost();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Attachments alone do not trigger the discard confirmation; only a non-blank title, body
		// or video link does.
		String title = titleInput.getText().toString();
		String contents = contentInput.getText().toString();
		boolean hasText = StringUtils.isNotBlank(title);
		boolean hasDesc = StringUtils.isNotBlank(contents);
		boolean hasVideo = StringUtils.isNotBlank(youtubeUrl);
		if (hasText || hasDesc || hasVideo) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.board_write_cancel_confirm);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm, new BoardWriteCloseListener(this));
			builder.show();
		} else {
			super.onBackPressed();
		}
	}
	
	private void addAttachment(String filePath) {
		
		// Blank paths are ignored, and a path whose file is missing only shows a toast, so neither
		// reaches the list.
		if (StringUtils.isBlank(filePath)) {
			return;
		}
		
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			AppHelper.showToast(context, R.string.board_write_attach_not_exist, Toast.LENGTH_SHORT);
			return;
		}
		
		// Thumbnail first, then the list, then the limit check: with a limit of 3, adding the
		// third image hides the attach button.
		addThumbnail(filePath);
		attachments.add(filePath);
		if (attachments.size() >= attachLimit) {
			attachButton.setVisibility(View.GONE);
		}
	}
	
	private void addThumbnail(String filePath) {
		int thumbnailMargin = context.getResources().getDimensionPixelSize(R.dimen.board_write_attach_thumbnail_margin);
		ImageView thumbnail = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
		params.setMargins(thumbnailMargin, 0, thumbnailMargin, 0);
		thumbnail.setLayoutParams(params);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbnail.setBackgroundResource(R.drawable.bg_board_attach);
		// Loads the image from the file with memory caching on, scaled to the thumbnail width,
		// with no callback.
		thumbnailLoader.id(thumbnail).image(new File(filePath), true, thumbnailSize, null);
		// The path tag lets the shared click listener tell which attachment was tapped.
		thumbnail.setTag(filePath);
		thumbnail.setOnClickListener(thumbnailClickListener);
		thumbnailContainer.addView(thumbnail);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// toggle the soft keyboard after returning from the gallery
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs for every result, including a cancelled pick, before the result code is checked.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		if (resultCode == RESULT_OK) {
			Uri selectedImage = imageReturnedIntent.getData();
			// Reads the DATA column for the picked image's content URI to get a filesystem path,
			// which addAttachment then checks exists.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				addAttachment(filePath);
			}
			cursor.close();
		}
	}

	private void submitPost() {
		String titleString = titleInput.getText().toString();
		String contentString = contentInput.getText().toString();
		// The title is checked before the body, so with both blank only the title message shows
		// and the title gets focus.
		if (StringUtils.isBlank(titleString)) {
			AppHelper.showToast(context, R.string.board_write_need_title, Toast.LENGTH_SHORT);
			titleInput.requestFocus();
		} else if (StringUtils.isBlank(contentString)) {
			AppHelper.showToast(context, R.string.board_write_need_contents, Toast.LENGTH_SHORT);
			contentInput.requestFocus();
		} else if (uploadTask == null || uploadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			uploadTask = new BoardWriteTask(this, context);
			uploadTask.execute(new JSONObject[0]);
		}
	}
	
}
