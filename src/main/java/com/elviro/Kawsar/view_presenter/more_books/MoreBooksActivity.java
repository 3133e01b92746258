/*
 * Hosts the paged book list screen: it passes the intent's "link" extra to a new MoreBooksFragment
 * and shows the "title" extra in the top bar. The two sort buttons post FilterClick events on
 * EventBus, and the fragment answers them. The activity subscribes for two events between onStart
 * and onStop: a CloseMoreBook closes it, and a BookInShop posted by a tapped list cell opens that
 * book's details through the inherited getBookDetail.
 */
package com.elviro.Kawsar.view_presenter.more_books;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityIface;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.FilterClick;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.MoreBooksFragment;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.CloseMoreBook;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreBooksActivity extends ParentActivity implements HomeActivityIface {
    boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Bundle bundle = new Bundle();
        // The fragment reads this value under the same "link" key, and both sides fall back to an
        // empty string.
        bundle.putString("link",getIntent().getExtras().getString("link",""));
        MoreBooksFragment moreBooksFragment = new MoreBooksFragment();
        moreBooksFragment.setArguments(bundle);

        this.replaceFragment(moreBooksFragment);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        // The sort buttons open the fragment's sort sheets, as the home search box's do.
        findViewById(R.id.top_search_filter).setVisibility(View.VISIBLE);
        findViewById(R.id.top_search_atoz).setVisibility(View.VISIBLE);
        findViewById(R.id.top_search_filter).setOnClickListener(v -> EventBus.getDefault().post(new FilterClick(true, "filter")));
        findViewById(R.id.top_search_atoz).setOnClickListener(v -> EventBus.getDefault().post(new FilterClick(true, "atoz")));
        TextViewEx title = ((TextViewEx)findViewById(R.id.title));
        // The title goes through UiUtils.convertNumbers before display, as prices in the list do.
        title.setText(UiUtils.convertNumbers(this,getIntent().getExtras().getString("title","")));

    }

    /**
     * The class name serves as the tag, so the add step runs only when the manager holds no
     * fragment with that tag.
     */
    private void replaceFragment(@NonNull Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        if (fm.findFragmentByTag(fragment.getClass().getName()) == null) {
            tr.add(R.id.frame, fragment, fragment.getClass().getName());
        }
        tr.show(fragment);
        tr.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // EventBus rejects a second registration of the same subscriber, so the check lets onStart
        // run again after onStop without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag before unregistering means a CloseMoreBook delivered while stopped
        // does nothing.
        active = false;
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseMoreBook event) {
        // A close request finishes the screen only while it is started.
        if(active)
            finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookInShop event) {
        // A book without an ID cannot be looked up, so the user gets the error snackbar instead.
        if (event != null && event.getID() != null) {
            getBookDetail(event.getID(),null);
        } else {
            showSnackBar(getString(R.string.get_book_detail_error));
        }
    }
}
