/*
 * Shows one avatar per class and lets the user toggle each class in or out of the class filter
 * held by FilterManager. The constructor builds the list from the classNumlist string array and
 * keeps only names that have a matching "_avatar" drawable. On bind, each avatar is tagged with
 * its name and an ACTIVE or INACTIVE status taken from aClassesPref. Tapping an avatar flips that
 * status, greys or restores the picture, saves the change through filterManager, reloads
 * aClassesPref and then asks the shared AdapterManager to refresh the other lists. The static
 * fields are replaced by each new instance.
 */
package net.renlanor.poenews.adapter.filter;

import android.app.Activity;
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
import net.renlanor.poenews.manager.AdapterManager;
import net.renlanor.poenews.manager.FilterManager;

public class FilterClassesAdapter extends RecyclerView.Adapter<FilterClassesAdapter.ViewHolder> {

    /**
     * Status values stored in the R.id.status tag; ViewHolder repeats the same numbers, and the
     * two must match.
     */
    private final int ACTIVE = 1;
    private final int INACTIVE = 2;

    private ArrayList<String> mDataset;
    RecyclerView mRecyclerView;
    private String[] aClasses;
    public static List<String> aClassesPref;
    public static Activity activity;
    public static FilterManager filterManager;
    /**
     * Static, so setAdapterManager on any instance replaces it for every instance, and the
     * holders' click handler reads it.
     */
    public static AdapterManager adapterManager = new AdapterManager();
    static Context ctx;

    public FilterClassesAdapter(Context ctx, FilterManager filterManager, Activity activity) {
        super();
        this.activity = activity;
        mDataset = new ArrayList<String>();
        FilterClassesAdapter.ctx = ctx;
        FilterClassesAdapter.filterManager = filterManager;
        aClasses = ctx.getResources().getStringArray(R.array.classNumlist);
        aClassesPref = filterManager.getClasses();
        // For example "Witch" is kept as "witch" only if drawable witch_avatar exists; names
        // without a drawable are left out of the list.
        for (String aClass : aClasses) {
            int resID = ctx.getResources().getIdentifier(aClass.toLowerCase() + "_avatar", "drawable", ctx.getPackageName());
            if (resID > 0)
                mDataset.add(aClass.toLowerCase());
        }
    }

    public AdapterManager getAdapterManager() {
        return adapterManager;
    }

    public void setAdapterManager(AdapterManager adapterManager) {
        this.adapterManager = adapterManager;
    }

    @Override
    public FilterClassesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_spe, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterClassesAdapter.ViewHolder holder, final int position) {
        int resID = ctx.getResources().getIdentifier(mDataset.get(position) + "_avatar", "drawable", ctx.getPackageName());

        // The drawable id is rebuilt from the stored lowercase name, which the constructor has
        // checked against existing drawables.
        holder.avatar.setImageDrawable(ContextCompat.getDrawable(ctx, resID));
        holder.avatar.setTag(R.id.avatarid, mDataset.get(position));
        // The status tag must be set before any tap, because onClick unboxes it to an int.
        holder.avatar.setTag(R.id.status, ((isContains(aClassesPref, mDataset.get(position)) ? ACTIVE : INACTIVE)));
        // Bind passes flag false, so the filter is only shown and FilterManager is left unchanged.
        if(!isContains(aClassesPref, mDataset.get(position)))
            holder.setLocked(holder.avatar);
        else
            holder.setUnlocked(holder.avatar);
    }

    /**
     * Case-insensitive linear search; an empty selection list gives false for every row.
     */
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ColorMatrixColorFilter cf;
        public View viewRow;
        private final int ACTIVE = 1;
        private final int INACTIVE = 2;

        public ViewHolder(View v) {
            super(v);
            viewRow = v;
            avatar = v.findViewById(R.id.avatarSpe);

            // Only the avatar image reacts to taps here, and the tapped view is that same
            // ImageView, so the cast is sound.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored status first, so a second tap reverses the first one.
                    int status = (int) avatar.getTag(R.id.status);
                    avatar.setTag(R.id.status, ((status==ACTIVE)?INACTIVE:ACTIVE));
                    if(status == ACTIVE) {
                        setLocked((ImageView) v, true);
                    } else {
                        setUnlocked((ImageView) v, true);
                    }

                    // Runs after FilterManager has been updated, so the lists refreshed through
                    // AdapterManager see the new selection; "classes" is the key under which
                    // FilterTypeAdapter registers this adapter.
                    adapterManager.refreshAllOther("classes");
                }
            });

            // Saturation 0 makes a greyscale filter, which marks unselected classes.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            cf = new ColorMatrixColorFilter(matrix);
        }

        public void setLocked(ImageView avatar) {
            setLocked(avatar, false);
        }

        public void setLocked(ImageView avatar, boolean flag) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avatar.setColorFilter(cf);
                }
            });
            // Only a tap (flag true) writes the name to FilterManager and reloads the shared
            // selection.
            if(flag) {
                filterManager.removeClasses(((String) avatar.getTag(R.id.avatarid)));
                aClassesPref = filterManager.getClasses();
            }
        }

        public void setUnlocked(ImageView avatar) {
            setUnlocked(avatar, false);
        }

        public void setUnlocked(ImageView avatar, boolean flag) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avatar.setColorFilter(null);
                }
            });
            if(flag) {
                filterManager.setClasses(((String) avatar.getTag(R.id.avatarid)));
                aClassesPref = filterManager.getClasses();
            }
        }
    }

    /**
     * Re-reads the selection before rebinding, so changes made through another adapter show up
     * here.
     */
    public void refresh() {
        aClassesPref = filterManager.getClasses();
        notifyDataSetChanged();
    }

    public void refresh(List<String> mDatasetNew) {
        refresh(mDatasetNew, 0);
    }

    /**
     * Replaces the rows in place and scrolls to index size when the new list is not empty.
     */
    public void refresh(List<String> mDatasetNew, int size) {
        mDataset.clear();
        mDataset.addAll(mDatasetNew);
        notifyDataSetChanged();

        if(mDataset.size() > 0) {
            scrollToPosition(size);
        }
    }

    public int findFirstVisibleItemPosition() {
        return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public void scrollToPosition(int size) {
        mRecyclerView.scrollToPosition(size);
    }

}
