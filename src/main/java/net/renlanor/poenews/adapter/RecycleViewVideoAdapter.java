/*
 * Shows a list of videos, each row holding an HTML-rendered title, a YouTube thumbnail and a play
 * button that opens FullscreenPlayActivity for that video. Each holder starts the asynchronous
 * thumbnail initialization as soon as it is created, and keeps its state in three view tags:
 * initialization status, the loader and the current video id. A bind always writes the id tag
 * first and then acts by status: it loads the id at once when a loader is ready, leaves it for the
 * success callback while initializing, and starts over after a failure. The constructor must run
 * before any holder is created, because holders read the static context.
 */
package net.renlanor.poenews.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.FullscreenPlayActivity;
import net.renlanor.poenews.R;
import net.renlanor.poenews.objects.BuildItem;

public class RecycleViewVideoAdapter extends RecyclerView.Adapter<RecycleViewVideoAdapter.VideoViewHolder> {

	/**
	 * Status codes stored in the R.id.initialize tag; the holder keeps its own copies because a
	 * static nested class cannot read the adapter's instance fields.
	 */
	private final int UNINITIALIZED = 1;
	private final int INITIALIZING = 2;
	private final int INITIALIZED = 3;
	private ArrayList<BuildItem.Video> mDataset;
	RecyclerView mRecyclerView;
	/**
	 * Static so the static holder can reach it for the API key and for starting the activity; each
	 * new adapter overwrites it for every holder.
	 */
	static Context ctx;
	
	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		private final int UNINITIALIZED = 1;
		private final int INITIALIZING = 2;
		private final int INITIALIZED = 3;
		public View viewVideoRow; 
		TextView title;
		ImageButton playButton;
		YouTubeThumbnailView youTubeThumbnailView;
		public VideoViewHolder(View v) {
			super(v);
			viewVideoRow = v;
			title =  v.findViewById(R.id.title);
			playButton = v.findViewById(R.id.playButton);
			youTubeThumbnailView = v.findViewById(R.id.youTubePlayerView);
			this.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// run action passing video id
					// Open activity to fullscreen play video
					Intent intent = new Intent(ctx, FullscreenPlayActivity.class);
					// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a
					// context that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The id is read from the tag at click time, so it is the one from this
					// holder's latest bind.
					intent.putExtra("idvideo", (String)youTubeThumbnailView.getTag(R.id.videoid));
					ctx.startActivity(intent);
				}
			});
			initialize();
		}

		public void initialize() {
			// INITIALIZING is set before the asynchronous call so that a bind arriving meanwhile
			// neither re-initializes nor looks for a loader.
			youTubeThumbnailView.setTag(R.id.initialize, INITIALIZING);
			youTubeThumbnailView.setTag(R.id.thumbnailloader, null);
			youTubeThumbnailView.setTag(R.id.videoid, "");

			this.youTubeThumbnailView.initialize(ctx.getString(R.string.youtube_api_key),
					new YouTubeThumbnailView.OnInitializedListener() {
						@Override
						public void onInitializationSuccess(YouTubeThumbnailView view, final YouTubeThumbnailLoader loader) {
							// The loader is kept in a tag so later binds can call setVideo on it
							// directly instead of initializing again.
							youTubeThumbnailView.setTag(R.id.initialize, INITIALIZED);
							youTubeThumbnailView.setTag(R.id.thumbnailloader, loader);

							// Both callbacks are empty, so nothing happens after a thumbnail loads
							// or fails.
							loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
								@Override
								public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
								}

								@Override
								public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
								}
							});
							// load the video bound while the loader was initializing
							String videoid = (String)youTubeThumbnailView.getTag(R.id.videoid);
							// The "" written by initialize() means no bind has happened yet, so
							// there is nothing to load.
							if (videoid != null && !videoid.isEmpty()) {
								loader.setVideo(videoid);
							}
						}
						@Override
						public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult t) {
							// Going back to UNINITIALIZED makes the next bind of this holder call
							// initialize() again.
							youTubeThumbnailView.setTag(R.id.initialize, UNINITIALIZED);
						}
					});
		}
	}

	public RecycleViewVideoAdapter(ArrayList<BuildItem.Video> myDataset, Context context) {
		mDataset = myDataset;
		ctx = context;
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_video, parent, false);
		return new VideoViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final VideoViewHolder holder, int position) {
		// The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N); older
		// versions use the one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			holder.title.setText(Html.fromHtml(mDataset.get(position).getTitle(), Html.FROM_HTML_MODE_COMPACT));
		} else {
			holder.title.setText(Html.fromHtml(mDataset.get(position).getTitle()));
		}
		// The id is written before the status check so that both the immediate path and the
		// deferred success callback read the same value.
		holder.youTubeThumbnailView.setTag(R.id.videoid, mDataset.get(position).getHref());
		// UNINITIALIZED retries initialization, INITIALIZED loads at once, and INITIALIZING does
		// nothing here because the success callback will read the tag.
		int initialization = (Integer) holder.youTubeThumbnailView.getTag(R.id.initialize);
		if (initialization == UNINITIALIZED) {
			holder.initialize();
			// initialize() resets the id to "", so it is stored again for the success callback.
			holder.youTubeThumbnailView.setTag(R.id.videoid, mDataset.get(position).getHref());
		} else if (initialization == INITIALIZED) {
			YouTubeThumbnailLoader loader = (YouTubeThumbnailLoader) holder.youTubeThumbnailView.getTag(R.id.thumbnailloader);
			loader.setVideo(mDataset.get(position).getHref());
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mRecyclerView = recyclerView;
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * refresh the data of recyclerview
	 * @param newDataset the new dataset
	 */
	public void refresh(List<BuildItem.Video> newDataset) {
		refresh(newDataset, 0);
	}

	/**
	 * refresh the data of recyclerview
	 * @param newDataset the new dataset
	 * @param newPosition the new position to scroll to
	 */
	public void refresh(List<BuildItem.Video> newDataset, int newPosition) {
		// mDataset is the same list that was passed to the constructor, so clearing it here also
		// empties the caller's list before the new items are added.
		mDataset.clear();
		mDataset.addAll(newDataset);
		notifyDataSetChanged();
		// The scroll is skipped for an empty list; newPosition is passed on unchecked.
		if (mDataset.size() > 0) {
			scrollToPosition(newPosition);
		}
	}

	/**
	 * return the position of the first visible item
	 * @return the position
	 */
	public int findFirstVisibleItemPosition() {
		// Works only after onAttachedToRecyclerView has stored the view, and only when its layout
		// manager is a LinearLayoutManager.
		return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
	}

	/**
	 * scroll to the given position
	 * @param newPosition the new position to scroll to
	 */
	public void scrollToPosition(int newPosition) {
		mRecyclerView.scrollToPosition(newPosition);
	}
}
