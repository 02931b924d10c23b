/*
 * Starts voice playback as soon as the shared player finishes the asynchronous preparation begun
 * in playAudio.
 */
package com.jaltalio.lolguide.client.adapter;

import android.media.MediaPlayer;

class VoicePreparedListener implements MediaPlayer.OnPreparedListener {

    final ChampionVoiceAdapter adapter;

    VoicePreparedListener(ChampionVoiceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
