/*
 * Handles a tap on a voice row's play button by reading the clip URL from the button's tag and
 * passing it to the adapter's playAudio.
 */
package com.jaltalio.lolguide.client.adapter;

import android.view.View;

class VoicePlayClickListener implements View.OnClickListener {

    final ChampionVoiceAdapter adapter;

    VoicePlayClickListener(ChampionVoiceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final String url = (String) v.getTag();
        adapter.playAudio(url);
    }
}
