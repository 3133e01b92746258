/*
 * Wraps WebService requests for the home screen. Each request runs as a task on one single-thread
 * executor, so requests run one after another in submission order. Each method returns a new
 * LiveData that its task fills with postValue, and a response of an unexpected type becomes a
 * fallback value. Adding or removing a basket item edits the list from
 * G.getInstance().getBasketItem() and sends the whole list through addBasket. It then posts a
 * CloseBottomSheet event on EventBus saying whether the request succeeded.
 */
package com.elviro.Kawsar.view_presenter.home.frag.baseModel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.G;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.CloseBottomSheet;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivityModel {

    /**
     * One executor per model instance; because it has a single thread, a slow request delays every
     * later call on the same model.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    private Context context;

    public HomeActivityModel(@NotNull Context context) {
        this.context = context;
    }

    public LiveData<BookDetail> getBookDetail(String bookID) {

        // Each call makes its own LiveData, so an observer sees only this request's result;
        // postValue is needed because the value is set from the executor thread.
        MutableLiveData<BookDetail> liveData = new MutableLiveData<BookDetail>();

        service.submit(() -> {
            Object o = WebService.getInstance(context).getBookDetail(bookID);
            // Any other return from getBookDetail posts null, so observers must handle a null
            // BookDetail.
            if (o instanceof BookDetail)
                liveData.postValue((BookDetail) o);
            else
                liveData.postValue(null);
        });

        return liveData;

    }

    public LiveData<JSONArray> getBasket() {

        MutableLiveData<JSONArray> liveData = new MutableLiveData<JSONArray>();

        service.submit(() -> {
            Object o = WebService.getInstance(context).getBasket();
            // A ResultModel's data is cast to JSONArray without a check; a result that is not a
            // ResultModel posts an empty array.
            if (o instanceof ResultModel)
                liveData.postValue((JSONArray) ((ResultModel) o).getData());
            else
                liveData.postValue(new JSONArray());
        });

        return liveData;

    }

    public LiveData<Integer> getBasketMeta() {

        MutableLiveData<Integer> liveData = new MutableLiveData<Integer>();

        service.submit(() -> {
            Object o = WebService.getInstance(context).getBasket();
            // Empty meta posts 1. A failed request, meta that fails to parse, or meta that lacks
            // total_pay_price, posts nothing, so observers receive no value.
            if (!(o instanceof ResultModel))
                return;
            // For example, meta {"total_pay_price":1200} posts 1200, while a value getInt cannot
            // convert throws into the empty catch.
            if (((ResultModel) o).getMeta().length() > 0) {
                try {
                    JSONObject object = new JSONObject(((ResultModel) o).getMeta());
                    if (object.has("total_pay_price"))
                        liveData.postValue(object.getInt("total_pay_price"));
                } catch (Exception e) {
                }
            } else
                liveData.postValue(1);
        });

        return liveData;
    }

    /**
     * getIntroNotif, getAppVer and getBarNotif share one pattern: a JSONArray response is posted
     * as it is, and anything else becomes an empty array, so these three never post null.
     */
    public LiveData<JSONArray> getIntroNotif() {

        MutableLiveData<JSONArray> liveData = new MutableLiveData<JSONArray>();

        service.submit(() -> {
            Object o = WebService.getInstance(context).getIntroNotif();
            if (o instanceof JSONArray)
                liveData.postValue((JSONArray) o);
            else
                liveData.postValue(new JSONArray());
        });

        return liveData;
    }

    public LiveData<JSONArray> getAppVer() {

        MutableLiveData<JSONArray> liveData = new MutableLiveData<JSONArray>();

        service.submit(() -> {
            Object o = WebService.getInstance(context).getVer();
            if (o instanceof JSONArray)
                liveData.postValue((JSONArray) o);
            else
                liveData.postValue(new JSONArray());
        });

        return liveData;
    }

    public LiveData<JSONArray> getBarNotif() {

        MutableLiveData<JSONArray> liveData = new MutableLiveData<JSONArray>();

        service.submit(() -> {
            Object o = WebService.getInstance(context).getBarNotif();
            if (o instanceof JSONArray)
                liveData.postValue((JSONArray) o);
            else
                liveData.postValue(new JSONArray());
        });

        return liveData;
    }

    public LiveData<JSONArray> addToBasket(String id) {

        MutableLiveData<JSONArray> liveData = new MutableLiveData<JSONArray>();

        service.submit(() -> {

            // The ID is appended without a duplicate check, so adding an ID already in the list
            // sends it twice.
            ArrayList<String> bIDs = G.getInstance().getBasketItem();
            bIDs.add(id);

            // The full updated list of IDs is sent, not just the new one.
            Object o = WebService.getInstance(context).addBasket(bIDs);
            if (o instanceof ResultModel) {
                liveData.postValue((JSONArray) ((ResultModel) o).getData());
            } else
                liveData.postValue(new JSONArray());

            // The event is posted after the LiveData value, on success and failure alike; it
            // carries true only for a ResultModel whose isStatus is true.
            EventBus.getDefault().post(new CloseBottomSheet(o instanceof ResultModel && ((ResultModel) o).isStatus()));
        });

        return liveData;
    }

    public LiveData<JSONArray> removeFromBasket(String id) {

        MutableLiveData<JSONArray> liveData = new MutableLiveData<JSONArray>();

        service.submit(() -> {

            ArrayList<String> bIDs = G.getInstance().getBasketItem();
            // ArrayList.remove(Object) drops only the first matching ID and changes nothing when
            // the ID is absent; the list is sent either way.
            bIDs.remove(id);

            Object o = WebService.getInstance(context).addBasket(bIDs);
            if (o instanceof ResultModel) {
                liveData.postValue((JSONArray) ((ResultModel) o).getData());
            } else
                liveData.postValue(null);

            EventBus.getDefault().post(new CloseBottomSheet(o instanceof ResultModel && ((ResultModel) o).isStatus()));
        });

        return liveData;
    }

}
