package com.jaltalio.lolguide.client.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * Caches a voice row's views. It is stored as the row's tag.
 */
class ChampionVoiceViewHolder {

    // Voice title
    public TextView titleText;
    // Play icon button
    public Button playButton;
    // Download voice button
    public Button downloadButton;
}
