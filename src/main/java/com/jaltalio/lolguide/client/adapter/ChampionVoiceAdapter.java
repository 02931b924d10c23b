/*
 * Lists champion voice clips as rows with a title, a play button and a download button, and plays
 * clips through one MediaPlayer shared by the whole adapter. getView tags both buttons with the
 * clip URL. The two click listeners, one instance each for all rows, read that tag back and either
 * call playAudio or hand the URL to ResourceDownloader. playAudio reuses the player, and the
 * prepared and error listeners start playback or show a toast; release frees the player.
 */
package com.jaltalio.lolguide.client.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.ChampionVoice;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class ChampionVoiceAdapter extends ArrayAdapter {

    /**
     * Created lazily by playAudio and set back to null by release, so only one clip plays at a
     * time.
     */
    private MediaPlayer player = null;
    private View.OnClickListener playClickListener = new VoicePlayClickListener(this);
    private View.OnClickListener downloadClickListener = new VoiceDownloadClickListener(this);

    Context context;
    private LayoutInflater inflater;
    private int layoutId;
    private ArrayList voices;

    public ChampionVoiceAdapter(final Context context, final int layoutId, final ArrayList voices) {
        super(context, layoutId, voices);

        this.context = context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public ChampionVoice getItem(final int position) {
        return (ChampionVoice) voices.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ChampionVoiceViewHolder holder = null;
        ChampionVoice voice = null;

        try {
            voice = (ChampionVoice) voices.get(position);

            if (null == view) {
                view = inflater.inflate(layoutId, parent, false);

                holder = new ChampionVoiceViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.champion_voice_list_item_title_text);
                holder.playButton = (Button) view.findViewById(R.id.champion_voice_list_item_play_btn);
                holder.downloadButton = (Button) view.findViewById(R.id.champion_voice_list_item_download_btn);

                view.setTag(holder);
            } else {
                holder = (ChampionVoiceViewHolder) view.getTag();
            }

            // A null entry leaves the row as inflated or recycled, with no new title or tags.
            if (null == voice) {
                return view;
            }

            if (StringUtils.isNotBlank(voice.title)) {
                holder.titleText.setText(voice.title);
            } else {

                // Falls back to a numbered title built from position + 1, so the first untitled
                // row reads as number 1.
                final String titleText = context.getResources().getString(R.string.champion_detail_voice_title_default, position + 1);

                holder.titleText.setText(titleText);
            }

            // The URL rides on each button's tag because the listeners are shared by every row.
            holder.playButton.setTag(voice.url);
            holder.downloadButton.setTag(voice.url);

            holder.playButton.setOnClickListener(playClickListener);
            holder.downloadButton.setOnClickListener(downloadClickListener);

        } catch (Exception ex) {
            Logger.error("PerfectLolGuide", ex);
        }

        return view;
    }

    void playAudio(final String url) {
        try {
            // A reused player is stopped if it is playing and then reset to the idle state, which
            // MediaPlayer requires before setDataSource accepts a new source.
            if (null == player) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                if (player.isPlaying()) {
                    player.stop();
                }

                player.reset();
            }

            player.setDataSource(url);
            // Preparation runs asynchronously; playback begins when
            // VoicePreparedListener.onPrepared fires.
            player.prepareAsync();
            player.setOnPreparedListener(new VoicePreparedListener(this));
            player.setOnErrorListener(new VoiceErrorListener(this));

        } catch (Exception ex) {
            // Failures from setting the source or starting preparation are logged and reported
            // with a short toast.
            Logger.error("PerfectLolGuide", ex);

            AppHelper.showToast(context, R.string.youtube_play_failure, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops and releases the shared player once the list is gone.
     */
    public void release() {
        if (null != player) {
            player.release();
            // Clearing the field makes the next playAudio build a new player rather than reuse the
            // released one.
            player = null;
        }
    }
}
