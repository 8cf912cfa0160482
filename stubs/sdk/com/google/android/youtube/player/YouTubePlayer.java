// Stand-in for the YouTube Android Player API (not served by any registry): the player handed to
// OnInitializedListener, with its listeners. Only the members this project calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void loadVideo(String videoId);
    void play();
    void pause();
    void seekToMillis(int milliSeconds);
    int getCurrentTimeMillis();
    int getDurationMillis();
    void release();
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    enum ErrorReason {
        NOT_PLAYABLE
    }
}
