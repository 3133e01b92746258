/*
 * Runs the main screen: a bottom bubble navigation over four tab fragments, a top search box, and
 * a shopping basket mirrored into the G singleton. The tab order is reversed for right-to-left
 * languages. Each fragment is added once, tagged with its class name, and afterwards only hidden
 * or shown; curFragment and curTabId hold the navigation state that back handling and event
 * handlers read. Back presses go to the current fragment's own back() when it has one; otherwise
 * backPressed pops popFragmentFromBackStack or asks for a second press within two seconds before
 * finishing. EventBus events and a SYNC_FINISHED broadcast drive book detail, library opening and
 * login refreshes, while basket, intro notice and version data arrive as observed results from
 * HomeActivityModel.
 */
package com.elviro.Kawsar.view_presenter.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.gauravk.bubblenavigation.BubbleToggleView;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.BuildConfig;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.Splash;
import com.elviro.Kawsar.model.UpdateUi;
import com.elviro.Kawsar.model.view_model.BookAdded;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.view_model.IntroNotifItem;
import com.elviro.Kawsar.model.view_model.Login;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.BasketItem;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityModel;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.BookMarkFragment;
import com.elviro.Kawsar.view_presenter.home.frag.home.HomeFragment;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeTopSearchView;
import com.elviro.Kawsar.view_presenter.home.frag.more.EmptyFragment;
import com.elviro.Kawsar.view_presenter.home.frag.more.MoreFragment;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.LibFragment;
import com.elviro.Kawsar.view_presenter.home.frag.profile.ProfileFragment;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.PublisherListFragment;
import com.elviro.Kawsar.view_presenter.home.frag.setting.SettingFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.ShopFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.OpenLib;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.StudyHistoryFragment;
import com.elviro.Kawsar.view_presenter.login.LoginFragment;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.MoreBooksFragment;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.CloseMoreBook;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CartIface so the search box can add, remove and show basket items through this
 * activity.
 */
public class HomeActivity extends ParentActivity implements CartIface {

    private BubbleNavigationConstraintView bubbleNavigation;
    HomeTopSearchView searchBox;
    HomeActivityModel homeActivityModel;
    /**
     * Fragment currently shown in R.id.frame; null until the first replaceFragment call, which
     * onCreate schedules 500 ms later.
     */
    Fragment curFragment;
    /**
     * Tab fragments indexed by bubble navigation position; in RTL the array is mirrored, so index
     * i in LTR matches index 3 - i in RTL.
     */
    private Fragment[] fragments;
    /**
     * True for two seconds after a back press that found an empty back stack; a second press in
     * that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Tab position paired with curFragment when pushing to the back stack. It is assigned only in
     * backTo, where it avoids reselecting a tab that is already active.
     */
    int curTabId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initBottomNav();
        searchBox = findViewById(R.id.search_box);
        searchBox.setCartIface(this);
        UiUtils.addSystemShelves(this);
        homeActivityModel = new HomeActivityModel(this);
        // Handles a "link" extra from the launching intent before any tab is shown.
        showExternalBookLink(getIntent());
        // An empty token means no logged-in user, so the server basket is only fetched when a
        // token is stored.
        if (PrefManager.getInstance(this).getToken().length() > 0) {
            getBasket();
        }
        getIntroNotif();
        // A "forceRefresh" extra starts a sync through SyncAdapterManager without waiting for
        // onResume.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("forceRefresh", false)) {
            SyncAdapterManager.init(this);
            SyncAdapterManager.forceRefresh(false);
            if (curFragment instanceof LibFragment) {
                ((LibFragment) curFragment).bookList.showLoading();
            }
        }
    }

    /**
     * Pulls a book id out of a link containing "document" and opens its detail. Example:
     * "shop/document/42-some-title" gives lastSlash before "42"; a dash follows, so id is "42".
     * Without a dash, "shop/document/42" gives "42" through the end of the string.
     */
    private void showExternalBookLink(Intent intent) {
        if (intent.hasExtra("link")) {
            String externalLink = intent.getExtras().getString("link");
            if (externalLink != null) {
                if (externalLink.indexOf("document") >= 0) {
                    int lastSlash = externalLink.lastIndexOf("/");
                    int len = externalLink.length();
                    String id;
                    if (len > lastSlash) {
                        // Searching from lastSlash finds only a dash in the last path segment, so
                        // dashes earlier in the link don't cut the id.
                        if (externalLink.indexOf("-", lastSlash) > 0) {
                            id = externalLink.substring(lastSlash + 1, externalLink.indexOf("-", lastSlash));
                            getBookDetail(id, HomeActivity.this);
                        } else {
                            id = externalLink.substring(lastSlash + 1, len);
                            getBookDetail(id, HomeActivity.this);
                        }
                    } else {
                        showSnackBar(getString(R.string.get_book_detail_error));
                    }
                }
            }
        }
    }

    /**
     * Applies the app typeface to the four bubble item titles, since each item's title font is set
     * separately.
     */
    private void bubbleNavItemsFont() {
        ((BubbleToggleView) findViewById(R.id.l_item_home)).setTitleTypeface(UiUtils.getTypeface(this));
        ((BubbleToggleView) findViewById(R.id.l_item_my_lib)).setTitleTypeface(UiUtils.getTypeface(this));
        ((BubbleToggleView) findViewById(R.id.l_item_shop)).setTitleTypeface(UiUtils.getTypeface(this));
        ((BubbleToggleView) findViewById(R.id.l_item_more)).setTitleTypeface(UiUtils.getTypeface(this));
    }

    /**
     * Builds the tab fragments in language order, wires the navigation listener and selects the
     * first tab after a delay.
     */
    public void initBottomNav() {
        if (UiUtils.isRTLLang(this)) {
            fragments = new Fragment[]{
                    new EmptyFragment(),
                    new ShopFragment(),
                    new HomeFragment(),
                    new LibFragment()};
        } else {
            fragments = new Fragment[]{
                    new LibFragment(),
                    new HomeFragment(),
                    new ShopFragment(),
                    new EmptyFragment()};
        }

        bubbleNavigation = findViewById(R.id.bubble_nav);
        bubbleNavItemsFont();
        bubbleNavigation.setNavigationChangeListener((view, position) -> {
            // Guards against a navigation position with no matching fragment in the four-element
            // array.
            if (position < fragments.length) {
                changeSearchState(fragments[position]);
                replaceFragment(fragments[position], false);
            }
        });

        // In both directions the first selected tab holds LibFragment: the last index in RTL,
        // index 0 in LTR. The 500 ms delay postpones the first fragment transaction until after
        // onCreate returns.
        new Handler().postDelayed(() -> {
            if (UiUtils.isRTLLang(HomeActivity.this)) {
                bubbleNavigation.setCurrentActiveItem(fragments.length - 1);
                replaceFragment(fragments[fragments.length - 1], false);
            } else {
                bubbleNavigation.setCurrentActiveItem(0);
                replaceFragment(fragments[0], false);
            }
        }, 500);
    }

    /**
     * Search is disabled first; the matched type then shows or hides the box and sets its
     * background flags. Fragment types not listed, such as BookMarkFragment, leave visibility as
     * it was.
     */
    private void changeSearchState(Fragment curFragment) {
        searchBox.disableSearch(this);
        if (curFragment instanceof LibFragment) {
            searchBox.changeVisiblity(View.VISIBLE);
            searchBox.setBackground(true, false);
        } else if (curFragment instanceof HomeFragment) {
            searchBox.changeVisiblity(View.VISIBLE);
            searchBox.setBackground(false, true);
        } else if (curFragment instanceof ShopFragment) {
            searchBox.changeVisiblity(View.VISIBLE);
            searchBox.setBackground(false, false);
        } else if (curFragment instanceof MoreFragment) {
            searchBox.changeVisiblity(View.GONE);
        } else if (curFragment instanceof LoginFragment) {
            searchBox.changeVisiblity(View.GONE);
        } else if (curFragment instanceof EmptyFragment) {
            searchBox.changeVisiblity(View.GONE);
        } else if (curFragment instanceof SettingFragment) {
            searchBox.changeVisiblity(View.GONE);
        } else if (curFragment instanceof PublisherListFragment) {
            searchBox.changeVisiblity(View.GONE);
        } else if (curFragment instanceof MoreBooksFragment) {
            searchBox.changeVisiblity(View.VISIBLE);
            searchBox.setBackground(false, true);
        }
    }

    /**
     * Fragments with their own back() handle their internal navigation first; all others fall
     * through to backPressed.
     */
    @Override
    public void onBackPressed() {
        if (curFragment instanceof HomeFragment) {
            ((HomeFragment) curFragment).back();
        } else if (curFragment instanceof BookMarkFragment) {
            ((BookMarkFragment) curFragment).back();
        } else if (curFragment instanceof SettingFragment) {
            ((SettingFragment) curFragment).back();
        } else if (curFragment instanceof ProfileFragment) {
            ((ProfileFragment) curFragment).back();
        } else if (curFragment instanceof StudyHistoryFragment) {
            ((StudyHistoryFragment) curFragment).back();
        } else if (curFragment instanceof PublisherListFragment) {
            ((PublisherListFragment) curFragment).back();
        } else backPressed();
    }

    /**
     * Restores the previous fragment if one was pushed. Otherwise the first press shows the exit
     * hint and arms the flag, which a posted task clears after 2000 ms, and a second press inside
     * that window finishes.
     */
    public void backPressed() {
        Pair<Integer, Fragment> prevPair = popFragmentFromBackStack();
        if (prevPair != null) {
            backTo(prevPair.first, prevPair.second);
        } else if (!doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true;
            showSnackBar(getResources().getString(R.string.exit));
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        } else {
            finish();
        }
    }

    /**
     * Same back stack restore as backPressed, but does nothing when the stack is empty. This lets
     * callers go back without triggering the exit prompt.
     */
    public void back() {
        Pair<Integer, Fragment> prevPair = popFragmentFromBackStack();
        if (prevPair != null) {
            backTo(prevPair.first, prevPair.second);
        }
    }

    /**
     * Selects the restored tab only when it differs from curTabId, then puts the fragment in the
     * frame.
     */
    private void backTo(int tabId, @NonNull Fragment fragment) {
        if (tabId != curTabId) {
            curTabId = tabId;
            bubbleNavigation.setCurrentActiveItem(tabId);
        }
        changeSearchState(fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        // Uses replace rather than the hide/show scheme of replaceFragment, so any fragments
        // previously added to the frame are removed.
        tr.replace(R.id.frame, fragment);
        tr.commitAllowingStateLoss();
        // Runs the committed transaction right away, so the restored fragment is attached when
        // this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Shows one fragment per class: if an instance tagged with the class name already exists, it
     * is refreshed and reused, and the passed instance is dropped.
     */
    public void replaceFragmentMain(@NonNull Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment stored = fm.findFragmentByTag(fragment.getClass().getName());
        changeSearchState(fragment);
        if (stored == null) {
            replaceFragment(fragment, false);
        } else {
            if (stored instanceof BookMarkFragment) {
                ((BookMarkFragment) stored).onRefresh();
            } else if (stored instanceof StudyHistoryFragment) {
                ((StudyHistoryFragment) stored).onRefresh();
            } else if (stored instanceof PublisherListFragment) {
                ((PublisherListFragment) stored).onRefresh();
            }
            replaceFragment(stored, false);
        }
    }

    /**
     * Adds the fragment under its class-name tag the first time, then hides the current one and
     * shows it, so hidden fragments keep their views and state. When addToBackStack is true, the
     * outgoing fragment is first pushed with curTabId.
     */
    private void replaceFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) pushFragmentToBackStack(curTabId, curFragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        if (fm.findFragmentByTag(fragment.getClass().getName()) == null) {
            tr.add(R.id.frame, fragment, fragment.getClass().getName());
        }
        if (curFragment != null) tr.hide(curFragment);
        tr.show(fragment);
        tr.commitAllowingStateLoss();
        // The UI update event is skipped when curFragment is null, so the initial library display
        // in initBottomNav doesn't post it.
        if (curFragment != null) {
            if (fragment instanceof LibFragment) {
                EventBus.getDefault().post(new UpdateUi("update ui"));
            }
        }
        // HomeFragment's atomicBoolean is reset and the fragment refreshed each time it is shown;
        // every other fragment gets the search box disabled.
        if (fragment instanceof HomeFragment) {
            getSearchView().enableSearch();
            ((HomeFragment) fragment).atomicBoolean.set(false);
            (((HomeFragment) fragment)).onRefresh();
        } else getSearchView().disableSearch(this);

        if (fragment instanceof ShopFragment) {
            // The shop only reloads while its list is empty, so switching back to it keeps loaded
            // items.
            if (((ShopFragment) fragment).isEmptyList()) {
                ((ShopFragment) fragment).onRefresh();
            }
        } else if (fragment instanceof MoreFragment) {
            (((MoreFragment) fragment)).onRefresh();
        }
        // Assigned last because the hide above must act on the outgoing fragment.
        curFragment = fragment;
    }


    @Override
    public void AddBookToCart(String bookID) {
        // The server answers with the full basket as a JSON array. The local basket is cleared and
        // rebuilt from each entry's "id", and the badge is set to the resulting size. An entry
        // missing "id" is skipped after its stack trace is printed; a null array leaves the basket
        // untouched.
        homeActivityModel.addToBasket(bookID).observe(this, array -> {
            if (array != null) {
                G.getInstance().clearBasket();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        G.getInstance().addToBasket(array.getJSONObject(i).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                searchBox.increaseShopBadge(G.getInstance().getBasketItem().size());
            }
        });

    }

    public void goToLib() {
    }

    /**
     * Clicks the shop item so the navigation listener performs the switch and search box update.
     */
    public void goToShop() {
        ((BubbleToggleView) findViewById(R.id.l_item_shop)).performClick();
    }

    public HomeTopSearchView getSearchView() {
        return searchBox;
    }

    // EventBus
    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run many times; the check keeps the subscriber registered once. It is only
        // unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (G.reload) {
            syncing = true;
            if (PrefManager.getInstance(this).getToken().length() > 0) {
                SyncAdapterManager.init(this);
                SyncAdapterManager.forceRefresh(false);
            }
        }
        // Registered on every resume and paired with the unregister in onPause.
        registerReceiver(syncFinishedReceiver, new IntentFilter("SYNC_FINISHED"));
        if (PrefManager.getInstance(this).getToken().length() > 0) {
            getBasket();
        }
        if (getSearchView() != null) {
            if (curFragment instanceof HomeFragment) {
                getSearchView().enableSearch();
                (((HomeFragment) curFragment)).onRefresh();
            } else {
                // A null listener detaches text watching before search is disabled on non-home
                // fragments.
                getSearchView().addTextChangedListener(null);
                getSearchView().disableSearch(this);
                if (curFragment instanceof LibFragment) {
                    (((LibFragment) curFragment)).getData();
                }
            }
        }
        G.reload = true;
        // The search box state is reapplied one second later, after the fragment changes made
        // during resume.
        new Handler().postDelayed(() -> {
            if (getSearchView() != null) {
                setSearchBoxAction();
            }
        }, 1000);
    }

    /**
     * Search stays active only while HomeFragment is shown; other fragments get text watching
     * removed and search disabled.
     */
    public void setSearchBoxAction() {
        if (curFragment instanceof HomeFragment) {
            getSearchView().enableSearch();
        } else {
            getSearchView().addTextChangedListener(null);
            getSearchView().disableSearch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume; Android throws if a receiver is
        // unregistered without having been registered.
        unregisterReceiver(syncFinishedReceiver);
    }

    /**
     * Clears the syncing flag when a sync ends. A "booksAdded" value other than "0" is substituted
     * for "%" in the added-book message and opens the library; a "lib" UI update is posted either
     * way.
     */
    private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncing = false;
            if (intent != null && intent.getExtras() != null && !intent.getExtras().getString("booksAdded", "0").equalsIgnoreCase("0")) {
                showSnackBar(getString(R.string.added_book).replace("%", intent.getExtras().getString("booksAdded", "0")));
                openLib();
            }
            EventBus.getDefault().post(new UpdateUi("lib"));
        }
    };

    /**
     * Ignored unless the activity is at least RESUMED, so events delivered while paused don't open
     * a detail screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookInShop event) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (event != null && event.getID() != null) {
                getBookDetail(event.getID(), HomeActivity.this);
            } else {
                showSnackBar(getString(R.string.get_book_detail_error));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookAdded event) {
        // The book count replaces "%" in the message, then the library is opened as in the sync
        // receiver.
        showSnackBar(getString(R.string.added_book).replace("%", "" + event.getNumber()));
        openLib();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenLib event) {
        openLib();
    }

    /**
     * Refreshes the HomeFragment, which sits at index 2 in RTL and 1 in LTR, then selects its tab.
     */
    private void openLib() {
        EventBus.getDefault().post(new CloseMoreBook());
        if (UiUtils.isRTLLang(HomeActivity.this)) {
            ((HomeFragment) fragments[2]).onRefresh();
        } else ((HomeFragment) fragments[1]).onRefresh();
        searchBox.showRow2();
        bubbleNavigation.setCurrentActiveItem(UiUtils.isRTLLang(HomeActivity.this) ? 2 : 1);
    }

    /**
     * Forwards a login change to the book list of the visible fragment, if it is one of the four
     * types with a book list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Login event) {
        if (curFragment instanceof HomeFragment) {
            (((HomeFragment) curFragment)).getBookList().handleLoginStuff();
        } else if (curFragment instanceof BookMarkFragment) {
            (((BookMarkFragment) curFragment)).getBookList().handleLoginStuff();
        } else if (curFragment instanceof StudyHistoryFragment) {
            (((StudyHistoryFragment) curFragment)).getBookList().handleLoginStuff();
        } else if (curFragment instanceof LibFragment) {
            (((LibFragment) curFragment)).getBookList().handleLoginStuff();
        }
    }

    @Override
    public void showBasket() {
        // The basket is reloaded from the server when the dialog's callback runs, so items changed
        // in the dialog update the badge.
        showBasketDialog(menu -> {
            getBasket();
        });
    }

    @Override
    public void getBasket() {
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
                searchBox.increaseShopBadge(G.getInstance().getBasketItem().size());
            }
        });
    }

    /**
     * The version check is started first; both requests are observed independently. The notice
     * dialog appears only when the parsed list is non-empty.
     */
    public void getIntroNotif() {
        getAppVer();
        homeActivityModel.getIntroNotif().observe(this, array -> {
            if (array != null) {
                Type listType = new TypeToken<List<IntroNotifItem>>() {
                }.getType();
                ArrayList<IntroNotifItem> list = GsonBuilder.getInstance().fromJson(array.toString(), listType);
                if (list.size() > 0) {
                    DialogClass.showIntroNotifList(this, list);
                }
            }
        });
    }

    /**
     * Walks the releases in array order and shows the update dialog for the first one newer than
     * the installed version, then stops. A release whose fields can't be read is skipped.
     */
    public void getAppVer() {
        homeActivityModel.getAppVer().observe(this, arrayObject -> {
            if (arrayObject != null) {
                for (int i = 0; i < arrayObject.length(); i++) {
                    try {
                        JSONObject release = arrayObject.getJSONObject(i);

                        String description = release.getString("description");
                        String appLink = release.getString("app_link");
                        boolean force = release.getInt("force_update") == 1;
                        // Versions are compared as integers after removing dots, for example
                        // "2.1.0" becomes 210 and an installed "2.0.5" becomes 205, so the release
                        // is newer.
                        int version = Integer.parseInt(release.getString("version").replaceAll("\\.", ""));
                        int currentVersion = Integer.parseInt(BuildConfig.VERSION_NAME.replaceAll("\\.", ""));
                        if (version > currentVersion) {
                            DialogClass.showUpdateDialog(HomeActivity.this,
                                    description,
                                    appLink,
                                    force,
                                    release.getString("version"));
                            break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void RemoveBookFromCart(String bookID) {
        // The response is parsed into BasketItem objects. An empty array leaves the result empty,
        // so the basket is cleared and the badge drops to zero.
        homeActivityModel.removeFromBasket(bookID).observe(this, array -> {
            if (array != null && array instanceof JSONArray) {
                ArrayList<BasketItem> result = new ArrayList<>();
                if (array.length() > 0) {
                    Type listType = new TypeToken<List<BasketItem>>() {
                    }.getType();
                    result = GsonBuilder.getInstance().fromJson(array.toString(), listType);
                }
                G.getInstance().clearBasket();
                for (BasketItem item : result) {
                    G.getInstance().addToBasket(item.getId());
                }
                searchBox.increaseShopBadge(G.getInstance().getBasketItem().size());
            }
        });
    }

    /**
     * Restarts the app flow from Splash and closes this screen.
     */
    public void resetApp() {
        startActivity(new Intent(HomeActivity.this, Splash.class));
        finish();
    }

    /**
     * Handles a link delivered to an already running instance, the same way onCreate handles the
     * launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            showExternalBookLink(intent);
        }
    }
}
