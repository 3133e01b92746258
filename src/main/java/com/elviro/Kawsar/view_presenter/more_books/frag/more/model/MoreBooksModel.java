/*
 * Fetches a URL through the web service on a background thread and hands the outcome back as
 * LiveData, so callers on the main thread never block.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class MoreBooksModel {
    private Context context;
    /**
     * Each model has one worker thread, so requests from the same model run one at a time, in the
     * order submitted.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public MoreBooksModel(@NotNull Context context) {

        this.context = context;
    }

    /**
     * Returns at once. The value is posted later from the worker thread, null if the call yields
     * something other than a ResultModel.
     */
    public LiveData<ResultModel> callDirectLink(String directLink) {
        // A fresh LiveData per call, so each observer sees only its own request's result.
        MutableLiveData<ResultModel> result = new MutableLiveData<>();
        service.submit(() -> {
            Object obj = WebService.getInstance(context).callDirectLink(directLink);
            if (obj instanceof ResultModel) {
                // postValue rather than setValue because this runs on the worker thread; the value
                // reaches observers on the main thread.
                result.postValue((ResultModel) obj);
            } else {
                result.postValue(null);
            }
        });

        return result;
    }

}
