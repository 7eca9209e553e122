// Stand-in for the video player SDK's player view (no registry serves that SDK): it plays
// nothing; initialize reports success at once and loadVideo shows the loaded video's id.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView screen;
    private String videoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Succeeds at once, within this call. The SDK answers later and can fail.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                videoId = id;
                screen.setText("Video " + id);
            }
        }, false);
    }

    /** The id of the loaded video, null before loadVideo. */
    public String getVideoId() {
        return videoId;
    }
}
