package net.renlanor.poenews.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.FilterManager;

/**
 * Adapter for a row of avatar images built from drawables named "<entry>_avatar"; tapping an
 * avatar toggles it between full colour and greyscale.
 */
public class RecycleViewSpeAdapter extends RecyclerView.Adapter<RecycleViewSpeAdapter.SpeViewHolder> {

	private final int ACTIVE = 1;
	private final int INACTIVE = 2;
	private ArrayList<String> mDataset;
	public static FilterManager filterManager;
	RecyclerView mRecyclerView;
	static Context ctx;
	
	public static class SpeViewHolder extends RecyclerView.ViewHolder {
		private final int ACTIVE = 1;
		private final int INACTIVE = 2;
		public View viewSpeRow; 
		ImageView avatarSpe;
		public SpeViewHolder(View v) {
			super(v);
			viewSpeRow = v;
			avatarSpe =  v.findViewById(R.id.avatarSpe);
			avatarSpe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The status tag is set in onBindViewHolder, so a click before the first bind
					// would unbox null.
					int status = (Integer) avatarSpe.getTag(R.id.status);
					// The tag is flipped before the filter is applied, so the branch below tests
					// the status from before the click.
					avatarSpe.setTag(R.id.status, status==ACTIVE?INACTIVE:ACTIVE);
					if (status == ACTIVE) { // gray out the object
						setLocked((ImageView) view);
					} else { // return the color back
						setUnlocked((ImageView) view);
					}
				}
			});
			initialize();
		}
		public static void setLocked(ImageView target) {
			ColorMatrix matrix = new ColorMatrix();
			// A saturation of 0 turns the matrix into a greyscale conversion.
			matrix.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			target.setColorFilter(filter);

		}
		public static void setUnlocked(ImageView target) {
			target.setColorFilter(null);
		}
		public void initialize() {
		}
	}

	public RecycleViewSpeAdapter(ArrayList<String> myDataset, Context context, FilterManager fm) {
		mDataset = myDataset;
		ctx = context;
		filterManager = fm;
	}

	@Override
	public SpeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_spe, parent, false);
		return new SpeViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final SpeViewHolder holder, int position) {

		Context c = holder.avatarSpe.getContext();
		// getIdentifier returns 0 when no "<entry>_avatar" drawable exists, and that 0 then goes
		// straight to getDrawable.
		int resID = c.getResources().getIdentifier(mDataset.get(position)+"_avatar", "drawable", c.getPackageName());
		holder.avatarSpe.setImageDrawable(ContextCompat.getDrawable(c, resID));
		holder.avatarSpe.setTag(R.id.avatarid, mDataset.get(position));
		// Every bind resets the status to ACTIVE and clears the grey filter, so a toggle made
		// before the holder is recycled is not carried over to the next bind.
		holder.avatarSpe.setTag(R.id.status, ACTIVE);
		SpeViewHolder.setUnlocked(holder.avatarSpe);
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
	public void refresh(List<String> newDataset) {
		refresh(newDataset, 0);
	}

	/**
	 * refresh the data of recyclerview
	 * @param newDataset the new dataset
	 * @param newPosition the new position to scroll to
	 */
	public void refresh(List<String> newDataset, int newPosition) {
		// The list is cleared and refilled in place, so a caller that passes this adapter's own
		// list empties it before addAll runs.
		mDataset.clear();
		mDataset.addAll(newDataset);
		notifyDataSetChanged();
		// An empty list skips the scroll; mRecyclerView is set only once the adapter is attached.
		if (mDataset.size() > 0) {
			scrollToPosition(newPosition);
		}
	}

	/**
	 * return the position of the first visible item
	 * @return the position
	 */
	public int findFirstVisibleItemPosition() {
		// This works only with a LinearLayoutManager or a subclass of it; any other layout manager
		// throws ClassCastException.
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
