/* Stand-in for the MultiChoiceRecyclerView library's MultiChoiceAdapter
 * (com.davidecirillo.multichoicerecyclerview; not served by any registry): a RecyclerView.Adapter
 * with a set of selected positions. A long click toggles an item's selection; a click toggles it
 * while anything is selected, and otherwise runs defaultItemViewClickListener. Subclasses call
 * super.onBindViewHolder and show the state in setActive. Inserts and removals notified by the
 * subclass move the selected positions along. */
package com.davidecirillo.multichoicerecyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class MultiChoiceAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface Listener {
        void OnItemSelected(int selectedPosition, int itemSelectedCount, int allItemCount);

        void OnItemDeselected(int deselectedPosition, int itemSelectedCount, int allItemCount);

        void OnSelectAll(int itemSelectedCount, int allItemCount);

        void OnDeselectAll(int itemSelectedCount, int allItemCount);
    }

    private TreeSet<Integer> selected = new TreeSet<>();
    private Listener listener;

    public MultiChoiceAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                TreeSet<Integer> moved = new TreeSet<>();
                for (int p : selected)
                    moved.add(p < positionStart ? p : p + itemCount);
                selected = moved;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                TreeSet<Integer> moved = new TreeSet<>();
                for (int p : selected) {
                    if (p < positionStart)
                        moved.add(p);
                    else if (p >= positionStart + itemCount)
                        moved.add(p - itemCount);
                }
                selected = moved;
            }
        });
    }

    public void setMultiChoiceSelectionListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        setActive(holder.itemView, selected.contains(position));
        View.OnClickListener defaultClick = defaultItemViewClickListener(holder, position);
        holder.itemView.setOnClickListener(v -> {
            if (!selected.isEmpty())
                toggle(holder.getAdapterPosition());
            else if (defaultClick != null)
                defaultClick.onClick(v);
        });
        holder.itemView.setOnLongClickListener(v -> {
            toggle(holder.getAdapterPosition());
            return true;
        });
    }

    /** What a click on an item does while nothing is selected; null for nothing. */
    protected View.OnClickListener defaultItemViewClickListener(VH holder, int position) {
        return null;
    }

    /** Shows an item's selection state; by default the item view is activated when selected. */
    public void setActive(View view, boolean state) {
        view.setActivated(state);
    }

    /** The selected positions, in order. */
    public List<Integer> getSelectedItemList() {
        return new ArrayList<>(selected);
    }

    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++)
            selected.add(i);
        notifyDataSetChanged();
        if (listener != null)
            listener.OnSelectAll(selected.size(), getItemCount());
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
        if (listener != null)
            listener.OnDeselectAll(0, getItemCount());
    }

    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION)
            return;
        if (selected.remove(position)) {
            notifyItemChanged(position);
            if (listener != null)
                listener.OnItemDeselected(position, selected.size(), getItemCount());
        } else {
            selected.add(position);
            notifyItemChanged(position);
            if (listener != null)
                listener.OnItemSelected(position, selected.size(), getItemCount());
        }
    }
}
