/*
 * Binds a list of items into rows of title, details and call button, with the title and detail
 * text supplied by subclasses, and keeps the multi-selection as a set of row positions. Row
 * clicks, long clicks and call-button clicks are reported to the listener by position. The
 * listener decides what they do, and it changes the selection and the data through
 * toggleSelection, clearSelections and removeData, then notifies.
 */
package tech.dravalin.societyapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.dravalin.societyapp.R;

/**
 * A list row with a title, detail lines and a call button, and the multi-select that both lists
 * share. The list is the activity's own, which it changes in place before notifying.
 */
public abstract class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.RowHolder> {
    private static final int SELECTED_COLOR = 0xFFBBDEFB;

    public interface Listener {
        void onIconClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);

        void onCallRowClicked(int position);
    }

    private final List<T> items;
    private final Listener listener;
    /**
     * Keys are row positions and only selected positions are kept, so size() is the selected
     * count.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    SelectableAdapter(Context context, List<T> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    abstract String getTitle(T item);

    abstract String getDetails(T item);

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title, details;
        final Button call;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            details = view.findViewById(R.id.tv_details);
            call = view.findViewById(R.id.bt_call);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        T item = items.get(position);
        holder.title.setText(getTitle(item));
        holder.details.setText(getDetails(item));
        // Set on every bind because holders are recycled; without it, a reused view would keep the
        // colour of the row it showed before.
        holder.itemView.setBackgroundColor(selectedItems.get(position) ? SELECTED_COLOR : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays right after items move; it can be RecyclerView.NO_POSITION while a change
                // is still pending.
                listener.onMessageRowClicked(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onRowLongClicked(holder.getAdapterPosition());
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCallRowClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            // Deleted rather than set to false, which keeps the count and the returned positions
            // limited to selected rows.
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row is rebound so all highlighted backgrounds are cleared.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseBooleanArray keeps its keys sorted, so selecting 3 then 1 yields [1, 3].
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /**
     * Rows have no selection animation of their own, so there is no animation index to reset.
     */
    public void resetAnimationIndex() {
    }

    public void removeData(int position) {
        // Each removal shifts later items down by one, so removing several selected positions from
        // the highest down keeps the remaining positions valid.
        items.remove(position);
    }
}
