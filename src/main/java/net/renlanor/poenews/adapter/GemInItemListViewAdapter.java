/*
 * Shows a list of build items, each row holding the item's name and a nested vertical list of gem
 * groups. Each bind creates a fresh LinearLayoutManager and a ListListGemAdapter for that item's
 * groups. That adapter in turn builds a GemListViewAdapter for each group, so the gem data is
 * shown through three levels of nested RecyclerViews.
 */
package net.renlanor.poenews.adapter;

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

import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.Gem;

public class GemInItemListViewAdapter extends RecyclerView.Adapter<GemInItemListViewAdapter.ViewHolder> {
    private Context ctx;
    private int resource;
    private Activity activity;
    private List<BuildItem.GemsItem> gemsItem;

    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Returns resources for the context after LocaleHelper.onAttach, so strings come out in the
     * app's locale.
     */
    public static Resources getResources(Context context) {
        return LocaleHelper.onAttach(context).getResources();
    }

    public GemInItemListViewAdapter(Activity activity, int resource, List<BuildItem.GemsItem> gemsItem) {
        this.resource = resource;
        this.activity = activity;
        this.gemsItem = gemsItem;
        // The application context is kept for the layout managers, while the activity itself is
        // passed on to the nested adapter.
        this.ctx = activity.getApplicationContext();
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public int getItemCount() {
        return gemsItem.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BuildItem.GemsItem gemsItem = this.gemsItem.get(position);
        List<List<Gem>> listGems = gemsItem.getListGems();
        String nameItem = gemsItem.getNameItem();
        
        holder.nameGem.setText(nameItem);

        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous item's gem groups.
        LinearLayoutManager llm = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        holder.recyclerViewGem.setLayoutManager(llm);
        holder.recyclerViewGem.setAdapter(new ListListGemAdapter(activity, R.layout.row_list_gem, listGems));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameGem;
        private RecyclerView recyclerViewGem;
        private ImageView imgGem;

        private GemListViewAdapter gemListViewAdapter;

        public ViewHolder(View v) {
            super(v);
            this.nameGem = v.findViewById(R.id.nameItem);
            this.recyclerViewGem = v.findViewById(R.id.recyclerViewGem);
            // Up to 20 off-screen group rows are kept before they are recycled, trading memory for
            // smoother scrolling of the inner list.
            this.recyclerViewGem.setItemViewCacheSize(20);
            this.recyclerViewGem.setDrawingCacheEnabled(true);
            this.recyclerViewGem.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }

    }
}
