/*
 * Shows the category list in a RecyclerView with pull-to-refresh. onViewCreated builds the
 * presenter with a CategoriesModel bound to the host activity, wires the views, and asks for
 * categories. The fragment passes itself as the presenter's view, and it receives the rows through
 * UpdateView. The first call creates the adapter, and later calls append to it. Under
 * HomeActivity, the shared search view is switched off and the list is padded below it.
 */
package com.elviro.Kawsar.view_presenter.cats.frag.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.SearchClickIFace;
import com.elviro.Kawsar.view_presenter.cats.frag.more.adapter.CategoriesAdapter;
import com.elviro.Kawsar.view_presenter.cats.frag.more.iFace.CategoriesIFace;
import com.elviro.Kawsar.view_presenter.cats.frag.more.model.CatItem;
import com.elviro.Kawsar.view_presenter.cats.frag.more.model.CategoriesModel;
import com.elviro.Kawsar.view_presenter.cats.frag.more.presenter.CategoriesPresenter;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CategoriesIFace {

    @NotNull
    CategoriesPresenter morePresenter;
    CategoriesAdapter shopMainAdapter;
    RecyclerView bookList;
    SwipeRefreshLayout swipeContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cats, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws if the fragment is not attached at this point, because the model
        // needs the activity as its Context.
        morePresenter = new CategoriesPresenter(this, new CategoriesModel(Objects.requireNonNull(getActivity())));
        bookList = (RecyclerView) view.findViewById(R.id.book_list);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
        // The field can outlive an earlier view, so it is reset here. That way the first
        // UpdateView for this new RecyclerView builds and attaches a fresh adapter instead of
        // appending to one bound to a discarded list.
        shopMainAdapter = null;
        // The activity is passed as the search click handler only if it is also a ParentActivity,
        // otherwise null. The top padding equals the search view's measured height, so the first
        // row is not drawn under it.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getSearchView().disableSearch(getActivity() instanceof ParentActivity ? (SearchClickIFace) getActivity() : null);
            ((HomeActivity) getActivity()).getSearchView().hideMenus();
            bookList.setPadding(0, ((HomeActivity) getActivity()).getSearchView().getMeasurHeight(true), 0, 0);
        }
        morePresenter.getCats();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, as in StudyHistoryFragment; the rows show when they
        // arrive. Clearing the adapter makes the next UpdateView build a new one, so the
        // refreshed rows replace the old ones instead of being appended.
        swipeContainer.setRefreshing(false);
        bookList.setAdapter(null);
        shopMainAdapter = null;
        morePresenter.getCats();

    }

    @Override
    public void UpdateView(ArrayList<CatItem> data) {

        // The layout manager is set only along with the first adapter. The adapter keeps this list
        // itself, and the cast requires the host to be a ParentActivity.
        if (shopMainAdapter == null) {
            bookList.setLayoutManager(new LinearLayoutManager(getActivity()));
            shopMainAdapter = new CategoriesAdapter((ParentActivity) getActivity(), data);
            bookList.setAdapter(shopMainAdapter);
        } else
            shopMainAdapter.addAll(data);

    }


}
