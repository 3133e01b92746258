/*
 * Shop screen that lists items from ShopPresenter in a one-column grid with pull-to-refresh and an
 * empty-state message. onViewCreated builds the presenter and list, then starts the first load.
 * getData is the single entry for loading, used both at start and on refresh, and the presenter
 * answers through UpdateView, which swaps in a new adapter and hides the loading state.
 * isEmptyList lets callers check whether anything has arrived.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView_sv;
import com.elviro.Kawsar.utils.SearchClickIFace;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeBookMenuView;
import com.elviro.Kawsar.view_presenter.home.frag.shop.adapter.ShopMainAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.shop.iFace.ShopIface;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopModel;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.home.frag.shop.presenter.ShopPresenter;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ShopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ShopIface {

    private RecyclerViewWithEmptyView_sv shopList;
    private ShopMainAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private HomeBookMenuView homeBookMenuView;
    @NotNull
    private ShopPresenter shopPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws if the fragment is not attached, so this setup assumes a host
        // activity.
        shopPresenter = new ShopPresenter( this, new ShopModel(Objects.requireNonNull(getActivity())) );
        shopList = view.findViewById(R.id.book_list);

        // A span count of 1 makes the grid behave as a single-column list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        shopList.setLayoutManager(gridLayoutManager, false);
        shopList.setOnRefreshListener(this);
        shopList.makeViewsGone();

        homeBookMenuView = new HomeBookMenuView(getActivity());

        shopList.setEmptyText(getString(R.string.empty_shop_message));
        shopList.setSubText("");

        // Only under HomeActivity is search disabled and the list offset; the disableSearch
        // argument is null unless the host is also a ParentActivity.
        if (getActivity() instanceof HomeActivity )
        {
            ((HomeActivity) getActivity()).getSearchView().disableSearch(getActivity() instanceof ParentActivity ? (SearchClickIFace) getActivity() : null);
            // The top padding and loading position use the search view's measured height, so
            // content starts below that bar.
            shopList.setPadding(0,((HomeActivity)getActivity()).getSearchView().getMeasurHeight(false),0,0);
            shopList.loadingLocation(((HomeActivity)getActivity()).getSearchView().getMeasurHeight(false));
        }

        getData();
        // Hides the keyboard 200 ms after setup, posted on a Handler.
        new Handler().postDelayed(() -> UiUtils.hideKeyboard(getActivity()), 200);
    }

    /**
     * Returns early if the view is not set up yet. While a load is running a second request is
     * skipped, and in both branches the swipe indicator is cleared, leaving showLoading as the
     * only progress shown.
     */
    private void getData() {
        if (shopList == null) return;
        if (!shopList.isLoading()) {
            shopList.showLoading();
            // Always requests with the argument 1, both on the first load and on each refresh.
            shopPresenter.getShop(1);
            shopList.setRefreshing(false);
        } else {
            shopList.setRefreshing(false);
        }
    }

    /**
     * Requires the host to be a HomeActivity; any other host fails the cast.
     */
    public void back() {
        ((HomeActivity) Objects.requireNonNull(getActivity())).backPressed();
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * A fresh adapter is built for every result, so each update replaces the whole list instead of
     * appending to it.
     */
    @Override
    public void UpdateView(ArrayList<ShopSuperModel> data) {
        adapter = new ShopMainAdapter((ParentActivity) getActivity(), data);
        shopList.setAdapter(adapter);
        shopList.hideLoading();
    }

    /**
     * Reports empty both before any data has arrived, when no adapter exists yet, and when the
     * adapter holds zero items.
     */
    public boolean isEmptyList(){
        if(adapter!=null)
            return adapter.getItemCount() < 1;
        else
            return true;
    }
}
