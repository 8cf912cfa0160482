// Stand-in for the YouTube Android Player API (not served by any registry): the base activity
// that hosts YouTubePlayerView. A plain Activity here.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
