// Stand-in for the video player SDK's thumbnail view (no registry serves that SDK): fetches no
// picture; a video's thumbnail is a plain colour made from its id, and setVideo reports it loaded.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        final YouTubeThumbnailView view = this;
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader() {
            private OnThumbnailLoadedListener loadedListener;

            @Override
            public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
                loadedListener = listener;
            }

            // Nothing is fetched and onThumbnailError never comes, unlike the SDK, which loads a
            // picture over the network.
            @Override
            public void setVideo(String videoId) {
                float hue = Math.abs(videoId.hashCode() % 360);
                setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{hue, 0.6f, 0.7f})));
                setContentDescription(videoId);
                if (loadedListener != null) {
                    loadedListener.onThumbnailLoaded(view, videoId);
                }
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
