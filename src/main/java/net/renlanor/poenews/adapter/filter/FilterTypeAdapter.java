/*
 * Lists filter categories, each row showing a localized title, an icon and a nested horizontal
 * list that previews that category. On bind, the category id chooses a new nested adapter for
 * classes, ascendancy or version (version shown in single mode). That adapter is registered in the
 * FilterActivity's AdapterManager under the id and is given the same AdapterManager, so a change
 * made in one list can refresh the others. Tapping a row calls FilterActivity.startNewActivity
 * with that row's FilterType. The constructor casts the activity to FilterActivity, so any other
 * activity fails there.
 */
package net.renlanor.poenews.adapter.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.filter.FilterActivity;
import net.renlanor.poenews.manager.FilterManager;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.FilterType;

public class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {

    private ArrayList<FilterType> mDataset;
    RecyclerView mRecyclerView;
    private FilterManager filterManager;
    public static Activity activity;
    /**
     * The same object as activity, kept in its FilterActivity type to reach getAdapterManager.
     */
    public FilterActivity filterActivity;
    static Context ctx;

    /**
     * Titles are read from the resources of the context returned by LocaleHelper.onAttach rather
     * than from ctx itself.
     */
    public static Resources getResources(Context c) {
        return LocaleHelper.onAttach(c).getResources();
    }

    public FilterTypeAdapter(ArrayList<FilterType> data, Context ctx, FilterManager filterManager, Activity activity) {
        super();
        // The caller's list is used as is, not copied, so refresh(List) and removeAt change that
        // list too.
        mDataset = data;
        FilterTypeAdapter.ctx = ctx;
        this.filterManager = filterManager;
        this.activity = activity;
        filterActivity = (FilterActivity) this.activity;
    }

    @Override
    public FilterTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_list_filter, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterTypeAdapter.ViewHolder holder, final int position) {
        FilterType filterType = mDataset.get(position);
        // The FilterType title and icon are resource names; the title must name an existing
        // string, since getString throws Resources.NotFoundException for id 0.
        int resID = getResources(ctx).getIdentifier(filterType.getTitle(), "string", ctx.getPackageName());
        holder.title.setText(getResources(ctx).getString(resID));
        resID = getResources(ctx).getIdentifier(filterType.getIcon(), "drawable", ctx.getPackageName());
        Picasso.get().load(resID).into(holder.icon);
        holder.filterType = filterType;

        // A new nested adapter is built on every bind, so nothing set in the previous one carries
        // over when a holder is recycled.
        RecyclerView.Adapter adapter = null;
        String id = filterType.getId();
        switch (filterType.getId()) {
            case "classes":
                adapter = new FilterClassesAdapter(ctx, filterManager, activity);
                ((FilterClassesAdapter) adapter).setAdapterManager(filterActivity.getAdapterManager());
                holder.recycler.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                break;
            case "ascendancy":
                adapter = new FilterAscendancyAdapter(ctx, filterManager, activity);
                ((FilterAscendancyAdapter) adapter).setAdapterManager(filterActivity.getAdapterManager());
                holder.recycler.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                break;
            // "gems" and unknown ids get no adapter, so the nested list of the recycled holder is
            // emptied.
            case "gems":
                break;
            case "version":
                // Single mode shows only the saved version, with its radio button hidden.
                adapter = new FilterVersionAdapter(ctx, filterManager, true);
                ((FilterVersionAdapter) adapter).setAdapterManager(filterActivity.getAdapterManager());
                holder.recycler.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                break;
        }
        if (adapter != null) {
            // Registered under the category id so refreshAllOther calls, such as the one with
            // "classes", can find the other lists.
            filterActivity.getAdapterManager().putAdapterManager(id, adapter);
        }
        holder.recycler.setAdapter(adapter);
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView icon;
        private RecyclerView recycler;
        /**
         * Set on every bind so the click opens the category currently shown in this recycled row.
         */
        private FilterType filterType;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.name_filter);
            icon = v.findViewById(R.id.icon_filter);
            recycler = v.findViewById(R.id.recyclerFilter);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterActivity parent = (FilterActivity) activity;
                    parent.startNewActivity(filterType);
                }
            });
        }
    }

    public void refresh() {
        // The list is emptied, not reloaded.
        notifyItemRangeRemoved(0, mDataset.size());
        mDataset = new ArrayList<>();
        notifyDataSetChanged();
        mRecyclerView.scrollToPosition(0);
    }

    public void refresh(List<FilterType> data) {
        refresh(data, 0);
    }

    /**
     * Replaces the contents in place and rebinds every row without scrolling.
     */
    public void refresh(List<FilterType> data, int position) {
        mDataset.clear();
        mDataset.addAll(data);
        notifyDataSetChanged();
    }

    public void scrollToPosition(int size) {
        mRecyclerView.scrollToPosition(size);
    }

    /**
     * Removes index 0 until the list is empty, notifying each removal separately so every row is
     * animated out.
     */
    public void removeAll() {
        while(mDataset.size() > 0) {
            removeAt(0);
        }
    }

    /**
     * After the removal, the rows from position on are rebound; for example, removing index 1 of 5
     * leaves 4 items and calls notifyItemRangeChanged(1, 4).
     */
    public void removeAt(int position) {
        mDataset.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataset.size());
    }
}
