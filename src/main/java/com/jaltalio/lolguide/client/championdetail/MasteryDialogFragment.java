/*
 * Shows one mastery in a dialog with its name, image and description. newInstance stores the
 * mastery in the fragment arguments, and onViewCreated reads it back, removes the dialog title and
 * background, and fills the views. The description may hold several parts separated by "|"; these
 * are numbered and joined into HTML before display. onViewCreated uses the argument without a null
 * check, so the dialog must be created through newInstance with a non-null mastery.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.base.BaseDialogFragment;
import com.jaltalio.lolguide.client.sync.Mastery;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client2.R;

import java.util.StringTokenizer;

public class MasteryDialogFragment extends BaseDialogFragment {
	
	private Context context;
	
	private TextView nameText;
	private TextView descriptionText;
	private ImageView image;
	
	/**
	 * The mastery is stored under the key "item", which onViewCreated() reads back. It must
	 * therefore be Serializable.
	 */
	public static MasteryDialogFragment newInstance(Mastery item) {
		MasteryDialogFragment f = new MasteryDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mastery_dialog, container, false);
	}
	
	@Override
	public void onViewCreated(View mainView, Bundle savedInstanceState) {
		super.onViewCreated(mainView, savedInstanceState);
		
		context = getActivity();
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window background, only the layout's own drawing is visible around
		// the content.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		AQuery loader = new AQuery(context);
		
		Resources res = getResources();
		int imageSize = res.getDimensionPixelSize(R.dimen.mastery_list_image_size);
		
		Mastery item = (Mastery)getArguments().getSerializable("item");
		
		nameText = (TextView)mainView.findViewById(R.id.mastery_dialog_name_text);
		image = (ImageView)mainView.findViewById(R.id.mastery_dialog_image);
		descriptionText = (TextView)mainView.findViewById(R.id.mastery_dialog_description_text);
		
		nameText.setText(item.name);
		ResourceDownloader.loadImageInto(context, loader, image, 6, item.image, imageSize);
		
		// item.description must not be null, or the tokenizer throws. For example, "a|b|c" gives 3
		// tokens, each formatted with numbers 1, 2 and 3. "a" gives 1 token, shown as-is without a
		// number. An empty string gives 0 tokens, so the loop adds nothing and the text is empty.
		StringTokenizer st = new StringTokenizer(item.description, "|");
		
		StringBuffer desc = new StringBuffer();
		if (st.countTokens() == 1) {
			desc.append(st.nextToken());
			
		} else {
			int itemNo = 1;
			while (st.hasMoreTokens()) {
				// The line break goes only between entries, never before the first.
				if (desc.length() > 0) {
					desc.append("<br/>");
				}
				desc.append(res.getString(R.string.mastery_detail_description_format, itemNo++, st.nextToken()));
			}
		}
		
		// fromHtml turns the inserted line breaks, and any markup inside the description, into
		// styled text.
		descriptionText.setText(Html.fromHtml(desc.toString()));
	}
}
