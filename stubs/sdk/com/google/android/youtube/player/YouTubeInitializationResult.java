// Stand-in for the YouTube Android Player API (not served by any registry): why an
// initialization failed.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    DEVELOPER_KEY_INVALID
}
