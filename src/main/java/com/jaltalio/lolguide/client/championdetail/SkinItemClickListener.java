/*
 * Handles taps on the skin grid by handing the chosen skin back to the calling activity as a
 * type-2 sale alarm and closing that activity. A skin already in the owner's saleAlarms only shows
 * a toast, and the screen stays open.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.query.ChampionSkin;
import com.jaltalio.lolguide.client2.R;

class SkinItemClickListener implements AdapterView.OnItemClickListener {
    final ChampionSkinListFragment owner;

    SkinItemClickListener(ChampionSkinListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Nothing happens when the entry or getActivity() is null.
        ChampionSkin item = owner.adapter.getItem(position);
        Activity activity = owner.getActivity();
        if(item != null && activity != null) {
            if(owner.saleAlarms.containsKey(item.skinId)) {
                AppHelper.showToast(owner.context, R.string.sale_alarm_already_added, Toast.LENGTH_SHORT);
            } else {
                Intent resultIntent = new Intent();
                // Type 2 is the alarm type the owner loaded into saleAlarms, which is why the
                // duplicate check above uses that map.
                resultIntent.putExtra("sale_alarm_type", 2);
                resultIntent.putExtra("sale_alarm_id", item.skinId);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        }
    }
}
