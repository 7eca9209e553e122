/*
 * Shows a list of gem groups, each row holding its own vertical RecyclerView of gems. Binding a
 * position creates a GemListViewAdapter with the row_gem layout over that group's list. This
 * adapter therefore sits between the per-item adapter and the per-gem rows.
 */
package net.renlanor.poenews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.Gem;

public class ListListGemAdapter extends RecyclerView.Adapter<ListListGemAdapter.ViewHolder> {
    private Context ctx;
    private int resource;
    private Activity activity;
    private List<List<Gem>> listGems;

    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Resources are fetched through LocaleHelper.onAttach, so they resolve in the app's locale.
     */
    public static Resources getResources(Context context) {
        return LocaleHelper.onAttach(context).getResources();
    }

    public ListListGemAdapter(Activity activity, int resource, List<List<Gem>> listGems) {
        this.resource = resource;
        this.activity = activity;
        this.listGems = listGems;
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
        return listGems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        List<Gem> gems = this.listGems.get(position);

        LinearLayoutManager llm = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        holder.recyclerViewGem.setLayoutManager(llm);
        // A new adapter on each bind replaces whatever group a recycled row showed before; the
        // activity is passed unchanged to the gem adapter.
        holder.recyclerViewGem.setAdapter(new GemListViewAdapter(activity, R.layout.row_gem, gems));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerViewGem;

        public ViewHolder(View v) {
            super(v);
            // In this row layout the inner list's id is listGem, unlike recyclerViewGem in the
            // item row layout.
            this.recyclerViewGem = v.findViewById(R.id.listGem);
        }

    }
}
