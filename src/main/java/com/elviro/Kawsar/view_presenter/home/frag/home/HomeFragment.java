/*
 * Shows the user's library as a grid or list of books, or as shelves, with search, sorting and
 * per-book menus. Page switches, refreshes and bus events are passed to HomePresenter, which
 * answers through the HomeIface callbacks; these rebuild the layout manager and adapter on the
 * RecyclerView. An AtomicBoolean allows only one page load at a time: onRefresh and pageChanged
 * claim it, and updateBooks and shelvePage release it. Typing in the search bar is debounced
 * through searchHandler, with this fragment as the posted Runnable. EventBus events reach it only
 * between onStart and onStop.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.model.UpdateUi;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.home.adapter.BookInLibAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.home.adapter.ShelveLibAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.home.iFace.HomeIface;
import com.elviro.Kawsar.view_presenter.home.frag.home.iFace.SortChange;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ChangeView;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.FilterClick;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.HomeModel;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ShelveListItem;
import com.elviro.Kawsar.view_presenter.home.frag.home.presenter.HomePresenter;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeAtoZView;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeBookMenuView;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomePageType;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeSortItemType;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeSortView;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeTopSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Implements Runnable so that the fragment itself is the delayed search task posted to
 * searchHandler.
 */
@SuppressWarnings("rawtypes")
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, HomeIface, SortChange, TextWatcher, Runnable {
    /**
     * Assigned in onViewCreated, a new one each time the view is created.
     */
    @NotNull
    private HomePresenter homePresenter;
    /**
     * Taken from HomeActivity; stays null when the host is any other activity.
     */
    private HomeTopSearchView search;
    private RecyclerViewWithEmptyView bookList;
    private BookInLibAdapter bookAdapter;
    private ShelveLibAdapter shelveLibAdapter;
    private HomeSortView layoutSortView;
    private HomeAtoZView layoutAtoZView;
    private HomeBookMenuView homeBookMenuView;
    /**
     * Number of grid columns. The default of 2 is replaced in onViewCreated by the
     * R.integer.grid_item resource, and list mode uses 1 instead.
     */
    private int spanCount = 2;

    /**
     * Last list delivered by updateBooks. Search filters this list, not whatever the adapter is
     * currently showing.
     */
    private ArrayList<ServerBookData> allExistBooks = new ArrayList();
    private Handler handler = new Handler();
    /**
     * Delay for posted adapter rebuilds. Even at 0, the rebuild runs on a later pass of the
     * looper, after the current call has returned.
     */
    private long handlerDelay = 0;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * The current page: onRefresh reloads it, and run() falls back to it when the search text is
     * cleared.
     */
    private HomePageType homePageType = new HomePageType(HomePageType.pageTypes.All);
    private boolean isGrid = true;
    boolean isLoaded = false;

    /**
     * True while a page load is in progress. The search and sort callbacks neither read nor reset
     * it.
     */
    public AtomicBoolean atomicBoolean = new AtomicBoolean(false);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read on each view creation, so the column count follows the resource for the current
        // configuration.
        spanCount = getResources().getInteger(R.integer.grid_item);

        homePresenter = new HomePresenter(this, new HomeModel(Objects.requireNonNull(getActivity())));
        bookList = view.findViewById(R.id.book_list);
        bookList.setOnRefreshListener(this);
        if (getActivity() instanceof HomeActivity) {
            search = ((HomeActivity) getActivity()).getSearchView();
            // Top padding equal to the search bar's measured height keeps the first row out from
            // under the bar; the loading indicator is placed at the same offset.
            bookList.setPadding(0, search.getMeasurHeight(), 0, 0);
            bookList.loadingLocation(search.getMeasurHeight());
            search.showMenus();
            search.enableSearch();
        }
        if (search != null)
            search.addTextChangedListener(this);


        layoutSortView = new HomeSortView(getActivity());
        layoutSortView.addSortChangeListener(this);

        layoutAtoZView = new HomeAtoZView(getActivity());
        layoutAtoZView.addSortChangeListener(this);

        homeBookMenuView = new HomeBookMenuView(getActivity());

        // An empty token shows the empty page without loading anything. This path starts a library
        // update without claiming atomicBoolean.
        if (PrefManager.getInstance(getActivity()).getToken().length() > 0) {
            if (!bookList.isLoading()) {
                bookList.showLoading();
                homePresenter.updateLibrary(new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ()));
            }
        } else
            bookList.showEmptyPage();
        // Hides the keyboard 200 ms after the view is created.
        new Handler().postDelayed(() -> {
            UiUtils.hideKeyboard(getActivity());
        }, 200);
        isLoaded = true;
    }

    /**
     * Opens a bottom sheet for the event: a FilterClick of type "filter" gets the sort view, any
     * other FilterClick gets the A-Z view, and a grid-item event gets the book menu. Any other
     * event type builds a dialog that is never shown.
     */
    private void toggleBottomSheet(Object event) {
        // A new dialog is built each time, but the sort, A-Z and menu views are reused across
        // dialogs. A sheet still showing is closed and its view detached at once, so the next
        // dialog can take it.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
            ((FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet)).removeAllViews();
        }
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        // Detaching on every dismiss, not only in the forced close above, frees the shared view
        // after the user closes the sheet; setContentView would throw on a view that still has a
        // parent.
        bottomSheetDialog.setOnDismissListener(dialog -> {

            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            bottomSheet.removeAllViews();
        });

        if (event instanceof FilterClick) {

            if (((FilterClick) event).type.equals("filter")) {
                layoutSortView.initSortView(bottomSheetDialog);
                bottomSheetDialog.setContentView(layoutSortView);
            } else {
                layoutAtoZView.initSortView(bottomSheetDialog);
                bottomSheetDialog.setContentView(layoutAtoZView);
            }
            bottomSheetDialog.show();
        } else if (event instanceof BookInLibAdapter.gridView) {

            // The completion callback refreshes the library on the UI thread, whatever thread the
            // menu view calls it from.
            homeBookMenuView.setBookItem((ParentActivity) getActivity(), bottomSheetDialog, event, () -> {
                getActivity().runOnUiThread(() -> {
                    onRefresh();
                });
            });
            bottomSheetDialog.setContentView(homeBookMenuView);
            bottomSheetDialog.show();
        }


    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onRefresh() {
        // Before onViewCreated there is no list to load into.
        if (bookList == null)
            return;
        if (search != null) {
            search.addTextChangedListener(this);
            // Menus stay disabled until updateBooks or shelvePage enables them again.
            search.enableMenus(false);
        }

        // While another load holds the flag, a refresh only disables the menus and stops here.
        if (atomicBoolean.compareAndSet(false, true))

        {
            if (homePageType == null)
                homePageType = new HomePageType(HomePageType.pageTypes.All);
            bookList.showLoading();
            // Enabled here for the book pages; the Shelves case turns them off again before
            // loading.
            search.setMenuEnable(true);
            search.showMenus();
            switch (homePageType.getPageType()) {
                case All:
                    if (!search.isEnable())
                        search.enableSearch();
                    homePresenter.getAllBooks(
                            new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ()));
                    break;
                case Downloaded:

                    if (!search.isEnable())
                        search.enableSearch();
                    homePresenter.getAllDownloadedBook(
                            new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ()));
                    break;
                case Shelves:

                    search.setMenuEnable(false);
                    homePresenter.getShelvePage();

                    if (!search.isEnable())
                        search.enableSearch();
                    break;

            }
        }
    }

    /**
     * Switches to the given page and loads it. If a load is already running, the request is
     * dropped and homePageType keeps the old page.
     */
    @Override
    public void pageChanged(HomePageType homePageType) {
        if (search != null)
            search.enableMenus(false);
        if (atomicBoolean.compareAndSet(false, true)) {
            this.homePageType = homePageType;

            if (!search.isEnable())
                search.enableSearch();
            if (!bookList.isLoading())
                bookList.showLoading();
            search.setMenuEnable(true);
            switch (homePageType.getPageType()) {
                case All:
                    homePresenter.getAllBooks(
                            new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ()));
                    break;
                case Downloaded:

                    homePresenter.getAllDownloadedBook(
                            new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ()));
                    break;
                case Shelves:

                    search.setMenuEnable(false);
                    UiUtils.hideKeyboard(getActivity());
                    homePresenter.getShelvePage();
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateBooks(ArrayList<ServerBookData> books) {
        bookList.hideLoading();
        bookList.setRefreshing(false);
        if (search != null)
            search.enableMenus(true);
        // Any exception while rebuilding is caught and discarded, and the flag below is still
        // cleared, so a failed rebuild does not block later loads.
        try {
            handler = new Handler();
            bookList.hideLoading();
            bookList.setRefreshing(false);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
            // With spanCount 3, grid mode gives 3 columns and list mode gives 1.
            gridLayoutManager.setSpanCount(isGrid ? spanCount : 1);
            bookList.setLayoutManager(gridLayoutManager, true);

            bookList.setOnRefreshListener(this);

            allExistBooks = books;
            bookAdapter = new BookInLibAdapter((ParentActivity) getActivity(), spanCount, books, isGrid);
            bookList.setAdapter(bookAdapter);

        } catch (Exception e) {
        }
        atomicBoolean.set(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void shelvePage(List<ShelveListItem> books) {
        if (search != null)
            search.enableMenus(true);
        handler = new Handler();
        bookList.hideLoading();
        bookList.setRefreshing(false);

        bookList.setLayoutManager(new LinearLayoutManager(getActivity()), true);
        bookList.setAdapter(null);

        shelveLibAdapter = new ShelveLibAdapter((ParentActivity) getActivity(), spanCount, books);
        bookList.setAdapter(shelveLibAdapter);
        shelveLibAdapter.notifyDataSetChanged();


        atomicBoolean.set(false);

    }

    /**
     * Matches are not stored in allExistBooks, so each new search still filters the last full list
     * from updateBooks.
     */
    @Override
    public void searchResult(ArrayList<ServerBookData> books) {
        handler = new Handler();
        handler.postDelayed(() -> {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
            gridLayoutManager.setSpanCount(isGrid ? spanCount : 1);
            bookList.setLayoutManager(gridLayoutManager, true);
            bookAdapter = new BookInLibAdapter((ParentActivity) getActivity(), spanCount, books, isGrid);
            bookList.setAdapter(bookAdapter);

        }, handlerDelay);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sort(ArrayList<ServerBookData> books) {
        handler = new Handler();
        handler.postDelayed(() -> getActivity().runOnUiThread(() -> {
            bookAdapter = new BookInLibAdapter((ParentActivity) getActivity(), spanCount, books, isGrid);
            bookList.setAdapter(bookAdapter);
        }), handlerDelay);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sort(List<ShelveListItem> books) {
        handler = new Handler();
        handler.postDelayed(() -> getActivity().runOnUiThread(() -> {
            shelveLibAdapter = new ShelveLibAdapter((ParentActivity) getActivity(), spanCount, books);
            bookList.setAdapter(shelveLibAdapter);
        }), handlerDelay);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void changeView(boolean isGrid) {
        // Skipped on the Shelves page, which stays a linear list. isGrid is already updated, so
        // the next book page uses the new mode.
        if (homePageType.getPageType() != HomePageType.pageTypes.Shelves) {
            bookList.showLoading();

            handler = new Handler();
            handler.postDelayed(() -> getActivity().runOnUiThread(() -> {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), isGrid ? spanCount : 1);
                bookList.setLayoutManager(gridLayoutManager, false);
                bookList.setAdapter(null);
                // Reuses the adapter's current items, so a filtered search result stays filtered
                // after switching modes. With no adapter yet, it starts empty.
                bookAdapter = new BookInLibAdapter((ParentActivity) getActivity(), isGrid ? spanCount : 1, bookAdapter == null ? new ArrayList<ServerBookData>() : bookAdapter.getItems(), isGrid);
                bookList.setAdapter(bookAdapter);

            }), handlerDelay);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSortClickListener(HomeSortItemType homeSortItemType) {
        bottomSheetDialog.dismiss();
        if (!bookList.isLoading()) {
            bookList.showLoading();
            HomeSortItemType type = new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ());
            switch (homePageType.getPageType()) {
                case All:
                case Downloaded:

                    homePresenter.changeSortType(bookAdapter == null ? new ArrayList<ServerBookData>() : bookAdapter.getItems(), type);
                    break;
                case Shelves:

                    // shelveLibAdapter is only set once a shelf page has loaded.
                    homePresenter.changeSortType(shelveLibAdapter.getItems(), type);
                    break;
            }
        }
    }

    public void back() {
        ((HomeActivity) Objects.requireNonNull(getActivity())).backPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so bus events posted while stopped never reach this
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Search text is cleared on every stop, so a query does not survive leaving the screen.
        search.setText("");
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterClick event) {
        toggleBottomSheet(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookInLibAdapter.gridView event) {
        toggleBottomSheet(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeView event) {

        // Stored before the rebuild, so later loads and searches use the same mode.
        isGrid = event.list;
        changeView(isGrid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUi event) {
        // Any update type other than "lib" (case ignored) refreshes the current page; "lib"
        // updates are ignored here.
        if(! event.getType().equalsIgnoreCase("lib"))
            onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomePageType event) {
        pageChanged(event);
    }

    /**
     * Set by beforeTextChanged for a change where start, count and after are all 0. For example,
     * setText("") on an empty field gives 0+0+0 and sets it, while typing a first letter gives
     * 0+0+1 and clears it.
     */
    boolean ignore = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (start + count + after == 0)
            ignore = true;
        else
            ignore = false;
        // Each change cancels the pending search, so only the last of a burst of keystrokes starts
        // a search.
        searchHandler.removeCallbacks(this);

    }


    /**
     * Kept apart from handler, which many callbacks replace; a single instance lets
     * removeCallbacks find the task posted earlier.
     */
    Handler searchHandler = new Handler();

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Search runs 600 ms after the last text change.
    @Override
    public void afterTextChanged(Editable s) {
        // The loading indicator appears right away and covers the 600 ms wait plus the search.
        if (!ignore)
            bookList.showLoading();
        // Posted even when ignore is set; run() then returns without doing anything.
        searchHandler.postDelayed(this, 600);
    }

    @Override
    public void run() {
        // Non-empty text filters allExistBooks with the current sort. Empty text reloads the
        // current page through pageChanged, which does nothing while a load holds atomicBoolean.
        if (ignore)
            return;
        if (search.getText().length() > 0) {
            homePresenter.searchInBooks(allExistBooks, new HomeSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ()), search.getText());
        } else
            pageChanged(homePageType);

    }

    /**
     * Null until onViewCreated has run.
     */
    public RecyclerViewWithEmptyView getBookList() {
        return bookList;
    }
}
