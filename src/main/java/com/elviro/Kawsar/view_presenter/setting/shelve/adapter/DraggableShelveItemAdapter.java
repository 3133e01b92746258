/*
 * Backs a RecyclerView of shelves that the user can reorder by dragging a handle and edit or
 * delete by swiping, using the advrecyclerview draggable and swipeable adapter interfaces. The
 * adapter keeps its own list, mitems. A drag leaves that list untouched until onItemDragFinished
 * rebuilds the order, renumbers every shelf and writes all of them to the database on a background
 * executor. A right or left swipe creates a result action that, once its slide animation ends,
 * calls the EventListener set in onBindViewHolder, which opens a delete or an edit dialog.
 * Confirming a dialog updates the shelf row in the background and refreshes the affected position.
 */
package com.elviro.Kawsar.view_presenter.setting.shelve.adapter;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DraggableShelveItemAdapter
        extends RecyclerView.Adapter<DraggableShelveItemAdapter.MyViewHolder>
        implements DraggableItemAdapter<DraggableShelveItemAdapter.MyViewHolder>,
        SwipeableItemAdapter<DraggableShelveItemAdapter.MyViewHolder> {

    private EventListener mEventListener;
    /**
     * Any value other than 0 makes onMoveItem leave the list alone while a drag is in progress, so
     * with 1 only onItemDragFinished changes the order.
     */
    private int mItemMoveMode = 1;
    ParentActivity mActivity;
    /**
     * Replaced by a new single-thread executor before each write. shutdown lets tasks already
     * queued on the old executor finish, but tasks on the old and new executors are not ordered
     * against each other.
     */
    ExecutorService service;

    /**
     * Filled by copying from the list given to the constructor or to rebind, so later adds or
     * removes on that list do not reach the adapter. The Shelves objects themselves are shared.
     */
    public List<Shelves> mitems = new ArrayList<Shelves>();

    public DraggableShelveItemAdapter(ParentActivity act, List<Shelves> Items) {
        service = Executors.newSingleThreadExecutor();
        mitems.addAll(Items);
        mActivity = act;
        // Stable IDs come from getItemId, which returns each shelf's database ID, so IDs must be
        // unique within the list.
        setHasStableIds(true);
    }

    public void rebind(List<Shelves> Items) {
        if (mitems == null) {
            mitems = new ArrayList<>();
        }
        mitems.clear();
        mitems.addAll(Items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Positions outside the list are ignored, but the whole list is still redrawn.
        if (position < mitems.size() && position >= 0)
            mitems.remove(position);
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return  mitems.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class MyViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        public TextViewEx name;
        public ImageView icon;
        public View mDragHandle;
        public FrameLayout mContainer;

        public MyViewHolder(View v) {
            super(v);
            mDragHandle = v.findViewById(R.id.drag_handle);
            mContainer = (FrameLayout) v.findViewById(R.id.container);
            name = (TextViewEx) v.findViewById(R.id.title);
            icon = (ImageView) v.findViewById(R.id.drag);
        }

        @Override
        public View getSwipeableContainerView() {
            // The library slides this view during a swipe, so the drag handle, not the whole
            // container, is what moves sideways.
            return mDragHandle;
        }
    }

    @Override
    public DraggableShelveItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shelve_dragable_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DraggableShelveItemAdapter.MyViewHolder holder, int position) {
        final Shelves item = mitems.get(position);
        int rId=0;
        // System shelves store the name of a string resource. getIdentifier returns 0 when no such
        // resource exists, and then the stored name is shown as is. User shelves skip the lookup
        // and always show their own name.
        if(! item.isByUser())
          rId = mActivity.getResources().getIdentifier(item.getName(), "string", mActivity.getPackageName());
        if (rId > 0)
            holder.name.setText(mActivity.getString(rId));
        else
            holder.name.setText(item.getName());
        holder.icon.setOnClickListener(v -> {
        });
        holder.name.setOnClickListener(v -> {
        });

        // Rebuilt on every bind. The swipe actions read this field after their animation, so it
        // stays null until the first row has been bound.
        mEventListener = new EventListener() {
            @Override
            public void onItemRemoved(int position) {
                deleteDialog(position);
            }

            @Override
            public void onItemEdit(int position) {
                editDialog(position);
            }
        };
        final int dragState = holder.getDragStateFlags();
        final int swipeState = holder.getSwipeStateFlags();

        // Backgrounds are reset only when the library marks a state change; otherwise the current
        // background stays. Drag states are checked before swipe states, so an item with a drag
        // flag set shows a drag background even if a swipe flag is also set.
        if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0 || (swipeState & Swipeable.STATE_FLAG_IS_UPDATED) != 0) {

            int bgResId;

            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.item_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableUtils.clearState(holder.mContainer.getForeground());
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.item_dragging_state;
            } else if ((swipeState & Swipeable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_swipe_item_neutral;
            } else if ((swipeState & Swipeable.STATE_FLAG_SWIPING) != 0) {
                bgResId = R.drawable.bg_swipe_item_neutral;
            } else {
                bgResId = R.drawable.item_normal_state;
            }

            holder.mContainer.setBackgroundResource(bgResId);
        }
        // Clears any horizontal slide left over from an earlier swipe, so a recycled holder starts
        // unshifted.
        holder.setSwipeItemHorizontalSlideAmount(0);
    }

    /**
     * position is captured when the dialog opens and used again when OK is tapped.
     */
    void editDialog(final int position) {
        Dialog dialog = DialogClass.getDialog(mActivity);
        dialog.setContentView(R.layout.add_shelves);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        // The dialog width is 90% of the screen width, truncated: a screen 1080 px wide gives 972
        // px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (deviceWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.root)).setLayoutParams(layoutParams);
        EditTextEx name = (EditTextEx) dialog.findViewById(R.id.folder_name);
        name.setText(mitems.get(position).getName());

        (dialog.findViewById(R.id.ok)).setOnClickListener(v -> {
            // An empty entry keeps the old name, but the shelf is still written back and its row
            // refreshed.
            if (name.getText().toString().length() > 0) {
                mitems.get(position).setName(name.getText().toString());
            }
            service.shutdown();
            service = Executors.newSingleThreadExecutor();
            service.submit(()->{
                com.elviro.Kawsar.model.db.Database.getInstance(mActivity).DaoAccess().updateShelves(mitems.get(position));
            });
            notifyItemChanged(position);
            dialog.dismiss();
        });
        (dialog.findViewById(R.id.cancel)).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Deleting only clears the shelf's enable flag and updates its row, so the row stays in the
     * database.
     */
    void deleteDialog(final int position) {
        Dialog dialog = DialogClass.getDialog(mActivity);
        dialog.setContentView(R.layout.delete_shelves);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (deviceWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        (dialog.findViewById(R.id.root)).setLayoutParams(layoutParams);

        (dialog.findViewById(R.id.ok)).setOnClickListener(v -> {
            // Disabling OK stops a second tap from queuing a second write for the same position.
            v.setEnabled(false);
            MutableLiveData<Integer> liveData = new MutableLiveData<>();
            // This observer runs on the main thread after the worker posts, so the list and the
            // view change only after the row has been updated. It is bound to the activity's
            // lifecycle.
            liveData.observe(mActivity, a -> {
                mitems.remove(position);
                notifyItemRemoved(position);
                dialog.dismiss();
            });
            service.shutdown();
            service=Executors.newSingleThreadExecutor();
            service.submit(()->{
                mitems.get(position).setEnable(false);
                com.elviro.Kawsar.model.db.Database.getInstance(mActivity).DaoAccess().updateShelves(mitems.get(position));
                liveData.postValue(0);
            });
        });
        (dialog.findViewById(R.id.cancel)).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    @Override
    public int getItemCount() {
        return mitems.size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position is ignored. With move mode 1 the list also stays as it is
        // during the drag.
        if (fromPosition == toPosition) {
            return;
        }

        if (mItemMoveMode == 0) {
            Shelves test = mitems.remove(fromPosition);
            mitems.add(toPosition, test);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(DraggableShelveItemAdapter.MyViewHolder holder, int position, int x, int y) {
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // Touch x and y are relative to the row, while the handle's bounds are relative to the
        // container, so the container's position and rounded translation are subtracted first. A
        // translation of 2.6 becomes (int) 3.1 = 3.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(DraggableShelveItemAdapter.MyViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    /**
     * Numbers the shelves 0..n-1 in their shown order, then moves the dragged shelf by giving it
     * an order that sorts into the target slot, then renumbers everything. Example, moving 1 to 3
     * with orders 0..4: items 1 and 2 get 0 and 1, then item 1 gets 4. That ties with item 4, and
     * because Collections.sort is stable, item 1 stays ahead of it. The result is 0, 2, 3, 1, 4.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // When result is false the order is left as it is, but the write step below still saves
        // every shelf.
        if (result) {
            for (int i = 0; i < mitems.size(); i++) {
                mitems.get(i).setOrder(i);
            }
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Shelves shelves = mitems.get(i);
                    shelves.setOrder(i - 1);
                }
                mitems.get(fromPosition).setOrder(toPosition + 1);
            } else {
                // Example, moving 3 to 1 with orders 0..4: items 1 and 2 get 2 and 3, item 3 gets
                // 1, and sorting gives 0, 3, 1, 2, 4.
                for (int i = toPosition; i < fromPosition; i++) {
                    Shelves shelves = mitems.get(i);
                    shelves.setOrder(i + 1);
                }
                mitems.get(fromPosition).setOrder(toPosition);

            }
            Collections.sort(mitems, new DraggableShelveItemAdapter.ShelveComparator());
            // Renumbering after the sort leaves the orders as 0..n-1 in the shown order, and those
            // are the values that get saved.
            for (int i = 0; i < mitems.size(); i++) {
                mitems.get(i).setOrder(i);
            }
            notifyDataSetChanged();
        }
        service.shutdown();
        service=Executors.newSingleThreadExecutor();
        // Writes the shelves one at a time on the worker thread, reading mitems after the main
        // thread has finished reordering it.
        service.submit(()->{
            for (Shelves shelves : mitems){
                com.elviro.Kawsar.model.db.Database.getInstance(mActivity).DaoAccess().updateShelves(shelves);
            }
        });
    }

    @Override
    public int onGetSwipeReactionType(DraggableShelveItemAdapter.MyViewHolder holder, int position, int x, int y) {
        // Only user-made shelves can be swiped, in either horizontal direction; system shelves
        // never react to a swipe.
        if (mitems.get(position).isByUser()) {
            return Swipeable.REACTION_CAN_SWIPE_BOTH_H;
        } else {
            return Swipeable.REACTION_CAN_NOT_SWIPE_ANY;
        }
    }

    @Override
    public void onSwipeItemStarted(DraggableShelveItemAdapter.MyViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(DraggableShelveItemAdapter.MyViewHolder holder, int position, int type) {
        // Neutral and unknown types both fall back to the normal background.
        int bgRes = 0;
        switch (type) {
            case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bgRes = R.drawable.item_normal_state;
                break;
            case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
            case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
            default:
                bgRes = R.drawable.item_normal_state;
                break;
        }

        holder.mContainer.setBackgroundResource(bgRes);
    }

    @Override
    public SwipeResultAction onSwipeItem(DraggableShelveItemAdapter.MyViewHolder holder, int position, int result) {
        // A right swipe leads to the delete dialog and a left swipe to the edit dialog, through
        // the action classes below. A canceled or unknown result returns null, so no action runs.
        switch (result) {
            // swipe right --- remove
            case Swipeable.RESULT_SWIPED_RIGHT:
                return new DraggableShelveItemAdapter.SwipeRightResultAction(this, position);
            // swipe left -- edit
            case Swipeable.RESULT_SWIPED_LEFT:
                return new DraggableShelveItemAdapter.SwipeLeftResultAction(this, position);
            // other --- do nothing
            case Swipeable.RESULT_CANCELED:
            default:
                return null;
        }
    }

    /**
     * Runs after a right swipe. It refreshes the row and leaves the item in mitems; after the
     * slide animation it opens the delete dialog, and the item leaves the list only if that dialog
     * is confirmed.
     */
    private static class SwipeRightResultAction extends SwipeResultActionRemoveItem {
        private DraggableShelveItemAdapter mAdapter;
        private final int mPosition;

        SwipeRightResultAction(DraggableShelveItemAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            mAdapter.notifyItemChanged(mPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            if (mAdapter.mEventListener != null) {
                mAdapter.mEventListener.onItemRemoved(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the reference
            mAdapter = null;
        }
    }

    /**
     * Runs after a left swipe: it redraws the whole list, then opens the edit dialog for mPosition
     * once the slide animation ends.
     */
    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private DraggableShelveItemAdapter mAdapter;
        private final int mPosition;

        SwipeLeftResultAction(DraggableShelveItemAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mAdapter.mEventListener != null) {
                mAdapter.mEventListener.onItemEdit(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // Dropping the adapter reference after cleanup keeps the finished action from holding
            // on to the adapter.
            mAdapter = null;
        }
    }

    /**
     * Local aliases, so the library's swipe and drag constants read as Swipeable.X and
     * Draggable.X.
     */
    private interface Swipeable extends SwipeableItemConstants {
    }

    private interface Draggable extends DraggableItemConstants {
    }

    /**
     * Filled in by onBindViewHolder, which routes a removal to deleteDialog and an edit to
     * editDialog.
     */
    public interface EventListener {
        void onItemRemoved(int position);

        void onItemEdit(int position);
    }

    public static class ViewUtils {
        /**
         * Bounds are inclusive and in the parent's coordinates, with translation rounded as in
         * onCheckCanStartDrag. A view with left 10, right 50 and no translation accepts x from 10
         * to 50.
         */
        public static boolean hitTest(View v, int x, int y) {
            final int tx = (int) (v.getTranslationX() + 0.5f);
            final int ty = (int) (v.getTranslationY() + 0.5f);
            final int left = v.getLeft() + tx;
            final int right = v.getRight() + tx;
            final int top = v.getTop() + ty;
            final int bottom = v.getBottom() + ty;

            return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
        }
    }
    private class ShelveComparator implements Comparator<Shelves> {
        public ShelveComparator() {
        }

        public int compare(Shelves d1, Shelves d2) {
            // The orders compared here are small list indices, so the subtraction cannot overflow.
            // Equal orders compare as 0, and the stable sort then keeps their list order.
            return d1.getOrder() - d2.getOrder();
        }
    }
}
