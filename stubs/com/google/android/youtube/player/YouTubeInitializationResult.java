// Stand-in for the video player SDK's initialization result (no registry serves that SDK).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
