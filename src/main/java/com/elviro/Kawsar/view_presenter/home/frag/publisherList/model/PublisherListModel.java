/*
 * Fetches a page of publishers off the main thread and turns the JSON reply into SquareInSearch
 * items plus the next page link. Each call queues a job on the model's single worker and returns a
 * new LiveData that receives at most one value.
 */
package com.elviro.Kawsar.view_presenter.home.frag.publisherList.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.view_model.SquareInSearch;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherListModel {


    /**
     * One worker per model, so requests run one at a time in the order they were submitted.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    private Context context;

    public PublisherListModel(@NotNull Context context) {
        this.context = context;
    }


    /**
     * Posts a list holding the parsed publishers and the next page link ("" when none).
     */
    public LiveData<ArrayList<Object>> getPublishers(String link) {
        // A new LiveData per call gives each request its own result; postValue lets the worker
        // thread publish it to main-thread observers.
        MutableLiveData<ArrayList<Object>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                ResultModel res = ((ResultModel) WebService.
                        getInstance(context).getPublishers(link));
                Object o = res.getData();
                ArrayList<Object> result;
                ArrayList<SquareInSearch> resultObjects;
                SquareInSearch squareInSearch;
                JSONObject object;
                // When data is not an array, nothing is posted and the observer is never called.
                if (o instanceof JSONArray) {
                    result = new ArrayList<>();
                    resultObjects = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) o).length(); i++) {

                        object = ((JSONArray) o).getJSONObject(i);
                        squareInSearch = new SquareInSearch();
                        // getString throws JSONException for a missing field, which skips to the
                        // catch and drops the whole page.
                        squareInSearch.setID(object.getString("id"));
                        squareInSearch.setImage(object.getString("logo"));
                        squareInSearch.setName(object.getString("title"));
                        squareInSearch.setColor(object.getString("color"));
                        squareInSearch.setDocumentsLink(object.getString("documents_link"));
                        resultObjects.add(squareInSearch);
                    }


                    result.add(resultObjects);

                    String linkNext;
                    // Meta is parsed as JSON and read at pagination.links; a missing pagination or
                    // links object also ends in the catch with nothing posted.
                    JSONObject jsonObject = new JSONObject(res.getMeta())
                            .getJSONObject("pagination");
                    jsonObject = jsonObject.getJSONObject("links");
                    if (jsonObject.has("next")) {
                        linkNext = jsonObject.getString("next");
                    } else {
                        linkNext = "";
                    }
                    // Added second, after the item list, matching the indices initPublishers
                    // reads.
                    result.add(linkNext);
                    liveData.postValue(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return liveData;
    }

}
