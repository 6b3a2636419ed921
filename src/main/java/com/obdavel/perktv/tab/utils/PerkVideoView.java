package com.obdavel.perktv.tab.utils;

import android.content.Context;
import android.widget.VideoView;

/** A VideoView that tells its listener when playback starts, pauses or seeks. */
public class PerkVideoView extends VideoView {
    public interface PlayPauseListener {
        void onPlay();

        void onPause();

        /** ffwdrwd is true for a seek backward, false for one forward. */
        void onSeekTo(boolean ffwdrwd);
    }

    private PlayPauseListener playPauseListener;

    public PerkVideoView(Context context) {
        super(context);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null)
            playPauseListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null)
            playPauseListener.onPause();
    }

    @Override
    public void seekTo(int msec) {
        boolean backward = msec < getCurrentPosition();
        super.seekTo(msec);
        if (playPauseListener != null)
            playPauseListener.onSeekTo(backward);
    }
}
