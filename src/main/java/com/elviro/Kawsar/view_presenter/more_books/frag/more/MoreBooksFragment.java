/*
 * Shows books from a paged link in a grid with pull-to-refresh and sorting. After the view is
 * created, the presenter loads firstDirectLink and calls back UpdateView with a page and the next
 * link. The first page builds the adapter, and later pages are appended. When the adapter binds
 * its last cell, the fragment asks the presenter for directLink, which loads the following page.
 * Refresh and sort both drop the adapter and reload from a link built on firstDirectLink.
 * FilterClick events open a bottom sheet with the reusable sort view or A-to-Z view, and their
 * choices return through onSortClickListener.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.utils.SearchClickIFace;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.FilterClick;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.adapter.MoreBooksAdapter;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace.MoreBookSortChange;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace.MoreBooksIface;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.MoreBooksModel;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.presenter.MoreBooksPresenter;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.view.MoreBookAtoZView;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.view.MoreBookSortItemType;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.view.MoreBookSortView;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class MoreBooksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MoreBooksIface, MoreBookSortChange {
    RecyclerViewWithEmptyView bookList;
    Handler handler;
    BottomSheetDialog bottomSheetDialog;
    MoreBookSortView layoutSortView;
    MoreBookAtoZView layoutAtoZView;
    /**
     * firstDirectLink is the unsorted first-page link used for refresh and sorting; directLink is
     * the next-page link from the latest response.
     */
    String firstDirectLink;
    String directLink;
    int spanCount = 2;
    @NotNull
    MoreBooksPresenter morePresenter;
    MoreBooksAdapter shopMainAdapter;
    /**
     * When true the grid uses spanCount columns, otherwise a single column.
     */
    boolean isGrid = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The column count comes from a resource, so it can differ by device configuration and
        // replaces the default of 2.
        spanCount = getResources().getInteger(R.integer.grid_item);

        morePresenter = new MoreBooksPresenter(this, new MoreBooksModel(Objects.requireNonNull(getActivity())));

        bookList = view.findViewById(R.id.book_list);
        bookList.setOnRefreshListener(this);

        // Inside HomeActivity the shared search bar stays on screen, so search is disabled, its
        // menus are hidden and the list is padded by the bar's height so the first row starts
        // below it.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getSearchView().disableSearch(getActivity() instanceof ParentActivity ? (SearchClickIFace) getActivity() : null);
            ((HomeActivity) getActivity()).getSearchView().hideMenus();
            bookList.setPadding(0,((HomeActivity) getActivity()).getSearchView().getMeasurHeight(true),0,0);
            bookList.loadingLocation(((HomeActivity) getActivity()).getSearchView().getMeasurHeight(true));
        }

        firstDirectLink = getArguments().getString("link","");
        // Starting a load only when none is running keeps a second request from racing the first.
        if (!bookList.isLoading()) {
            bookList.showLoading();
            morePresenter.callDirectLink(firstDirectLink);
        }

        new Handler().postDelayed(() -> {
            UiUtils.hideKeyboard(getActivity());
        }, 200);

        // Both sheet views are built once and reused by every bottom sheet, so their selections
        // persist between openings.
        layoutSortView = new MoreBookSortView(getActivity());
        layoutSortView.addSortChangeListener(this);

        layoutAtoZView = new MoreBookAtoZView(getActivity());
        layoutAtoZView.addSortChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (!bookList.isLoading()) {
            // Clearing the adapter makes the next UpdateView build a fresh list instead of
            // appending to the old pages.
            shopMainAdapter = null;
            bookList.setAdapter(null);
            bookList.showLoading();
            morePresenter.callDirectLink(firstDirectLink);
        } else {
            // A refresh during a running load is ignored apart from stopping the spinner.
            bookList.setRefreshing(false);
        }
    }

    @Override
    public void UpdateView(ArrayList<BookInShop> data, String nextLink) {
        bookList.setRefreshing(false);

        // The pager lambda reads directLink when it fires, not when it is created, so it always
        // requests the newest next page.
        directLink = nextLink;

        handler = new Handler();

        // Only the first page after a reset creates the layout manager and adapter. Later pages
        // reach addAll, which notifies just the new range.
        if (shopMainAdapter == null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), spanCount);
            gridLayoutManager.setSpanCount(isGrid ? spanCount : 1);
            bookList.setLayoutManager(gridLayoutManager, true);
            bookList.setOnRefreshListener(this);

            // Load the next page when the last item is bound
            shopMainAdapter = new MoreBooksAdapter((ParentActivity) getActivity(), data, position -> {
                morePresenter.callDirectLink(directLink);
            });
            bookList.setAdapter(shopMainAdapter);
        } else {
            shopMainAdapter.addAll(data);
        }

    }

    /**
     * A page that could not be loaded ends the loading state, so refresh and sort work again; a
     * failed first page shows the empty page.
     */
    public void showLoadError() {
        bookList.setRefreshing(false);
        if (shopMainAdapter == null)
            bookList.showEmptyPage();
    }

    @Override
    public void onSortClickListener(MoreBookSortItemType sortItemType) {

        // Sort parameters are always appended to the first link, so they never stack up across
        // choices. Example: a descending title sort gives firstDirectLink +
        // "&orderBy=title&sortedBy=desc&searchJoin=and".
        String tempDirectLink = firstDirectLink;
        // The incoming argument is replaced with one built from both views, so whichever sheet
        // changed, the current sort field and direction both apply. isAtoZ true gives "asc", false
        // gives "desc". A sort type outside Date, Title and Price leaves the link unchanged.
        sortItemType = new MoreBookSortItemType(layoutSortView.getSelectedSortType(), layoutAtoZView.isAtoZ());
        switch (sortItemType.getSortType()) {
            case Date:
                tempDirectLink = tempDirectLink + "&orderBy=publish_date&sortedBy=" + (sortItemType.isAtoZ() ? "asc" : "desc") + "&searchJoin=and";
                break;
            case Title:
                tempDirectLink = tempDirectLink + "&orderBy=title&sortedBy=" + (sortItemType.isAtoZ() ? "asc" : "desc") + "&searchJoin=and";
                break;
            case Price:
                tempDirectLink = tempDirectLink + "&orderBy=digital_price&sortedBy=" + (sortItemType.isAtoZ() ? "asc" : "desc") + "&searchJoin=and";
                break;
        }

        // A sort chosen while a page is loading does not trigger a reload.
        if (!bookList.isLoading()) {
            shopMainAdapter = null;
            bookList.setAdapter(null);
            bookList.showLoading();
            morePresenter.callDirectLink(tempDirectLink);
        }

    }

    public void toggleBottomSheet(Object object) {
        // Each opening gets a new dialog. The dismiss listener empties the sheet container so the
        // reused sort view has no parent when the next dialog adopts it; Android refuses to add a
        // view that already has a parent.
        bottomSheetDialog = new BottomSheetDialog(this.getActivity());

        bottomSheetDialog.setOnDismissListener(dialog -> {
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.removeAllViews();
        });

        if (object instanceof FilterClick) {

            // Only the type "filter" shows the sort-field view; any other type, such as "atoz",
            // shows the direction view.
            if (((FilterClick) object).type.equals("filter")) {
                layoutSortView.initSortView(bottomSheetDialog);
            bottomSheetDialog.setContentView(layoutSortView);
            }else {
                layoutAtoZView.initSortView(bottomSheetDialog);
            bottomSheetDialog.setContentView(layoutAtoZView);
            }

            bottomSheetDialog.show();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a FilterClick posted while the
        // fragment is stopped opens no sheet.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterClick object) {
        toggleBottomSheet(object);
    }

}
