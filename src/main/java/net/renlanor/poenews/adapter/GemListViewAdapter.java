/*
 * Shows one group of gems, each row giving a localized name, an icon and a tag list. Names, icons
 * and tags are stored as resource names and resolved at bind time with getIdentifier against the
 * app package. When no resource matches, the raw name is shown instead. The separator is hidden on
 * the last gem, so the group ends without a line.
 */
package net.renlanor.poenews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.renlanor.poenews.R;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.Gem;

public class GemListViewAdapter extends RecyclerView.Adapter<GemListViewAdapter.ViewHolder> {
    private Context ctx;
    private int resource;
    private Activity activity;
    private List<Gem> gems;

    private int selectedPosition = RecyclerView.NO_POSITION;

    public static Resources getResources(Context context) {
        return LocaleHelper.onAttach(context).getResources();
    }

    public GemListViewAdapter(Activity activity, int resource, List<Gem> gems) {
        this.resource = resource;
        this.activity = activity;
        this.gems = gems;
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
        return gems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Gem gem = this.gems.get(position);

        String nameGem = gem.getName();
        // getIdentifier returns 0 when no string resource has that name, and the raw name from the
        // gem then stays as the label.
        int resId = getResources(ctx).getIdentifier(nameGem, "string", ctx.getPackageName());
        if (resId > 0) nameGem = getResources(ctx).getString(resId);
        // The fallback covers a gem that has no name at all.
        if (nameGem == null) {
            nameGem = "test";
        }

        holder.nameGem.setText(nameGem);

        String idIcon = gem.getIconpath();
        // A missing icon clears the image view, so a recycled row does not show the previous gem's
        // icon.
        resId = getResources(ctx).getIdentifier(idIcon, "drawable", ctx.getPackageName());
        if (resId > 0) {
            holder.imgGem.setImageDrawable(ContextCompat.getDrawable(ctx, resId));
        }
        else  {
            holder.imgGem.setImageDrawable(null);
            Log.d("idIcon", idIcon);
        }

        // Tags are joined with ", ". Each tag is localized when a string resource matches and kept
        // as it is otherwise: tags ["attack", "xyz"], where only "attack" resolves to "Attack",
        // give "Attack, xyz". An empty array gives empty text.
        String[] gemtags = gem.getGemtags();
        String infos = "";
        for(String id : gemtags) {
            resId = getResources(ctx).getIdentifier(id, "string", ctx.getPackageName());
            if (!"".equals(infos)) {
                infos += ", ";
            }
            if (resId > 0) infos += getResources(ctx).getString(resId);
            else infos += id;
        }
        holder.textInfos.setText(infos);

        // With 3 gems, position 2 hides the separator. INVISIBLE keeps its space, so the row
        // height stays the same. The else branch is needed because a recycled holder may have been
        // the last row before.
        if (position >= getItemCount() - 1) {
            holder.separator.setVisibility(View.INVISIBLE);
        }
        else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameGem;
        private TextView textInfos;
        private View separator;
        private ImageView imgGem;

        public ViewHolder(View v) {
            super(v);
            this.nameGem = v.findViewById(R.id.nameGem);
            this.imgGem = v.findViewById(R.id.imgGem);
            this.textInfos = v.findViewById(R.id.textInfos);
            this.separator = v.findViewById(R.id.separator);
        }

    }
}
