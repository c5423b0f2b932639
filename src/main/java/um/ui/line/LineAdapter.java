/*
 * Binds LineModel rows to RecyclerView items showing a flag, name, description, lock, signal icon
 * and a check mark on the current line. The current line is the one whose IP equals the stored
 * "current_service_desc". A tap reports the row position to the OnLineClickListener, stores that
 * row's IP unless it is a premium line and the user is not premium, then rebinds every row so the
 * check mark moves.
 */
package um.ui.line;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import java.util.ArrayList;
import java.util.List;

import um.core.AppContainer;
import um.model.LineModel;
import um.ui.widget.SignalView;
import um.util.DensityUtils;

public class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setLines; afterwards it is the list the caller
     * passed in.
     */
    private List<LineModel> lines;
    private Context context;
    private OnLineClickListener listener;

    public LineAdapter(Context context) {
        this.context = context;
        this.lines = new ArrayList<>();
    }

    /**
     * Must be set before any row is tapped, because onItemClick calls the listener without a null
     * check.
     */
    public void setOnLineClickListener(OnLineClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_line, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineModel line = lines.get(position);
        LineViewHolder lineViewHolder = (LineViewHolder) holder;
        lineViewHolder.nameView.setText(line.getName());
        lineViewHolder.descView.setText(line.getDesc());
        lineViewHolder.logoView.setImageResource(line.getFlag());
        // Rows are recycled, so the icon from a previous binding is removed before a new one is
        // added.
        if (lineViewHolder.signalContainer.getChildCount() > 0) {
            lineViewHolder.signalContainer.removeAllViews();
        }
        lineViewHolder.lockView.setVisibility(line.isPremium() && !AppContainer.getInstance().getStorage().decodeBool("enable_premium", false) ? View.VISIBLE : View.GONE);
        // Locked premium rows always get a full 4-bar icon, whatever their measured ping.
        if (line.isPremium() && !AppContainer.getInstance().getStorage().decodeBool("enable_premium", false)) {
            SignalView signalView = new SignalView(context, 4);
            signalView.setLayoutParams(new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(14.0F)));
            lineViewHolder.signalContainer.addView(signalView);
        } else {
            if (line.getPing() > 0) {
                // Bars are (999 - ping) / 250 + 1 with integer division: 100 ms gives 899 / 250 +
                // 1 = 4, 500 ms gives 2, 999 ms gives 1. A ping of 0 or less adds no icon.
                SignalView signalView = new SignalView(context, (999 - line.getPing()) / 250 + 1);
                signalView.setLayoutParams(new FrameLayout.LayoutParams(
                        DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(14.0F)));
                lineViewHolder.signalContainer.addView(signalView);
            }
        }
        lineViewHolder.checkView.setVisibility(line.getIp().equals(AppContainer.getInstance().getStorage().decodeString("current_service_desc", "")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public void setLines(List<LineModel> lines) {
        // A null list is ignored and the current rows stay.
        if (lines == null) return;
        // The caller's list is kept as is; LineFragment clears and refills that same list before
        // each call.
        this.lines = lines;
        notifyDataSetChanged();
    }

    class LineViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private TextView nameView;
        private TextView descView;
        private ImageView lockView;
        private ImageView checkView;
        private FrameLayout signalContainer;
        private TextView pingView;

        public LineViewHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.name);
            descView = itemView.findViewById(R.id.desc);
            lockView = itemView.findViewById(R.id.lock);
            checkView = itemView.findViewById(R.id.ok);
            signalContainer = itemView.findViewById(R.id.fl);
            pingView = itemView.findViewById(R.id.ping);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // A tap that lands before the rows are laid out again has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener hears every tap, locked lines included, so the fragment can send
            // non-premium users to the subscription page.
            listener.onLineSelected(getAdapterPosition());
            if (AppContainer.getInstance().getStorage().decodeBool("enable_premium", false)
                    || !lines.get(getAdapterPosition()).isPremium()) {
                // Locked premium lines are not stored, so the check mark stays on the previous
                // line for them.
                AppContainer.getInstance().getStorage().encode("current_service_desc", lines.get(getAdapterPosition()).getIp());
            }
            // Both the old checked row and the new one change, so every row is rebound.
            LineAdapter.this.notifyDataSetChanged();
        }

    }

    public interface OnLineClickListener {
        void onLineSelected(int position);
    }
}
