/*
 * Plays one YouTube video full screen, using the id passed in the launching intent's "idvideo"
 * extra. The player view is initialized with the app's API key string, and the video is loaded
 * only from the success callback.
 */
package net.renlanor.poenews;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class FullscreenPlayActivity extends YouTubeBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_play);

        // The id is read before initialization so the listener below can capture it as a final
        // local.
        final String idVideo = (String) getIntent().getSerializableExtra("idvideo");
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youTubePlayerView);

        // The player is handed back only through this listener, so the video cannot be loaded
        // before the success callback runs.
        youTubePlayerView.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.loadVideo(idVideo);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
    }
}
