/*
 * Shows publishers in a three-column grid and loads them page by page. The fragment passes a link
 * to the presenter, which asks the model, and the reply comes back through initPublishers as a
 * two-item list: the parsed items and the next page link. nextPageLink and pageLoaded hold the
 * paging state between replies, an empty link means no further page, and onRefresh starts again
 * from the first page.
 */
package com.elviro.Kawsar.view_presenter.home.frag.publisherList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.SquareInSearch;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.LibFragment;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.iFace.PublisherListIFace;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.model.PublisherListModel;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.presenter.PublisherListPresenter;
import com.elviro.Kawsar.view_presenter.search.adapter.SquareListAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class PublisherListFragment extends Fragment implements PublisherListIFace {

    @NonNull
    PublisherListPresenter publisherListPresenter;
    private boolean isRtl;

    private RecyclerView publisherList;
    private SquareListAdapter squareListAdapter;
    private NestedScrollView nestedScrollView;
    /**
     * Link to request next, taken from the latest accepted reply; empty before any reply and after
     * the last page.
     */
    private String nextPageLink = "";
    /**
     * Stays false until a reply is accepted, so the first reply is never dropped by the repeat
     * check in initPublishers.
     */
    private boolean pageLoaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publisher, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before init because init uses the presenter at once to request the first page;
        // requireNonNull fails fast when the fragment has no activity.
        publisherListPresenter = new PublisherListPresenter(this,
                new PublisherListModel(Objects.requireNonNull(getActivity())));
        init(view);
    }


    /**
     * Assumes the host activity is a HomeActivity; any other host makes the cast throw.
     */
    public void back() {
        ((HomeActivity) getActivity()).replaceFragmentMain(new LibFragment());
    }

    private void init(View view) {

        view.findViewById(R.id.back).setOnClickListener(v -> back());


        publisherList = view.findViewById(R.id.publisher_list);
        int spanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        publisherList.setLayoutManager(gridLayoutManager);
        publisherList.setHasFixedSize(true);

        squareListAdapter = new SquareListAdapter((ParentActivity) getActivity()
                , new ArrayList<>(), getResources().getColor(R.color.text_page_gray),
                false, spanCount);
        publisherList.setAdapter(squareListAdapter);
        publisherListPresenter.getPublishers("");


        nestedScrollView = view.findViewById(R.id.nested_scroll_view);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // The bottom test compares scrollY with the largest scroll offset, the gap between
            // child and viewport heights; with a 2000px child in an 800px view it fires only at
            // scrollY 1200.
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once the bottom of the list is reached
                if (scrollY == (Math.abs(v.getMeasuredHeight() - v.getChildAt(0).getMeasuredHeight()))) {

                    if (!nextPageLink.equals("")) {
                        publisherListPresenter.getPublishers(nextPageLink);
                    }
                }
            }
        });
    }

    @Override
    public void initPublishers(ArrayList<Object> result) {
        // Index 0 holds the items and index 1 the next link, in the order PublisherListModel
        // builds them.
        ArrayList<SquareInSearch> resultObject = (ArrayList<SquareInSearch>) result.get(0);
        // A page requested twice answers twice; the second reply names the link already stored.
        String next = (String) result.get(1);
        // Example: stored link p2, a reply naming p3 is accepted and stored, and a repeat naming
        // p3 is dropped; without pageLoaded a one-page result naming "" would match the initial ""
        // and be lost.
        if (pageLoaded && next.equals(nextPageLink))
            return;
        pageLoaded = true;
        squareListAdapter.add(resultObject);
        nextPageLink = next;
    }

    public void onRefresh() {
        // Clearing pageLoaded lets the fresh first page in even when its next link equals the one
        // still stored, such as both naming p2.
        squareListAdapter.Empty();
        pageLoaded = false;
        publisherListPresenter.getPublishers("");
    }
}
