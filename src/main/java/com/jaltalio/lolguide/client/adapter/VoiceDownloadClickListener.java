/*
 * Handles a tap on a voice row's download button by reading the clip URL from the button's tag,
 * set in ChampionVoiceAdapter.getView. It passes that URL, with the adapter's context, to
 * ResourceDownloader.downloadFile.
 */
package com.jaltalio.lolguide.client.adapter;

import android.view.View;

import com.jaltalio.lolguide.client.support.ResourceDownloader;

class VoiceDownloadClickListener implements View.OnClickListener {

    final ChampionVoiceAdapter adapter;

    VoiceDownloadClickListener(ChampionVoiceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final String downloadUrl = (String) v.getTag();
        ResourceDownloader.downloadFile(adapter.context, downloadUrl);
    }
}
