/*
 * Lists each class from the classNumlist array except "all", giving each row a class title and a
 * three-column nested grid of ascendancies. Each holder builds its own FilterBigAscendancyAdapter
 * once, from the static context, filter manager and activity, which is why the constructor must
 * run before any holder exists. A bind only sets the title and passes the class's ascendancy array
 * to that nested adapter.
 */
package net.renlanor.poenews.adapter.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.FilterManager;
import net.renlanor.poenews.manager.LocaleHelper;

public class FilterBigAdapter extends RecyclerView.Adapter<FilterBigAdapter.ViewHolder> {

	private ArrayList<String> mDataset;
	private String[] aClasses;
	public static FilterManager filterManager;
	/**
	 * Static, shared by every instance; refresh() and the constructor reload it from the filter
	 * manager.
	 */
	public static List<String> aAscendancyPref;
	RecyclerView mRecyclerView;
	/**
	 * Static so the static holder can build its nested adapter; each new adapter overwrites it for
	 * all holders.
	 */
	static Context ctx;
	public static Activity activity;

	public static Resources getResources(Context context) {
		return LocaleHelper.onAttach(context).getResources();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View viewRow;
		TextView classTitle;
		RecyclerView rv;
		FilterBigAscendancyAdapter filterBigAscendancyAdapter;
		public ViewHolder(View v) {
			super(v);
			viewRow = v;
			classTitle =  v.findViewById(R.id.big_class_title);
			rv =  v.findViewById(R.id.big_class_list);
			// Built once per holder and kept across binds; only its data changes in
			// onBindViewHolder.
			filterBigAscendancyAdapter = new FilterBigAscendancyAdapter(ctx, filterManager, activity);
			// Stable ids are set before setAdapter, because RecyclerView does not allow this to
			// change once the adapter has observers.
			filterBigAscendancyAdapter.setHasStableIds(true);
			// Three ascendancies per row of the nested grid.
			rv.setLayoutManager(new GridLayoutManager(ctx, 3));
			rv.setAdapter(filterBigAscendancyAdapter);
			rv.setDrawingCacheEnabled(true);
			rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		}
	}

	public FilterBigAdapter(Context context, FilterManager fm, Activity act) {
		activity = act;
		mDataset = new ArrayList<String>();
		ctx = context;
		filterManager = fm;
		aClasses = getResources(ctx).getStringArray(R.array.classNumlist);
		aAscendancyPref = filterManager.getAscendancy();
		for (String stringResourceName: aClasses) {
			// Matched ignoring case, so the "all" entry never gets a row.
			if ("all".equalsIgnoreCase(stringResourceName)) {
				continue;
			}
			mDataset.add(stringResourceName);
		}
	}

	@Override
	public FilterBigAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_big_spe, parent, false);
		return new FilterBigAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final FilterBigAdapter.ViewHolder holder, final int position) {
		// The same resource name serves as both a string and an array; for a class "X", the title
		// comes from string classX and the ascendancies from array classX.
		int resID = getResources(ctx).getIdentifier("class"+mDataset.get(position), "string", ctx.getPackageName());
		holder.classTitle.setText(getResources(ctx).getString(resID));
		int resArrayID = getResources(ctx).getIdentifier("class"+mDataset.get(position), "array", ctx.getPackageName());
		// Arrays.asList wraps the resource array in a fixed-size list that is handed to the nested
		// adapter's refresh.
		holder.filterBigAscendancyAdapter.refresh(Arrays.asList(getResources(ctx).getStringArray(resArrayID)));
	}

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
		// Only notifyDataSetChanged is called here; each rebind then passes the class array to its
		// nested adapter again.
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
