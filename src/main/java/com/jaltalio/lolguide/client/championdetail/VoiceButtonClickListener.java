/*
 * Opens a ChampionVoiceFragment for the champion in the owning fragment's arguments, using the
 * clicked view's String tag as the suffix, and adds it under the tag "dialog".
 */
package com.jaltalio.lolguide.client.championdetail;

import android.os.Bundle;
import android.view.View;

import com.jaltalio.lolguide.client.sync.Champion;

class VoiceButtonClickListener implements View.OnClickListener {

    final ChampionBasicInfoFragment fragment;

    VoiceButtonClickListener(ChampionBasicInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle arguments = fragment.getArguments();

        Champion data = null;
        if (arguments != null)
            data = (Champion)arguments.getSerializable("data");

        if (data != null) {
            final String suffix = (String)v.getTag();

            ChampionVoiceFragment voiceFragment = ChampionVoiceFragment.newInstance(data.championId, suffix);

            final String tag = "dialog";
            // Added without a container id, so the fragment is not placed in any layout. The
            // commit runs asynchronously, and nothing is added when there is no Champion argument.
            fragment.getFragmentManager().beginTransaction().add(voiceFragment, tag).commit();
        }
    }

}
