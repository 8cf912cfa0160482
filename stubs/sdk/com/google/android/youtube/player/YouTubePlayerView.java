// Stand-in for the YouTube Android Player API (not served by any registry). It renders nothing:
// it takes the player calls, keeps the player's state (video, playing, position) and reports it
// through the listeners set on it, so that the project's code runs.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty())
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        else
            listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private int position;       // ms, up to startedAt while playing
        private long startedAt;

        @Override public void loadVideo(String id) {
            if (id == null || id.isEmpty()) {
                if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                return;
            }
            videoId = id;
            playing = false;
            position = 0;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(id);
                stateListener.onVideoStarted();
            }
            play();
        }

        @Override public void play() {
            if (videoId == null || playing) return;
            playing = true;
            startedAt = SystemClock.elapsedRealtime();
            if (playbackListener != null) playbackListener.onPlaying();
        }

        @Override public void pause() {
            if (!playing) return;
            position = getCurrentTimeMillis();
            playing = false;
            if (playbackListener != null) playbackListener.onPaused();
        }

        @Override public void seekToMillis(int milliSeconds) {
            position = milliSeconds;
            startedAt = SystemClock.elapsedRealtime();
            if (playbackListener != null) playbackListener.onSeekTo(milliSeconds);
        }

        @Override public int getCurrentTimeMillis() {
            return playing ? position + (int) (SystemClock.elapsedRealtime() - startedAt) : position;
        }

        @Override public int getDurationMillis() {
            return 0;   // nothing is rendered, so no length is known
        }

        @Override public void release() {
            playing = false;
            videoId = null;
            stateListener = null;
            playbackListener = null;
        }

        @Override public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
