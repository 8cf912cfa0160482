// Stand-in for the Vitamio SDK's MediaPlayer (not served by any registry). It decodes and
// renders nothing: it takes the calls, keeps the player's state, and reports through the
// listeners set on it. prepareAsync() connects to the stream and reports onPrepared when the
// server answers with success, onError otherwise.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private final Handler handler;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private String path;
    private boolean playing;
    private boolean released;
    private float leftVolume = 1f, rightVolume = 1f;

    public MediaPlayer(Context context) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setDataSource(String path) {
        if (path == null || path.isEmpty())
            throw new IllegalArgumentException("no data source");
        this.path = path;
    }

    public void prepareAsync() {
        if (path == null)
            throw new IllegalStateException("no data source");
        new Thread(() -> {
            int code;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
                con.setConnectTimeout(10000);
                code = con.getResponseCode();
                con.disconnect();
            } catch (Exception e) {
                code = -1;
            }
            final int responseCode = code;
            handler.post(() -> {
                if (released)
                    return;
                if (responseCode >= 200 && responseCode < 300) {
                    if (preparedListener != null) preparedListener.onPrepared(this);
                } else if (errorListener == null || !errorListener.onError(this, MEDIA_ERROR_UNKNOWN, responseCode)) {
                    if (completionListener != null) completionListener.onCompletion(this);
                }
            });
        }).start();
    }

    public void start() {
        playing = true;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }
}
