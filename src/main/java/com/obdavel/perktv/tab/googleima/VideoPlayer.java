/*
 * Declares the controls a video player exposes (loading, playing, seeking and stopping), plus a
 * callback interface through which registered listeners learn of playback events.
 */
package com.obdavel.perktv.tab.googleima;

public interface VideoPlayer {
    void stopPlayback();

    void play();

    void pause();

    void seekTo(int position);

    int getCurrentPosition();

    void setVideoPath(String url);

    int getDuration();

    public interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onCompleted();

        void onError();
    }

    void addPlayerCallback(PlayerCallback callback);
}
