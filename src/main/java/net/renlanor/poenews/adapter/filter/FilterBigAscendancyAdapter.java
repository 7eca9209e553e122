/*
 * Shows ascendancy names as large rows, each with a picture and a title, and lets the user toggle
 * each one in or out of the ascendancy filter held by FilterManager. The list starts empty, and
 * refresh(List) fills it. On bind, each avatar gets two view tags: its lowercase name, and an
 * ACTIVE or INACTIVE status taken from aAscendancyPref. Tapping a row flips that status, greys or
 * restores the picture, writes the change through filterManager and then reloads aAscendancyPref.
 * The static fields are assigned by each constructor call, so every holder uses the values from
 * the last adapter built.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.FilterManager;
import net.renlanor.poenews.manager.LocaleHelper;

public class FilterBigAscendancyAdapter extends RecyclerView.Adapter<FilterBigAscendancyAdapter.ViewHolder> {

    /**
     * Status values stored in the R.id.status tag; ViewHolder keeps its own copies of these
     * numbers, so the two pairs must stay equal.
     */
    private final int ACTIVE = 1;
    private final int INACTIVE = 2;

    private ArrayList<String> mDataset;
    RecyclerView mRecyclerView;
    private String[] aAscendancy;
    /**
     * Static so the static ViewHolder can replace it after each toggle; rows read it on bind to
     * choose their status.
     */
    public static List<String> aAscendancyPref;
    public static Activity activity;
    public static FilterManager filterManager;
    static Context ctx;

    /**
     * The title text is read from the resources of the context returned by LocaleHelper.onAttach,
     * while drawable and id lookups use ctx directly.
     */
    public static Resources getResources(Context c) {
        return LocaleHelper.onAttach(c).getResources();
    }

    public FilterBigAscendancyAdapter(Context ctx, FilterManager filterManager, Activity activity) {
        super();
        this.activity = activity;
        mDataset = new ArrayList<String>();
        FilterBigAscendancyAdapter.ctx = ctx;
        this.filterManager = filterManager;
        aAscendancy = ctx.getResources().getStringArray(R.array.ascendanceNumlist);
        aAscendancyPref = filterManager.getAscendancy();
    }

    @Override
    public FilterBigAscendancyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.big_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterBigAscendancyAdapter.ViewHolder holder, final int position) {
        String name = mDataset.get(position);
        // The picture is found by the lowercased name with a "big_" prefix, for example "Slayer"
        // becomes drawable big_slayer.
        int resID = ctx.getResources().getIdentifier("big_"+name.toLowerCase(), "drawable", ctx.getPackageName());
        Picasso.get().load(resID).into(holder.avatar);

        // The title key keeps the name's case, for example "ascendanceSlayer"; getIdentifier
        // returns 0 when no such string exists, and the raw name is shown instead.
        int id = ctx.getResources().getIdentifier("ascendance"+name, "string", ctx.getPackageName());
        if(id > 0) {
            holder.bigTitleSpe.setText(getResources(ctx).getString(id));
        }
        else
            holder.bigTitleSpe.setText(name);

        // The click handler passes this lowercase tag to FilterManager, so the stored selections
        // are lowercase.
        holder.avatar.setTag(R.id.avatarid, name.toLowerCase());
        // The status tag must be set before the row can be clicked, because onClick unboxes it to
        // an int.
        holder.avatar.setTag(R.id.status, ((isContains(aAscendancyPref, name)) ? ACTIVE : INACTIVE));

        // Bind-time calls pass flag false, so only the grey filter changes and FilterManager is
        // not written.
        if(!isContains(aAscendancyPref, name))
            holder.setLocked(holder.avatar);
        else
            holder.setUnlocked(holder.avatar);
    }

    /**
     * Linear, case-insensitive search, so "slayer" matches "Slayer"; an empty list gives false.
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
        // Needed by scrollToPosition and findFirstVisibleItemPosition; the field is null until the
        // adapter is attached.
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView bigTitleSpe;
        ImageView avatar;
        ColorMatrixColorFilter cf;
        public View viewRow;
        private final int ACTIVE = 1;
        private final int INACTIVE = 2;

        public ViewHolder(View v) {
            super(v);
            viewRow = v;
            bigTitleSpe = v.findViewById(R.id.big_title_spe);
            avatar = v.findViewById(R.id.avatar);

            // The whole row is the tap target, not only the picture.
            viewRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current status and stores the opposite one, for example 1 (ACTIVE)
                    // becomes 2, and then setLocked removes the name from the filter.
                    int status = (int) avatar.getTag(R.id.status);
                    avatar.setTag(R.id.status, ((status==ACTIVE)?INACTIVE:ACTIVE));

                    if(status == ACTIVE)
                        setLocked(avatar, true);
                    else
                        setUnlocked(avatar, true);
                }
            });

            // Saturation 0 gives a greyscale filter, built once per holder and applied to
            // unselected rows.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            cf = new ColorMatrixColorFilter(matrix);
        }

        public void setLocked(ImageView avatar) {
            setLocked(avatar, false);
        }

        public void setLocked(ImageView avatar, boolean flag) {
            // runOnUiThread runs at once on the UI thread and otherwise posts the change, so the
            // view is only touched there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avatar.setColorFilter(cf);
                }
            });

            // Only taps pass flag true, so only they save the change and refresh the shared
            // selection list.
            if(flag) {
                filterManager.removeAscendancy(((String) avatar.getTag(R.id.avatarid)));
                aAscendancyPref = filterManager.getAscendancy();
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
                filterManager.setAscendancy(((String) avatar.getTag(R.id.avatarid)));
                aAscendancyPref = filterManager.getAscendancy();
            }
        }
    }

    public void refresh() {
        filterManager.refreshVariables();
        notifyDataSetChanged();
    }

    public void refresh(List<String> mDatasetNew) {
        filterManager.refreshVariables();
        refresh(mDatasetNew, 0);
    }

    /**
     * Replaces the contents of the same list object, then scrolls to index size when there are
     * rows; size is a position, not a count.
     */
    public void refresh(List<String> mDatasetNew, int size) {
        mDataset.clear();
        mDataset.addAll(mDatasetNew);
        notifyDataSetChanged();

        if(mDataset.size() > 0) {
            scrollToPosition(size);
        }
    }

    /**
     * Casts the layout manager, so the list must use a LinearLayoutManager.
     */
    public int findFirstVisibleItemPosition() {
        return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public void scrollToPosition(int size) {
        mRecyclerView.scrollToPosition(size);
    }
}
