/*
 * Handles taps on ChampionListFragment's champion grid. When the fragment was opened with mode 2,
 * the tapped champion is handed back to the calling activity as a sale alarm choice and that
 * activity closes. Otherwise the champion's detail screen opens. A position with no entry does
 * nothing.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client2.R;

class ChampionClickListener implements AdapterView.OnItemClickListener {
    final ChampionListFragment owner;

    ChampionClickListener(ChampionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // getEntry can return null for a position; that case skips every branch below.
        Champion champion = this.owner.gridAdapter.getEntry(position);
        // 아이템을 찾았으면 상세 화면 이동
        if (champion != null) {
            // Missing arguments are treated as the ordinary detail mode, not as an error; only an
            // explicit mode of 2 selects the alarm path.
            Bundle bundle = owner.getArguments();
            // 할인 알람 등록
            if (bundle != null && bundle.getInt("mode") == 2) {
                // A champion already in alarmMap is not returned again; the screen stays open with
                // a toast.
                if (owner.alarmMap.containsKey(champion.championId)) {
                    AppHelper.showToast(owner.context, R.string.sale_alarm_already_added, Toast.LENGTH_SHORT);
                } else {
                    Activity activity = owner.getActivity();
                    if(activity != null) {
                        Intent resultIntent = new Intent();
                        // Type 1 marks a champion alarm, where SkinItemClickListener uses 2 for
                        // skins.
                        resultIntent.putExtra("sale_alarm_type", 1);
                        resultIntent.putExtra("sale_alarm_id", champion.championId);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                }
            // 일반 상세보기모드
            } else {
                Intent intent = new Intent(owner.context, ChampionDetailActivity.class);
                intent.putExtra("id", champion.championId);
                owner.startActivity(intent);
            }
        }
    }
}
