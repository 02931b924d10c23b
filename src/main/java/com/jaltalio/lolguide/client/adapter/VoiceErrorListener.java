/*
 * Reports a MediaPlayer error during voice playback with a short toast in the adapter's context;
 * returning false tells MediaPlayer the error was not handled here.
 */
package com.jaltalio.lolguide.client.adapter;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

class VoiceErrorListener implements MediaPlayer.OnErrorListener {

    final ChampionVoiceAdapter adapter;

    VoiceErrorListener(ChampionVoiceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppHelper.showToast(adapter.context, R.string.youtube_play_failure, Toast.LENGTH_SHORT);

        return false;
    }
}
