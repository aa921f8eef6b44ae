/*
 * Binds the shared list of TipsModel entries to rows inflated from tip_list_item, one row per
 * element, filling the three text views of each row from the entry's getters. It keeps the list it
 * is given, so its owner must notify it after changing that list.
 */
package solsarex.love.cooking.suretips.goodtip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.ViewHolder> {

    private List<TipsModel> tips_listItems;
    private Context context;

    public TipsAdapter(List<TipsModel> tips_listItems, Context context) {
        // The list is stored by reference and not copied, so items the caller adds show up in
        // getItemCount and onBindViewHolder.
        this.tips_listItems = tips_listItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tip_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TipsModel tipsModel = tips_listItems.get(position);
        holder.team_a.setText(tipsModel.getTeam_a());
        holder.team_b.setText(tipsModel.getTeam_b());
        holder.prediction.setText(tipsModel.getPrediction());
    }

    @Override
    public int getItemCount() {
        return tips_listItems.size();
    }


    /**
     * Looks up the three text views once per row, so that binding only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView team_a;
        public TextView team_b;
        public TextView prediction;

        public ViewHolder(View itemView) {
            super(itemView);
            this.team_a = itemView.findViewById(R.id.team_a);
            this.team_b = itemView.findViewById(R.id.team_b);
            this.prediction = itemView.findViewById(R.id.prediction);
        }
    }
}
