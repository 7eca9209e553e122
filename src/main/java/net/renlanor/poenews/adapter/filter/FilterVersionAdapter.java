/*
 * Lists game versions, each with a radio button, and saves the version of a tapped row in
 * FilterManager. In full mode the rows come from the versionNumlist array, minus "all". In single
 * mode the list is only the saved version, with its radio button hidden. A tapped row stays
 * checked through lastSelectedPosition; before any tap, the row matching
 * filterManager.getVersion() is checked. ViewHolder is an inner class so that a tap can set
 * lastSelectedPosition and notify this adapter directly.
 */
package net.renlanor.poenews.adapter.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.AdapterManager;
import net.renlanor.poenews.manager.FilterManager;

public class FilterVersionAdapter extends RecyclerView.Adapter<FilterVersionAdapter.ViewHolder> {


    private ArrayList<String> mDataset;
    RecyclerView mRecyclerView;
    private String[] aVersion;
    public static String versionPref;
    static Context ctx;
    public static FilterManager filterManager;
    /**
     * -1 means no row has been tapped yet, so the saved version decides which row is checked.
     */
    private int lastSelectedPosition = -1;
    private boolean single = false;
    /**
     * Each instance has its own AdapterManager until setAdapterManager replaces it with a shared
     * one.
     */
    private AdapterManager adapterManager = new AdapterManager();

    public AdapterManager getAdapterManager() {
        return adapterManager;
    }

    public void setAdapterManager(AdapterManager adapterManager) {
        this.adapterManager = adapterManager;
    }

    /**
     * Full mode: every version except "all".
     */
    public FilterVersionAdapter(Context ctx, FilterManager filterManager) {
        init(ctx, filterManager, false);
    }

    public FilterVersionAdapter(Context ctx, FilterManager filterManager, boolean single) {
        init(ctx, filterManager, single);
    }

    private void init(Context ctx, FilterManager filterManager, boolean single) {
        this.single = single;
        mDataset = new ArrayList<String>();
        FilterVersionAdapter.ctx = ctx;
        FilterVersionAdapter.filterManager = filterManager;
        aVersion = ctx.getResources().getStringArray(R.array.versionNumlist);
        versionPref = filterManager.getVersion();
        // Single mode shows just the current choice, for example as the preview row in the
        // category list.
        if(this.single) {
            mDataset.add(versionPref);
        }
        else {
            for (String version : aVersion) {
                if (!"all".equalsIgnoreCase(version))
                    mDataset.add(version);
            }
        }
    }

    @Override
    public FilterVersionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_version, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterVersionAdapter.ViewHolder holder, final int position) {
        // The label key drops the dots in the version, for example "3.1" becomes string version31;
        // that string must exist, or getString throws.
        int resID = ctx.getResources().getIdentifier("version" + mDataset.get(position).replace(".", ""), "string", ctx.getPackageName());
        holder.textVersion.setText(ctx.getResources().getString(resID));
        // In single mode the row is a label only, so its radio button is removed from the layout.
        if(single) {
            holder.selectionState.setVisibility(View.GONE);
        }

        // For example, with no tap yet and a saved version equal to row 2, row 2 is checked; after
        // row 0 is tapped, only row 0 is checked.
        holder.selectionState.setChecked(lastSelectedPosition == position || (lastSelectedPosition == -1 && mDataset.get(position).equalsIgnoreCase(filterManager.getVersion())));
    }

    public boolean isContains(List<String> list, String needle)
    {
        for(String value:list){
            if(value.equalsIgnoreCase(needle))
                return true;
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textVersion;
        public RadioButton selectionState;

        public ViewHolder(View v) {
            super(v);
            textVersion = v.findViewById(R.id.textVersion);
            selectionState = v.findViewById(R.id.radioVersion);

            // Both the radio button and the whole row lead to click, so either one selects the
            // version.
            selectionState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click();
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click();
                }
            });
        }

        /**
         * Every row is rebound, so the row checked before is cleared and the tapped row is
         * checked, and then its version string is saved.
         */
        private void click() {
            // The position shown when tapped: unlike getAdapterPosition, it stays valid until the
            // list is laid out again after notifyDataSetChanged.
            lastSelectedPosition = getLayoutPosition();
            notifyDataSetChanged();
            filterManager.setVersion(mDataset.get(lastSelectedPosition));
        }
    }

    /**
     * lastSelectedPosition is not reset, so a tapped row stays checked even if the saved version
     * has changed since.
     */
    public void refresh() {
        versionPref = filterManager.getVersion();
        notifyDataSetChanged();
    }

    public void refresh(List<String> mDatasetNew) {
        refresh(mDatasetNew, 0);
    }

    /**
     * lastSelectedPosition is kept, so after this call it points into the new list.
     */
    public void refresh(List<String> mDatasetNew, int size) {
        mDataset.clear();
        mDataset.addAll(mDatasetNew);
        notifyDataSetChanged();
    }
}
