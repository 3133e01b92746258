/*
 * Loads one page of shop data on a background thread and turns it into ShopSuperModel rows that
 * are returned through LiveData. getShop returns the LiveData at once. The rows are posted later,
 * after each element of the response array has been parsed into title, color, image, type, link
 * and items. Elements without both meta and data are skipped, and the notSupport and squareList
 * rows are never added. Calls made on one instance run one after another on its single worker
 * thread.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.web_service.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopModel {
    /**
     * A single worker, so requests made through this model run in the order they are submitted and
     * never at the same time.
     */
    ExecutorService service = Executors.newSingleThreadExecutor();
    Context context;

    public ShopModel(@NotNull Context context){
        this.context=context;
    }

    public LiveData<ArrayList<ShopSuperModel>>getShop(int page){
       // A new LiveData for each call, so every page's result is observed separately.
       MutableLiveData<ArrayList<ShopSuperModel>> liveData=new MutableLiveData<>();
        service.submit(()->{
            ArrayList<ShopSuperModel> shops=new ArrayList<>();
            try {
                // The anonymous TypeToken subclasses keep the generic list types so that Gson can
                // build typed lists.
                Type imageItemType = new TypeToken<ArrayList<ImageItem>>() {
                }.getType();
                Type bookItemType = new TypeToken<ArrayList<BookInShop>>() {
                }.getType();
                Gson gson=new Gson();
                Object object= WebService.getInstance(context).getShop(page);
                // Any other kind of response leaves the list empty, and the empty list is still
                // posted.
                if (object instanceof JSONArray){
                    JSONArray jsonArray=(JSONArray)object;
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        if(jsonObject.has("meta") && jsonObject.has("data")){
                            ShopSuperModel shopSuperModel =new ShopSuperModel();
                            // getString throws JSONException when a key is missing, which ends the
                            // loop; rows already collected are still posted.
                            shopSuperModel.setTitle(jsonObject.getJSONObject("meta").getString("title"));
                            shopSuperModel.setColor(jsonObject.getJSONObject("meta").getString("color"));
                            shopSuperModel.setImage(jsonObject.getJSONObject("meta").getString("image"));

                                switch (jsonObject.getJSONObject("meta").getString("type")) {
                                    // The default label is listed first, but a string switch
                                    // matches the named cases regardless of order, so only an
                                    // unknown or missing-from-list type becomes bookList.
                                    default:
                                    shopSuperModel.setType(ShopRowType.bookList);
                                        break;
                                    case "slider":
                                        shopSuperModel.setType(ShopRowType.slider);
                                        break;
                                    case "banner2":
                                        shopSuperModel.setType(ShopRowType.slider2);
                                        break;

                                    case "banner":
                                        shopSuperModel.setType(ShopRowType.banner);
                                        break;

                                    case "video":
                                        shopSuperModel.setType(ShopRowType.notSupport);
                                        break;


                            }

                                shopSuperModel.setLink(jsonObject.getJSONObject("meta").getString("link"));
                            // An append_link that is present and non-empty is joined directly onto
                            // link; "/list" plus "?page=2" gives "/list?page=2".
                            if (jsonObject.getJSONObject("meta").has("append_link") &&
                            jsonObject.getJSONObject("meta").getString("append_link").length()>0) {
                                shopSuperModel.setLink(shopSuperModel.getLink() +
                                        jsonObject.getJSONObject("meta").getString("append_link"));
                            }


                            // Only the slider, slider2, banner and bookList types are added; a
                            // "video" row (notSupport) is parsed and then dropped.
                            switch (shopSuperModel.getType()){
                                case slider:
                                case slider2:
                                case banner: {
                                    shopSuperModel.setItems(gson.fromJson(jsonObject.getJSONArray("data").toString(), imageItemType));
                                    shops.add(shopSuperModel);
                                }
                                break;
                                case bookList: {
                                    shopSuperModel.setItems(gson.fromJson(jsonObject.getJSONArray("data").toString(), bookItemType));
                                    shops.add(shopSuperModel);
                                }
                                break;
                            }

                        }

                    }

                }
            } catch (JSONException e) {
                // The error is only printed, and control falls through to post whatever was
                // parsed.
                e.printStackTrace();
            }
            // postValue is used because this runs on the worker thread; observers receive the
            // value on the main thread.
            liveData.postValue(shops);
        });
        return liveData;
    }

}
