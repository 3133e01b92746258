/*
 * Shows the user's reading history as a three-column grid that supports pull to refresh.
 * onViewCreated builds the presenter with a model tied to the host activity and then calls init.
 * init sets up the list, shows the loading state and asks the presenter for all books. The
 * presenter answers through initBooks, which clears the indicators and installs a new adapter.
 * onRefresh asks again, and the back button replaces this screen with EmptyFragment in
 * HomeActivity.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory;

import android.os.Bundle;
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
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.more.EmptyFragment;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.adapter.StudyHistoryAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.iFace.StudyHistoryIFace;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model.BookWithLastReadPage;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model.StudyHistoryModel;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.presenter.StudyHistoryPresenter;

import java.util.ArrayList;
import java.util.Objects;

public class StudyHistoryFragment extends Fragment implements StudyHistoryIFace,
        SwipeRefreshLayout.OnRefreshListener {

    @NonNull
    StudyHistoryPresenter studyHistoryPresenter;
    StudyHistoryAdapter studyHistoryAdapter;

    GridLayoutManager gridLayoutManager;

    RecyclerViewWithEmptyView bookList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_study_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter has to exist before init runs, because init calls getAllBooks;
        // requireNonNull throws if the fragment has no activity yet.
        studyHistoryPresenter=new StudyHistoryPresenter(this,
                new StudyHistoryModel(Objects.requireNonNull(getActivity())));

        init(view);

    }

    private void init(View view){
        bookList=view.findViewById(R.id.book_list);
        // Pull to refresh on this list calls onRefresh below.
        bookList.setOnRefreshListener(this);
        // Three-column grid
        gridLayoutManager = new GridLayoutManager(getActivity(),3);
        gridLayoutManager.setSpanCount(3);
        bookList.setLayoutManager(gridLayoutManager,true);
        // Load all books
        bookList.showLoading();
        // Clears the secondary text so that only the loading state shows until books arrive.
        bookList.setSubText("");
        studyHistoryPresenter.getAllBooks();



        view .findViewById(R.id.back).setOnClickListener(v -> {
            back();
        });
    }

    /**
     * The cast fails with ClassCastException if the host activity is not a HomeActivity.
     */
    public void back(){
        ((HomeActivity) getActivity()).replaceFragmentMain(new EmptyFragment());
    }

    public RecyclerViewWithEmptyView getBookList() {
        return bookList;
    }

    @Override
    public void initBooks(ArrayList<BookWithLastReadPage> result) {
        bookList.hideLoading();
        bookList.setRefreshing(false);
        // A new adapter is created for each result, so a refresh replaces the whole grid rather
        // than updating it.
        studyHistoryAdapter=new StudyHistoryAdapter((ParentActivity) getActivity(),3, result, true);
        // Set adapter for the book list
        bookList.setAdapter(studyHistoryAdapter);

    }

    @Override
    public void onRefresh() {
        // Both indicators are cleared at once, so no spinner shows while the reload runs;
        // initBooks installs the new adapter when the results come.
        bookList.hideLoading();
        bookList.setRefreshing(false);
        studyHistoryPresenter.getAllBooks();
    }
}
