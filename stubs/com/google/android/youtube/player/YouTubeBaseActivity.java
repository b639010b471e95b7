/*
 * Stand-in for the YouTube Android Player API (not served by any registry): a plain Activity that
 * hosts YouTubePlayerView. It plays nothing.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
