/*
 * Shows a list of PickItem entries in a RecyclerView, with each row giving the item's code, title
 * and description, and passes a tapped row's item to a PickListener. onCreateViewHolder inflates a
 * one-row or full layout according to layoutMode. The holder finds its text views once, and
 * onBindViewHolder fills them, hiding an empty title or description. setLayoutMode only affects
 * rows created after it is called.
 */
package picklist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import imox.condo.security.app.R;

import java.util.List;

public final class PickAdapter<T extends PickItem> extends RecyclerView.Adapter<PickAdapter<T>.PickViewHolder> {

    private final List<T> items;
    private final PickListener<T> listener;
    // 1 selects the one-row layout, any other value the full layout
    private int layoutMode;

    public PickAdapter(List<? extends T> pickList, PickListener<T> listener) {
        // The cast keeps the caller's list itself, not a copy, so item count and binding follow
        // whatever that list holds.
        items = (List<T>) pickList;
        this.listener = listener;
        this.layoutMode = 1;
    }
    /**
     * Passes only the item to the listener; onPickCancelled is never called from this adapter.
     */
    private static  void onRowClick(PickAdapter adapter, PickItem pickItem, View view) {
        adapter.listener.onItemPicked(pickItem);
    }
    @Override
    public void onBindViewHolder(PickViewHolder holder, int position) {
        PickItem pickItem = items.get(position);
        holder.getCodeView().setText(pickItem.getCodeValue());
        holder.getTitleView().setText(pickItem.getTitleValue());
        holder.getDescView().setText(pickItem.getDescValue());
        // Visibility is set in both branches because holders are recycled: a view hidden for one
        // item would otherwise stay hidden for the next.
        if (TextUtils.isEmpty(pickItem.getTitleValue())) {
            holder.getTitleView().setVisibility(View.GONE);
        } else {
            holder.getTitleView().setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(pickItem.getDescValue())) {
            holder.getDescView().setVisibility(View.GONE);
        } else {
            holder.getDescView().setVisibility(View.VISIBLE);
        }
        // Each bind replaces the row's click listener, so a recycled row reports the item now at
        // its position.
        holder.getRootView().setOnClickListener(v -> onRowClick(this,pickItem,v));
    }

    @Override
    public PickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checked only when a holder is created, so changing the mode later leaves existing rows
        // in their old layout.
        if (layoutMode == 1) {
            return new PickViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picklist_onerow_layout, parent, false));
        } else {
            return new PickViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picklist_layout, parent, false));
        }

    }

    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class PickViewHolder extends RecyclerView.ViewHolder {
        private final TextView codeView;
        private final TextView titleView;
        private final TextView descView;
        private final LinearLayout rootView;

        public PickViewHolder(View itemView) {
            super(itemView);
            this.codeView = itemView.findViewById(R.id.pickerCodId);
            this.titleView = itemView.findViewById(R.id.pickerNameId);
            this.descView = itemView.findViewById(R.id.pickeDescId);
            this.rootView = itemView.findViewById(R.id.rootView);
        }

        public final TextView getCodeView() {
            return this.codeView;
        }

        public final TextView getDescView() {
            return this.descView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final LinearLayout getRootView() {
            return this.rootView;
        }
    }
}
