/*
 * Loads a publisher's page data and its book list from the web service on a background thread and
 * hands each result back through a new LiveData. Each call submits a task to the shared executor
 * and returns its LiveData at once. The task makes a blocking WebService call, parses the JSON and
 * uses postValue, because it runs off the main thread. When the response data is not a JSON array,
 * or parsing fails, nothing is posted, so observers never get a value.
 */
package com.elviro.Kawsar.view_presenter.producer.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.model.view_model.BookAdmin;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.view_model.Comment;
import com.elviro.Kawsar.model.view_model.SocialLink;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;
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

/**
 * All instances share one single-thread executor, so requests run one at a time in submit order.
 */
public class ProducerModel {
    private static final ExecutorService SHARED_SERVICE = Executors.newSingleThreadExecutor();
    private ExecutorService service;
    private Context context;

    public ProducerModel(@NotNull Context context) {
        service = SHARED_SERVICE;
        this.context = context;
    }

    // result holds the publisher, its comments and its social links, in that order
    public LiveData<List<Object>> getPublisher(String pubLink) {
        MutableLiveData<List<Object>> data = new MutableLiveData<>();

        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).callDirectLink(pubLink);
                response = ((ResultModel) response).getData();
                if (response instanceof JSONArray) {
                    List<Object> result = new ArrayList<>();
                    // Only the first element of the array is read; an empty array makes
                    // getJSONObject throw a JSONException, which the catch below swallows.
                    JSONObject jsonObject = ((JSONArray) response).getJSONObject(0);
                    BookAdmin bAdmin = new BookAdmin();
                    bAdmin.setID(jsonObject.getString("id"));
                    // color is the one optional key and becomes an empty string when it is absent;
                    // every other getString here throws a JSONException if its key is missing, and
                    // that aborts the whole result.
                    bAdmin.setColor(jsonObject.has("color") ? jsonObject.getString("color") : "");
                    bAdmin.setBanner(jsonObject.getString("header"));
                    bAdmin.setLogo(jsonObject.getString("logo"));
                    bAdmin.setTitle(jsonObject.getString("title"));
                    bAdmin.setDescription(jsonObject.getString("description"));
                    bAdmin.setVideo(jsonObject.getString("video"));
                    bAdmin.setDocumentLink(jsonObject.getString("documents_link"));

                    result.add(bAdmin);

                    // Comments arrive wrapped in an object whose data array holds entries with an
                    // id and a title.
                    JSONObject comments = jsonObject.getJSONObject("comments");
                    JSONArray items = comments.getJSONArray("data");
                    List<Comment> commentList = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = (JSONObject) items.get(i);
                        Comment comment = new Comment();
                        comment.setID(c.getString("id"));
                        comment.setTitle(c.getString("title"));
                        commentList.add(comment);
                    }

                    result.add(commentList);

                    // The comments and items variables are reused for the socials block, which has
                    // the same object-with-data-array shape but holds type and link entries.
                    comments = jsonObject.getJSONObject("socials");
                    items = comments.getJSONArray("data");
                    List<SocialLink> socialList = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = (JSONObject) items.get(i);
                        SocialLink social = new SocialLink();
                        social.setType(c.getString("type"));
                        social.setLink(c.getString("link"));
                        socialList.add(social);
                    }

                    result.add(socialList);

                    // postValue is needed because setValue may only be called on the main thread;
                    // a posted list always has exactly three entries.
                    data.postValue(result);
                }

            } catch (JSONException e) {
                // A failure is only logged, and the LiveData then never gets a value.
                e.printStackTrace();
            }
        });

        return data;
    }

    public LiveData<ShopSuperModel> getPublisherDocument(String link) {
        MutableLiveData<ShopSuperModel> data = new MutableLiveData<>();

        service.submit(() -> {
            // Strips every "/v1" from the given link and puts the rest after a fixed base that
            // already ends in /v1, so "/v1/pubs/7/books" becomes the base followed by
            // "/pubs/7/books".
            String pubLink ="https://webapi.bookstore.example/v1"+link.replace("/v1","");
                Object response = WebService.getInstance(context).callDirectLink(pubLink);
                ShopSuperModel result = new ShopSuperModel();
                response = ((ResultModel) response).getData();
                // The TypeToken keeps the ArrayList<BookInShop> element type, which Gson could not
                // get from a plain class literal because of type erasure.
                Type bookType = new TypeToken<ArrayList<BookInShop>>() {}.getType();
                Gson gson = new Gson();
                if (response instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) response;
                    result.setType(ShopRowType.bookList);
                    // The row records the full built URL, not the link that was passed in.
                    result.setLink(pubLink);
                    // The org.json array is turned back into a string because Gson parses text,
                    // not JSONArray objects.
                    result.setItems(gson.fromJson(jsonArray.toString(),bookType));
                    data.postValue(result);

                }

        });

        return data;
    }
}
