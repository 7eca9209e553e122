// Stand-in for the video player SDK's base activity (no registry serves that SDK).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
