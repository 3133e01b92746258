/*
 * Shows the user's library on the home screen, loads it through a presenter and model, and opens a
 * bottom-sheet menu for a chosen book. onViewCreated builds the presenter, sets up the list and
 * the host's search bar, then calls getData. getData shows the loading state and asks the
 * presenter for books. Results come back through updateBooks, which creates the adapter on the
 * first data and appends to it afterwards. Swipe-to-refresh either forces a sync or reloads
 * directly. While the fragment is started it listens on the EventBus: an UpdateUi event reloads
 * the list, and a LastLib event opens the book menu.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView_sv;
import com.elviro.Kawsar.model.UpdateUi;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.SearchClickIFace;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeBookMenuView;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeTopSearchView;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter.LibMainAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter.MyLibListAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.iFace.LibIface;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.model.LibModel;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.presenter.LibPresenter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class LibFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LibIface {

    HomeTopSearchView searchView;
    public RecyclerViewWithEmptyView_sv bookList;
    GridLayoutManager gridLayoutManager;
    HomeBookMenuView homeBookMenuView;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Replaced in onViewCreated by the grid_item integer resource.
     */
    int spanCount = 2;
    /**
     * Guards onRefresh so its body runs only when no other refresh pass holds the flag; the flag
     * is reset at the end of each pass.
     */
    AtomicBoolean atomicBoolean = new AtomicBoolean(false);

    /**
     * Created in onViewCreated before bookList is found, so getData's non-null bookList check also
     * means a presenter exists.
     */
    @NotNull
    LibPresenter libPresenter;
    /**
     * Null until the first data arrives. onRefresh resets it to null so the next result builds a
     * fresh adapter.
     */
    LibMainAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lib, container, false);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spanCount = getResources().getInteger(R.integer.grid_item);
        libPresenter = new LibPresenter(this, new LibModel(requireActivity()));
        bookList = view.findViewById(R.id.book_list);
        // The grid manager is used only until data arrives, when updateBooks replaces it with a
        // vertical LinearLayoutManager.
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        bookList.setLayoutManager(gridLayoutManager, false);
        bookList.setOnRefreshListener(this);
        homeBookMenuView = new HomeBookMenuView(getActivity());

        // searchView is set only when the host is a HomeActivity; updateBooks later reads its
        // height when it creates the adapter.
        if (getActivity() instanceof HomeActivity) {
            searchView = ((HomeActivity) getActivity()).getSearchView();
            searchView.disableSearch((getActivity() instanceof ParentActivity) ? (SearchClickIFace) getActivity() : null);
            bookList.loadingLocation(searchView.getMeasurHeight());
        }
        getData();

        // Hides the keyboard on the main thread after a 200 ms delay.
        new Handler().postDelayed(() -> UiUtils.hideKeyboard(getActivity()), 200);

    }

    /**
     * Clears existing rows first, then requests data only if no load is showing, so a call while a
     * load is pending just clears the list.
     */
    public void getData() {
        if (adapter != null) {
            adapter.clear();
        }
        if (bookList != null && !bookList.isLoading()) {
            bookList.showLoading();
            libPresenter.getMyLib();
        }
    }

    public RecyclerViewWithEmptyView_sv getBookList() {
        return bookList;
    }

    public void back() {
        ((HomeActivity) requireActivity()).backPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        if (atomicBoolean.compareAndSet(false, true)) {
            bookList.setRefreshing(false);
            if (!bookList.isLoading()) {
                bookList.showLoading();
                // Dropping the adapter makes the next updateBooks create a new one instead of
                // appending to the old rows.
                adapter = null;
                // A sync is forced only when a login token is stored; without one the list only
                // reloads.
                if (PrefManager.getInstance(getActivity()).getToken().length() > 0) {
                    SyncAdapterManager.init(getActivity());
                    SyncAdapterManager.forceRefresh(false);
                } else {
                    bookList.hideLoading();
                    getData();
                }
            }
            atomicBoolean.set(false);
        }

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setSearchBoxAction();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) { }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyLibListAdapter.LastLib event) {
        toggleBottomSheet(event);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUi event) {
        if (adapter != null) {
            adapter.clear();
        }
        // Loading is hidden first so that getData's isLoading check passes and a new request is
        // made.
        bookList.hideLoading();
        getData();
    }

    @Override
    public void updateBooks(ArrayList<Object> items) {
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setSearchBoxAction();
        }
        bookList.setRefreshing(false);
        if (getActivity() instanceof HomeActivity) {
            // When the list is empty and no sync is running, the activity switches to its library
            // screen. When a sync is running, the loading state stays until later data arrives.
            if (items.size() == 0 && !((ParentActivity) getActivity()).syncing) {
                ((HomeActivity) getActivity()).goToLib();
                return;
            }else if(items.size() == 0 && ((ParentActivity) getActivity()).syncing) {
                return;
            }
        }

        bookList.hideLoading();

        if (adapter == null) {
            adapter = new LibMainAdapter((ParentActivity) getActivity(), items,
                    searchView.getMeasurHeight());
            bookList.setLayoutManager(new LinearLayoutManager(getActivity()), false);
            bookList.setAdapter(adapter);
        } else {
            // Later batches are appended, so a full reload must clear or null the adapter first,
            // as getData and onRefresh do.
            adapter.add(items);
        }
    }

    public void toggleBottomSheet(Object object) {
        // Any visible sheet is closed, and a new dialog is built on every call.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setOnDismissListener(dialog -> {
            // On dismiss, the sheet's content is removed so the shared homeBookMenuView can be
            // attached to the next dialog.
            FrameLayout bottomSheetLayout = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            bottomSheetLayout.removeAllViews();
        });

        if (object instanceof MyLibListAdapter.LastLib) {
            // When the callback runs, the book is marked as not downloaded and the whole list is
            // redrawn, on the UI thread, since the callback may come from another thread.
            homeBookMenuView.setBookItem((ParentActivity) getActivity(), bottomSheetDialog, object, () -> {
                ((MyLibListAdapter.LastLib) object).getBookInLib().setDownloaded(false);
                requireActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
            });
            // homeBookMenuView is reused across dialogs and must be detached from any old parent
            // before setContentView, since a view can have only one parent.
            if (homeBookMenuView.getParent() instanceof ViewGroup) {
                ((ViewGroup) homeBookMenuView.getParent()).removeView(homeBookMenuView);
            }
            bottomSheetDialog.setContentView(homeBookMenuView);
            bottomSheetDialog.show();
        }
    }
}
