/*
 * Dialog listing a champion's voice lines, either for the base champion or for one skin.
 * newInstance stores both ids in the arguments. onViewCreated reads them back, titles the dialog
 * with the skin name or the champion name, and fills the list from ChampionVoiceDao with the same
 * two ids. onDestroyView calls release() on the list's adapter before the view goes away.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltalio.lolguide.client.adapter.ChampionVoiceAdapter;
import com.jaltalio.lolguide.client.base.BaseDialogFragment;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.ChampionDao;
import com.jaltalio.lolguide.client.sync.ChampionSkin;
import com.jaltalio.lolguide.client.sync.ChampionSkinDao;
import com.jaltalio.lolguide.client.sync.ChampionVoiceDao;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class ChampionVoiceFragment extends BaseDialogFragment {

    private Context context;

    /**
     * These two keys must match the ones read back in onViewCreated(View, Bundle). A blank skinId
     * selects the base champion's voices.
     */
    public static ChampionVoiceFragment newInstance(String championId, String skinId) {
        ChampionVoiceFragment fragment = new ChampionVoiceFragment();
        Bundle args = new Bundle();
        args.putString("championId", championId);
        args.putString("skinId", skinId);

        fragment.setArguments(args);
        return fragment;

    }

    // 뷰 생성
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.champion_voice_fragment, container, false);
        return view;
    }

    // 뷰 생성 후 제목과 목록 설정
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        Bundle bundle = getArguments();

        String championId = bundle.getString("championId");
        String skinId = bundle.getString("skinId");

        // A non-blank skinId titles the dialog with that skin's name; a blank one takes the
        // base-champion branch.
        if(StringUtils.isNotBlank(skinId)) {
            ChampionSkin skinItem = ChampionSkinDao.querySkin(context, championId, skinId);
            getDialog().setTitle(getResources().getString(R.string.champion_detail_voice_skin, skinItem.name));
        } else {
            Champion item = ChampionDao.getChampion(context, championId);
            getDialog().setTitle(getResources().getString(R.string.champion_detail_voice_base, item.name));
        }

        // skinId is passed through unchanged, blank or not, so the DAO gets the same value that
        // chose the title.
        ArrayList items = ChampionVoiceDao.queryChampionVoices(context, championId, skinId);

        ChampionVoiceAdapter adapter = new ChampionVoiceAdapter(context,
                R.layout.champion_voice_list_item, items);

        ListView listView = (ListView) view.findViewById(R.id.champion_voice_fragment_list);
        listView.setAdapter(adapter);
    }

    // 목록이 사라지면 재생 중인 음성도 놓는다.
    @Override
    public void onDestroyView() {
        // The adapter is fetched back from the list view rather than kept in a field, and
        // release() runs before super.onDestroyView() while getView() still returns the view.
        ListView listView = (ListView) getView().findViewById(R.id.champion_voice_fragment_list);
        ((ChampionVoiceAdapter) listView.getAdapter()).release();
        super.onDestroyView();
    }
}
