/*
 * Shows the ascendancy avatars from the ascendanceNumlist array, greyed out whenever a name is not
 * in the filter manager's selected list. Tapping an avatar flips its status tag, greys or restores
 * it, removes the name from or adds it to the filter manager, re-reads the selection, and asks the
 * shared AdapterManager to refresh every adapter except "ascendancy". The filter manager, the
 * cached selection, the adapter manager and the activity are static and shared by all instances
 * and holders, so the constructor must run before holders are created or clicked.
 */
package net.renlanor.poenews.adapter.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import net.renlanor.poenews.manager.AdapterManager;
import net.renlanor.poenews.manager.FilterManager;
import net.renlanor.poenews.manager.LocaleHelper;

public class FilterAscendancyAdapter extends RecyclerView.Adapter<FilterAscendancyAdapter.ViewHolder> {

	private final int ACTIVE = 1;
	private final int INACTIVE = 2;
	private ArrayList<String> mDataset;
	private String[] aAscendancy;
	public static FilterManager filterManager;
	/**
	 * Static cache of the selected names, so both the holder's click handling and onBindViewHolder
	 * read the same list; it is reloaded after every toggle and in refresh().
	 */
	public static List<String> aAscendancyPref;
	/**
	 * A single static instance; setAdapterManager replaces it for every instance of this adapter.
	 */
	private static AdapterManager adapterManager = new AdapterManager();
	RecyclerView mRecyclerView;
	static Context ctx;
	public static Activity activity;

	public AdapterManager getAdapterManager() {
		return adapterManager;
	}

	/**
	 * Binding looks up drawables through the resources returned by LocaleHelper.onAttach, while
	 * the constructor uses ctx.getResources() directly.
	 */
	public static Resources getResources(Context context) {
		return LocaleHelper.onAttach(context).getResources();
	}

	public void setAdapterManager(AdapterManager am) {
		adapterManager = am;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final int ACTIVE = 1;
		private final int INACTIVE = 2;
		public View viewRow;
		/**
		 * A saturation of 0 turns the image grey; the filter is built once per holder and reused
		 * on every lock.
		 */
		ColorMatrixColorFilter cf;
		ImageView avatar;
		public ViewHolder(View v) {
			super(v);
			viewRow = v;
			avatar =  v.findViewById(R.id.avatarSpe);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The status comes from the tag set in the last bind, and the branch below
					// acts on the value read before the toggle.
					int status = (Integer) avatar.getTag(R.id.status);
					// toggle status
					avatar.setTag(R.id.status, status==ACTIVE?INACTIVE:ACTIVE);
					if (status == ACTIVE) { // gray out the object
						setLocked((ImageView) view, true);
					} else { // return the color back
						setUnlocked((ImageView) view, true);
					}
					// refresh the other adapters
					adapterManager.refreshAllOther("ascendancy");
				}
			});
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			cf = new ColorMatrixColorFilter(matrix);
		}

		/**
		 * The one-argument forms only repaint (apply is false); binding uses them so that
		 * redrawing never changes the filter manager.
		 */
		public void setLocked(ImageView target) {
			this.setLocked(target, false);
		}
		public void setLocked(final ImageView target, boolean apply) {
			// The repaint is posted to the UI thread, while the filter manager update below runs
			// at once on the calling thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					target.setColorFilter(cf);
				}
			});
			if (apply) {
				// The avatarid tag holds the lowercased name set in onBindViewHolder; the
				// selection is re-read so that later binds show the change.
				filterManager.removeAscendancy((String)(target.getTag(R.id.avatarid)));
				aAscendancyPref = filterManager.getAscendancy();
			}
		}
		public void setUnlocked(ImageView target) {
			this.setUnlocked(target, false);
		}
		public void setUnlocked(final ImageView target, boolean apply) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					target.setColorFilter(null);
				}
			});
			if (apply) {
				filterManager.setAscendancy((String) (target.getTag(R.id.avatarid)));
				aAscendancyPref = filterManager.getAscendancy();
			}
		}
	}

	public FilterAscendancyAdapter(Context context, FilterManager fm, Activity act) {
		activity = act;
		mDataset = new ArrayList<String>();
		ctx = context;
		filterManager = fm;
		// Only names that have a drawable are kept, lowercased; for example "Abc" is kept as "abc"
		// only if abc_avatar exists, since getIdentifier returns 0 when it does not.
		aAscendancy = ctx.getResources().getStringArray(R.array.ascendanceNumlist);
		aAscendancyPref = filterManager.getAscendancy();
		for (String stringResourceName: aAscendancy) {
			int resID = ctx.getResources().getIdentifier(stringResourceName.toLowerCase()+"_avatar", "drawable", ctx.getPackageName());
			if (resID > 0) {
				mDataset.add(stringResourceName.toLowerCase());
			}
		}
	}

	@Override
	public FilterAscendancyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_spe, parent, false);
		return new FilterAscendancyAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final FilterAscendancyAdapter.ViewHolder holder, int position) {
		int resID = getResources(ctx).getIdentifier(mDataset.get(position)+"_avatar", "drawable", ctx.getPackageName());
		holder.avatar.setImageDrawable(ContextCompat.getDrawable(ctx, resID));
		holder.avatar.setTag(R.id.avatarid, mDataset.get(position));
		// The name counts as selected if it matches any entry ignoring case; ACTIVE rows are shown
		// in colour and INACTIVE rows in grey.
		holder.avatar.setTag(R.id.status, isContains(aAscendancyPref, mDataset.get(position))?ACTIVE:INACTIVE);
		if (isContains(aAscendancyPref, mDataset.get(position)) == false) {
			holder.setLocked(holder.avatar);
		} else {
			holder.setUnlocked(holder.avatar);
		}
	}

	/**
	 * A linear scan that ignores case; an empty list gives false.
	 */
	public boolean isContains(List<String> filters, String value) {
		for (String filter: filters) {
			if (filter.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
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
	 * reload the selected ascendancies from the filter manager and redraw
	 */
	public void refresh() {
		// Reloads the selection and rebinds every row, so each avatar's grey state follows the
		// filter manager again.
		aAscendancyPref = filterManager.getAscendancy();
		notifyDataSetChanged();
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
		// Replaces in place the list built in the constructor.
		mDataset.clear();
		mDataset.addAll(newDataset);
		notifyDataSetChanged();
		if (mDataset.size() > 0) {
			scrollToPosition(newPosition);
		}
	}

	/**
	 * return the position of the first visible item
	 * @return the position
	 */
	public int findFirstVisibleItemPosition() {
		// Needs onAttachedToRecyclerView to have run and a LinearLayoutManager on the view.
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
