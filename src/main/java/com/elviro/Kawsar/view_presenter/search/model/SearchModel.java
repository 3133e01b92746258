/*
 * Fetches search results and pre-search suggestions from WebService off the main thread and hands
 * each result back as a LiveData that receives exactly one value. search turns each section of the
 * JSON array response into a ShopSuperModel row, choosing a ShopRowType from the section's meta
 * type and parsing its data with Gson into a matching item type. Both methods submit work to one
 * shared single-thread executor, so requests run one at a time in the order they were made.
 * Callers must observe the returned LiveData, because the method returns before any network work
 * has finished.
 */
package com.elviro.Kawsar.view_presenter.search.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.model.view_model.BookAuthor;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.view_model.SquareInSearch;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ImageItem;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopRowType;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel {

    Context context;

    public SearchModel(@NotNull Context context) {
        this.context = context;
    }

    /**
     * A single shared thread means a slow search delays any later preSearch queued behind it.
     */
    ExecutorService service = Executors.newSingleThreadExecutor();

    public LiveData<ArrayList<ShopSuperModel>> search(String word) {
        // A new LiveData is created for each call, so results from separate searches never mix in
        // one observer.
        MutableLiveData<ArrayList<ShopSuperModel>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<ShopSuperModel> data = new ArrayList<>();
            try {
                Type typeTokenImage = new TypeToken<ArrayList<ImageItem>>() {
                }.getType();
                Type typeTokenBooks = new TypeToken<ArrayList<BookInShop>>() {
                }.getType();
                Type typeTokenSquare = new TypeToken<ArrayList<SquareInSearch>>() {
                }.getType();
                Gson gson = new Gson();
                // Only a JSONArray response is parsed, and any other returned object leaves data
                // empty, so an empty list is posted.
                Object jArray = WebService.getInstance(context).search(word);
                if (jArray instanceof JSONArray) {
                    JSONArray jArr = (JSONArray) jArray;
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jb = jArr.getJSONObject(i);
                        // Sections missing either meta or data are skipped silently.
                        if (jb.has("meta") && jb.has("data")) {
                            ShopSuperModel shopSuperModel = new ShopSuperModel();
                            shopSuperModel.setTitle(jb.getJSONObject("meta").getString("title"));
                            shopSuperModel.setColor(jb.getJSONObject("meta").getString("color"));
                            shopSuperModel.setImage(jb.getJSONObject("meta").getString("image"));
                            // slider and banner2 both map to slider, video maps to notSupport, the
                            // three search_ types map to squareList, and any other type string,
                            // unknown ones included, falls through to bookList.
                            switch (jb.getJSONObject("meta").getString("type")) {
                                case "slider":
                                case "banner2":
                                    shopSuperModel.setType(ShopRowType.slider);
                                    break;
                                case "banner":
                                    shopSuperModel.setType(ShopRowType.banner);
                                    break;
                                case "video":
                                    shopSuperModel.setType(ShopRowType.notSupport);
                                    break;
                                case "search_publisher":
                                case "search_producer":
                                case "search_author":
                                    shopSuperModel.setType(ShopRowType.squareList);
                                    break;
                                default:
                                    shopSuperModel.setType(ShopRowType.bookList);
                                    break;
                            }

                            shopSuperModel.setLink(jb.getJSONObject("meta").getString("link"));
                            if (jb.getJSONObject("meta").has("append_link")) {
                                // A non-empty append_link is concatenated onto the link, so a link
                                // "/books" with append_link "?page=2" becomes "/books?page=2".
                                if (jb.getJSONObject("meta").getString("append_link").length() > 0) {
                                    shopSuperModel.setLink(shopSuperModel.getLink() + jb.getJSONObject("meta").getString("append_link"));
                                }
                            }
                            // notSupport has no case here, so video sections are parsed but never
                            // added to data.
                            switch (shopSuperModel.getType()) {
                                case bookList:
                                    shopSuperModel.setItems(gson.fromJson(jb.getJSONArray("data").toString(), typeTokenBooks));
                                    // This pass relies on Gson keeping the JSON array order,
                                    // because index j of the parsed list is matched with index j
                                    // of the raw data array.
                                    for (int j = 0; j < shopSuperModel.getItems().size(); j++) {
                                        JSONObject jsonObject = jb.getJSONArray("data").getJSONObject(j);
                                        if (jsonObject.has("authors")) {
                                            Type type = new TypeToken<List<BookAuthor>>() {
                                            }.getType();
                                            // Authors are read from the nested authors.data array
                                            // and attached afterwards, since the flat Gson parse
                                            // into BookInShop does not fill them.
                                            ArrayList<BookAuthor> list = GsonBuilder.getInstance().fromJson(jsonObject.getJSONObject("authors").getJSONArray("data").toString(), type);
                                            ((BookInShop) shopSuperModel.getItems().get(j)).setBookAuthors(list);
                                        }
                                    }
                                    data.add(shopSuperModel);
                                    break;
                                case squareList:
                                    shopSuperModel.setItems(gson.fromJson(jb.getJSONArray("data").toString(), typeTokenSquare));
                                    data.add(shopSuperModel);
                                    break;
                                case banner:
                                case slider:
                                    shopSuperModel.setItems(gson.fromJson(jb.getJSONArray("data").toString(), typeTokenImage));
                                    data.add(shopSuperModel);
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing meta field ends the whole loop, and sections already added before the
                // failure are still kept and posted.
                e.printStackTrace();
            }
            for (int j = 0; j < data.size(); j++) {
                // Rows whose data array was empty are dropped, and j is decremented so that the
                // element shifted into slot j gets checked too; with item counts [0, 0, 3], both
                // empty rows are removed and only the third remains.
                if (data.get(j).getItems().size() < 1) {
                    data.remove(j);
                    j--;
                }
            }
            // postValue is used because this runs on the executor thread, and observers receive
            // the value on the main thread.
            liveData.postValue(data);
        });
        return liveData;
    }

    public LiveData<ArrayList<PreSearchResultItem>> preSearch() {
        MutableLiveData<ArrayList<PreSearchResultItem>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<PreSearchResultItem> data = new ArrayList<>();
            try {
                // Each suggestion is parsed on its own from the object under its data key.
                Type typeTokenImage = new TypeToken<PreSearchResultItem>() {
                }.getType();
                Object jArray = WebService.getInstance(context).preSearch();
                if (jArray instanceof JSONArray) {
                    JSONArray jArr = (JSONArray) jArray;
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jb = jArr.getJSONObject(i);
                        // Array elements without a data key are skipped.
                        if (jb.has("data")) {
                            PreSearchResultItem shopSuperModel = GsonBuilder.getInstance().fromJson(jb.getJSONObject("data").toString(), typeTokenImage);
                            data.add(shopSuperModel);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure stops the loop, and the suggestions parsed so far are still
                // posted.
                e.printStackTrace();
            }
            liveData.postValue(data);
        });
        return liveData;
    }
}
