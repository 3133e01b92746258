/*
 * Loads the data for the library screen on a background thread and returns it through LiveData.
 * getMizBooks returns only the recently read books. getMyLib returns a mixed list: the
 * recent-books row, then the six shortcut tiles, then at most two book-list rows parsed from the
 * shop feed. Both methods join saved reading positions with book records from the database.
 * Results are posted with postValue, so observers get them on the main thread.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.helper.LastSeenInLib;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.helper.MyLib;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopRowType;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibModel {
    private Context context;
    /**
     * A single worker thread runs the submitted loads one at a time, in the order they were
     * submitted, so database and network work never overlap.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public LibModel(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Returns an empty LiveData at once and fills it later; observers receive the list once the
     * worker finishes.
     */
    public LiveData<ArrayList<LastSeenInLib>> getMizBooks() {
        MutableLiveData<ArrayList<LastSeenInLib>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<MizTableItem> mizItem = BookDatabase.getInstance(context).LoadMizData();
            ArrayList<LastSeenInLib> result = new ArrayList<>();
            for (MizTableItem miz : mizItem) {
                LastSeenInLib seenInLib = new LastSeenInLib();
                // A saved position whose book has no record in the database gives null here, and
                // that entry is skipped.
                seenInLib.setBookInLib(Database.getInstance(context).DaoAccess().getBookInfo(miz.bookID));
                if (seenInLib.getBook() != null) {
                    seenInLib.setPageNumber(miz.Page);
                    if (seenInLib.getBookInLib().getPageNumber() > 0) {
                        // Integer percentage: page 45 of a 180-page book gives 4500 / 180 = 25.
                        // Books reporting zero or fewer pages get 0, which avoids a division by
                        // zero.
                        seenInLib.setProgress((miz.Page * 100) / seenInLib.getBookInLib().getPageNumber());
                    } else {
                        seenInLib.setProgress(0);
                    }
                    result.add(seenInLib);
                }
            }
            liveData.postValue(result);
        });
        return liveData;
    }

    /**
     * Posts twice: first the recent-books row and the tile row, then the same rows followed by the
     * shop rows.
     */
    public LiveData<ArrayList<Object>> getMyLib() {
        MutableLiveData<ArrayList<Object>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<Object> result = new ArrayList<>();
            ArrayList<MizTableItem> mizItem = BookDatabase.getInstance(context).LoadMizData();
            ArrayList<LastSeenInLib> myBook = new ArrayList<>();
            for (MizTableItem miz : mizItem) {
                LastSeenInLib seenInLib = new LastSeenInLib();
                seenInLib.setBookInLib(Database.getInstance(context).DaoAccess().getBookInfo(miz.bookID));
                if (seenInLib.getBook() != null) {
                    seenInLib.setPageNumber(miz.Page);
                    if (seenInLib.getBookInLib().getPageNumber() > 0) {
                        seenInLib.setProgress((miz.Page * 100) / seenInLib.getBookInLib().getPageNumber());
                    } else {
                        seenInLib.setProgress(0);
                    }
                    myBook.add(seenInLib);
                }
            }
            MyLib myLib = new MyLib();
            myLib.mLastSeenInLibs = myBook;

            MyLibRow2 myLibRow2 = new MyLibRow2();
            // The tile labels are built here, in the fixed order the adapter's click positions
            // depend on.
            myLibRow2.items = GetRow2();

            result.add(myLib);
            result.add(myLibRow2);
            // Posts the local rows first so they appear before the network call to the shop
            // finishes. A copy is posted first; the full list is posted again once the shop rows are appended.
            liveData.postValue(new ArrayList<>(result));
            // getShop runs here on the worker thread, so its web call stays off the caller's
            // thread.
            result.addAll(getShop());
            liveData.postValue(result);
        });
        return liveData;
    }

    /**
     * Builds six tiles in a fixed order and fills only the text field from string resources;
     * position i must line up with the adapter's images[i] and click case i.
     */
    public ArrayList<MyLibRow2.MyLibRowClass> GetRow2() {
        ArrayList<MyLibRow2.MyLibRowClass> result = new ArrayList<MyLibRow2.MyLibRowClass>();
        String[] sorting = {
                context.getString(R.string.shop),
                context.getString(R.string.shop_cat),
                context.getString(R.string.shop_new),
                context.getString(R.string.shop_free),
                context.getString(R.string.shop_nasher),
                context.getString(R.string.shop_majale),
        };
        for (int i = 0; i < sorting.length; i++) {
            MyLibRow2.MyLibRowClass mTwoClass = new MyLibRow2.MyLibRowClass();
            mTwoClass.text = sorting[i];
            result.add(mTwoClass);
        }
        return result;
    }

    /**
     * Parses the shop feed's first page into book-list rows. A response that is not a JSONArray
     * gives an empty list.
     */
    public ArrayList<ShopSuperModel> getShop() {
        ArrayList<ShopSuperModel> result = new ArrayList<>();
        try {
            Type typeTokenBooks = new TypeToken<ArrayList<BookInShop>>() {
            }.getType();
            Gson gson = new Gson();
            Object o = WebService.getInstance(context).getShop(1);
            if (o instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) o;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Stops once two book-list rows are collected; entries after that are never
                    // parsed.
                    if (result.size() >= 2) break;
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    // Entries lacking either the meta or the data object are skipped without an
                    // error.
                    if (!itemObject.has("meta") || !itemObject.has("data")) continue;
                    ShopSuperModel shopSuperModel = new ShopSuperModel();
                    shopSuperModel.setTitle(itemObject.getJSONObject("meta").getString("title"));
                    shopSuperModel.setColor(itemObject.getJSONObject("meta").getString("color"));
                    shopSuperModel.setImage(itemObject.getJSONObject("meta").getString("image"));
                    // Known non-list row types leave the type untouched; anything else is a book list
                    switch (itemObject.getJSONObject("meta").getString("type")) {
                        case "slider":
                        case "banner":
                        case "video":
                        case "banner2":
                            break;
                        default:
                            shopSuperModel.setType(ShopRowType.bookList);
                            break;
                    }
                    shopSuperModel.setLink(itemObject.getJSONObject("meta").getString("link"));
                    // A non-empty append_link is concatenated onto the base link, for example link
                    // + "&x" when append_link is "&x".
                    if (itemObject.getJSONObject("meta").has("append_link") && itemObject.getJSONObject("meta").getString("append_link").length() > 0) {
                        shopSuperModel.setLink(shopSuperModel.getLink() + itemObject.getJSONObject("meta").getString("append_link"));
                    }
                    // Only rows marked as book lists are kept; slider, banner and video entries
                    // are dropped.
                    if (shopSuperModel.getType() == ShopRowType.bookList) {
                        // Gson maps the data array into BookInShop objects through the generic
                        // type token.
                        shopSuperModel.setItems(gson.fromJson(itemObject.getJSONArray("data").toString(), typeTokenBooks));
                        result.add(shopSuperModel);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing meta key such as title or color throws here, which ends the loop; rows
            // parsed before it are still returned.
            e.printStackTrace();
        }
        return result;
    }


}
