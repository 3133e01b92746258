/*
 * Runs the search screen. It sets up a search box with stored history and a voice input icon.
 * Submitted words go to SearchPresenter, and the single RecyclerView shows pre-search items first
 * and shop results later. Basket requests through HomeActivityModel rebuild the shared basket in G
 * and refresh the box's badge. EventBus subscriptions and the sync-finished receiver are attached
 * in onResume and detached in onPause.
 */
package com.elviro.Kawsar.view_presenter.search;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.SearchView.SearchBox;
import com.elviro.Kawsar.custom_view.SearchView.SearchResult;
import com.elviro.Kawsar.model.UpdateUi;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.utils.BasketItem;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityModel;
import com.elviro.Kawsar.view_presenter.home.frag.shop.adapter.ShopMainAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.CloseMoreBook;
import com.elviro.Kawsar.view_presenter.search.adapter.PreSearchListAdapter;
import com.elviro.Kawsar.view_presenter.search.iFace.SearchIface;
import com.elviro.Kawsar.view_presenter.search.model.PreSearchResultItem;
import com.elviro.Kawsar.view_presenter.search.model.SearchModel;
import com.elviro.Kawsar.view_presenter.search.presenter.SearchPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends ParentActivity implements SearchIface, CartIface {

    /**
     * Tags the speech recognizer request so that onActivityResult can pick out its reply.
     */
    private final int REQ_CODE = 100;
    HomeActivityModel homeActivityModel;
    private RecyclerView list;
    private SearchBox mSearchBox;
    private LinearLayoutManager layoutManager;
    private SearchPresenter searchPresenter;
    /**
     * Stops getBasket from starting a second request while one is pending; it is cleared only when
     * a non-null array arrives.
     */
    boolean run = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        homeActivityModel = new HomeActivityModel(this);

        // The presenter must exist before initSearchBox, because the word-select callback calls
        // it. preSearch then fills the list before the user types anything.
        searchPresenter = new SearchPresenter(this, new SearchModel(this));
        mSearchBox = findViewById(R.id.search_box);
        list = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);

        initSearchBox();
        searchPresenter.preSearch();

    }


    /**
     * Turns each saved search from the database into a history entry with a history icon, then
     * configures the box's icons and callbacks.
     */
    public void initSearchBox() {
        BookDatabase mBookDB = BookDatabase.getInstance(this);
        ArrayList<String> searchAutoComplete = mBookDB.getSearchs();

        mSearchBox.setContext(this);
        mSearchBox.setCartIface(this);
        mSearchBox.setBasketEnable(true);
        ArrayList<SearchResult> items = new ArrayList<>();
        for (int x = 0; x < searchAutoComplete.size(); x++) {
            SearchResult option = new SearchResult(searchAutoComplete.get(x), getResources().getDrawable(R.drawable.ic_search_history));
            items.add(option);
        }
        mSearchBox.setHint(getResources().getString(R.string.search));
        mSearchBox.setRightIconClose(false);
        // Icons are mirrored by layout direction so that the mic, which opens voice search, sits
        // on the trailing side: on the left for RTL and on the right for LTR.
        if (UiUtils.isRTLLang(this)) {
            mSearchBox.setRighIconRes(R.drawable.ic_search);
            mSearchBox.setLeftIconRes(R.drawable.ic_mic);
            mSearchBox.setCloseIconRes(R.drawable.ic_close_gray);
            mSearchBox.setBackIconRes(R.drawable.transparent);
            mSearchBox.setLeftImageClick(this::openSearch);
        } else {
            mSearchBox.setRighIconRes(R.drawable.ic_mic);
            mSearchBox.setLeftIconRes(R.drawable.ic_search);
            mSearchBox.setCloseIconRes(R.drawable.transparent);
            mSearchBox.setBackIconRes(R.drawable.ic_close_gray);
            mSearchBox.setRightImageClick(this::openSearch);
        }
        mSearchBox.setSearchHistoryItems(items);
        mSearchBox.showLoading(false);
        mSearchBox.SetGravity(Gravity.CENTER);
        mSearchBox.setWordSelect(new SearchBox.WordSelect() {
            @Override
            public void onWordSelected(String selectedWord) {
                // Only words of three or more characters are added to history, saved and searched.
                // For example, "ab" (length 2) only closes the box, and an empty word also resets
                // the background frame.
                if (selectedWord.length() > 2) {
                    SearchResult option = new SearchResult(selectedWord, getResources().getDrawable(R.drawable.ic_search_history));
                    mSearchBox.AddWord(option);
                    mBookDB.InsertSearch(selectedWord);
                    searchPresenter.search(option.title);
                    mSearchBox.showLoading(true);
                } else if (selectedWord.length() == 0) {
                    mSearchBox.setBackgroundFrame(0);
                }
                // The box closes in every case, whether or not a search was started.
                mSearchBox.close();
            }

            @Override
            public void removeWord(SearchResult searchResult) {
                // Removes the entry from the database; the box handles its own list.
                mBookDB.removeSearch(searchResult.title);
            }
        });

    }

    public SearchBox getSearchBox() {
        return mSearchBox;
    }


    /**
     * Replaces the adapter with shop results and stops the loading indicator. The current search
     * text is passed to the adapter along with the data.
     */
    @Override
    public void UpdateView(ArrayList<ShopSuperModel> data) {
        mSearchBox.showLoading(false);
        ShopMainAdapter adapter = new ShopMainAdapter(this, data, mSearchBox.getSearchText());
        list.setAdapter(adapter);
    }

    /**
     * Shows pre-search items by swapping in a different adapter on the same list.
     */
    @Override
    public void preSearchReceive(ArrayList<PreSearchResultItem> data) {
        mSearchBox.showLoading(false);
        list.setVisibility(View.VISIBLE);
        PreSearchListAdapter adapter = new PreSearchListAdapter(this, data);
        list.setAdapter(adapter);


    }

    /**
     * Starts free-form speech recognition in the device's configured locale; the reply comes back
     * through onActivityResult with REQ_CODE.
     */
    private void openSearch() {

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, conf.locale.toString());
        try {
            startActivityForResult(intent, REQ_CODE);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "Sorry your device not supported",
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE: {
                // A cancelled request or null data is ignored. Otherwise the first transcript
                // becomes the search text and a search is performed on it.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mSearchBox.setSearchText(result.get(0).toString());
                    mSearchBox.performSearch();
                }
                break;
            }

        }
    }

    /**
     * Handles the SYNC_FINISHED broadcast. It clears the inherited syncing flag and shows a
     * snackbar only when booksAdded is not "0", with the count replacing "%" (for example, "3" is
     * put in place of "%"). It posts UpdateUi("lib") whatever the extras hold.
     */
    private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent paramIntent) {
            syncing = false;
            if (paramIntent != null && paramIntent.getExtras() != null)
                if (!paramIntent.getExtras().getString("booksAdded", "0").equalsIgnoreCase("0"))
                    showSnackBar(getString(R.string.added_book).replace("%", paramIntent.getExtras().getString("booksAdded", "0")));
            EventBus.getDefault().post(new UpdateUi("lib"));
        }
    };

    /**
     * True only between onResume and onPause, so a CloseMoreBook event finishes this activity only
     * while it is in the foreground.
     */
    boolean active = false;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // onResume runs on every return to the screen, so registration is checked to avoid
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The basket is fetched only when a non-empty token is stored.
        if (PrefManager.getInstance(this).getToken().length() > 0)
            getBasket();

        // Paired with unregisterReceiver in onPause; registering without that pairing would leave
        // the receiver attached after pausing.
        registerReceiver(syncFinishedReceiver, new IntentFilter("SYNC_FINISHED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        EventBus.getDefault().unregister(this);
        unregisterReceiver(syncFinishedReceiver);
    }


    /**
     * Opens book details for a shop item event. An event without an ID shows an error snackbar
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookInShop event) {
        if (event != null && event.getID() != null)
            getBookDetail(event.getID(), this);
        else showSnackBar(getString(R.string.get_book_detail_error));
    }

    /**
     * Parses the returned JSONArray of basket items with Gson and rebuilds the shared basket from
     * their IDs. An empty array leaves the list empty, so the basket is cleared and the badge
     * shows 0. Responses that are not a JSONArray are ignored.
     */
    @Override
    public void RemoveBookFromCart(String bookID) {
        homeActivityModel.removeFromBasket(bookID).observe(this, response -> {
            if (response != null && response instanceof JSONArray) {
                ArrayList<BasketItem> basketItem = new ArrayList<>();
                if (response.length() > 0) {
                    Type listType = new TypeToken<List<BasketItem>>() {
                    }.getType();
                    basketItem = GsonBuilder.getInstance().fromJson(response.toString(), listType);
                }
                G.getInstance().clearBasket();
                for (BasketItem item : basketItem) {
                    G.getInstance().addToBasket(item.getId());
                }
                mSearchBox.increaseShopBadge(G.getInstance().getBasketItem().size());
            }

        });
    }

    /**
     * Rebuilds the shared basket from the "id" of each object in the returned array. An element
     * that fails to parse is skipped after its stack trace is printed, so the badge counts only
     * the parsed IDs.
     */
    @Override
    public void AddBookToCart(String bookID) {
        homeActivityModel.addToBasket(bookID).observe(this, response -> {

            if (response != null) {
                G.getInstance().clearBasket();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        G.getInstance().addToBasket(response.getJSONObject(i).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mSearchBox.increaseShopBadge(G.getInstance().getBasketItem().size());
            }
        });
    }

    @Override
    public void showBasket() {
        // Fetches the basket again from the dialog's callback so that the badge matches any
        // changes made in the dialog.
        showBasketDialog(menu -> getBasket());
    }

    /**
     * Replaces the shared basket with the server's list and updates the badge. The run flag makes
     * calls made while a request is pending return at once.
     */
    @Override
    public void getBasket() {
        if (run)
            return;
        run = true;
        homeActivityModel.getBasket().observe(this, array -> {
            if (array != null) {
                G.getInstance().clearBasket();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        G.getInstance().addToBasket(array.getJSONObject(i).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mSearchBox.increaseShopBadge(G.getInstance().getBasketItem().size());
                run = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity explicitly before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Closes this screen when a CloseMoreBook event is posted, but only while active is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseMoreBook event) {
        if (active)
            finish();
    }
}
