/*
 * Runs the profile web service calls off the main thread and reports back through LiveData. Each
 * asynchronous method creates a fresh MutableLiveData and submits one task to a shared
 * single-thread executor. That task converts the WebService response and hands it over with
 * postValue. If the response has an unexpected type or a step throws, nothing is posted and the
 * observer never fires. getIncreaseBalanceLink is the one synchronous method and only builds a URL
 * from the stored token.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.model.view_model.CCClass;
import com.elviro.Kawsar.model.view_model.DegreeClass;
import com.elviro.Kawsar.model.view_model.GenderClass;
import com.elviro.Kawsar.model.view_model.IncreaseBalanceItem;
import com.elviro.Kawsar.model.view_model.JobClass;
import com.elviro.Kawsar.model.view_model.UserClass;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileModel {

    private Context context;
    /**
     * One worker thread is shared by every request from this instance, so tasks run one at a time
     * in submission order and a slow call delays those queued behind it.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public ProfileModel(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Posts only when the service returns a Boolean. Any other response type leaves the LiveData
     * empty, which the caller cannot tell apart from a request still running.
     */
    public LiveData<Boolean> saveProfileData(JSONObject obj) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).saveProfileData(obj);
                if (response instanceof Boolean)
                    liveData.postValue((Boolean) response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    /**
     * Name extraction and Base64 encoding both run on the worker thread, so large images do not
     * block the caller. The encoded text, held in filePath, is what goes to the service, and the
     * raw response is posted whatever its type.
     */
    public LiveData<Object> uploadProfilePic(String path) {
        MutableLiveData<Object> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                String name = UiUtils.getImageNameFromPath(path);
                String filePath = UiUtils.convertImageToBase64(path);
                Object response = WebService.getInstance(context).updateProfilePhoto(name, filePath);
                liveData.postValue(response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    /**
     * Same flow as the path overload, but the File and the caller-chosen name go straight to the
     * service without encoding.
     */
    public LiveData<Object> uploadProfilePic(String name, File file) {
        MutableLiveData<Object> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).updateProfilePhoto(name, file);
                liveData.postValue(response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<List<CCClass>> getContries() {
        MutableLiveData<List<CCClass>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).getCountris();
                // Only an ArrayList response is posted. The cast to List<CCClass> is unchecked, so
                // the element type is not verified here and a mismatch would appear only when an
                // observer reads an item.
                if (response instanceof ArrayList) {
                    liveData.postValue((List<CCClass>) response);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<List<CCClass>> getCities(String country) {
        MutableLiveData<List<CCClass>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).getCityes(country);
                if (response instanceof ArrayList) {
                    liveData.postValue((List<CCClass>) response);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<List<JobClass>> getJobs() {
        MutableLiveData<List<JobClass>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).getJobs();
                // Each element must carry an int id and a string title, e.g.
                // [{"id":3,"title":"Teacher"}] becomes one JobClass with id 3. A single element
                // missing either key throws JSONException and aborts the loop, so the whole list
                // is discarded rather than posted partially.
                if (response instanceof JSONArray) {
                    List<JobClass> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) response).length(); i++) {
                        JSONObject object = ((JSONArray) response).getJSONObject(i);
                        JobClass item = new JobClass();
                        item.setId(object.getInt("id"));
                        item.setTitle(object.getString("title"));
                        list.add(item);
                    }
                    liveData.postValue(list);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<List<DegreeClass>> getDegrees() {
        MutableLiveData<List<DegreeClass>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).getDegrees();
                // Same mapping as getJobs with an int id, and one malformed element likewise drops
                // the entire list.
                if (response instanceof JSONArray) {
                    List<DegreeClass> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) response).length(); i++) {
                        JSONObject object = ((JSONArray) response).getJSONObject(i);
                        DegreeClass item = new DegreeClass();
                        item.setId(object.getInt("id"));
                        item.setTitle(object.getString("title"));
                        list.add(item);
                    }
                    liveData.postValue(list);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<List<GenderClass>> getGenders() {
        MutableLiveData<List<GenderClass>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).getGenders();
                if (response instanceof JSONArray) {
                    List<GenderClass> list = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) response).length(); i++) {
                        JSONObject object = ((JSONArray) response).getJSONObject(i);
                        GenderClass item = new GenderClass();
                        // Unlike jobs and degrees, the gender id is read with getString rather
                        // than getInt.
                        item.setId(object.getString("id"));
                        item.setTitle(object.getString("title"));
                        list.add(item);
                    }
                    liveData.postValue(list);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<UserClass> getProfile() {
        MutableLiveData<UserClass> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).getSimpleProfile();
                // Only the first array element is read. An empty array makes getJSONObject(0)
                // throw, and a missing name, image or credit key throws too; both are caught, so
                // nothing is posted.
                if (response instanceof JSONArray) {
                    JSONObject object = ((JSONArray) response).getJSONObject(0);
                    UserClass item = new UserClass();
                    item.setName(object.getString("name"));
                    item.setImage(object.getString("image"));
                    item.setCredit(object.getString("credit"));
                    liveData.postValue(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public LiveData<String> submitGiftCode(String code) {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object response = WebService.getInstance(context).submitGiftCode(code);
                // The response is posted as its toString text. A null response throws
                // NullPointerException inside the try, so nothing is posted.
                liveData.postValue(response.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        return liveData;
    }

    public String getIncreaseBalanceLink() {
        // Runs on the calling thread and concatenates the stored token into the query as is,
        // followed by the fixed just_sharj, header, footer and device parameters.
        return "https://shop.example/cart?token=" + PrefManager.getInstance(context).getToken() + "&just_sharj=1&header=0&footer=0&device=1";
    }

    /**
     * Posts fixed sample items from the worker thread. If the service call throws, the empty catch
     * leaves the LiveData without a value and prints nothing.
     */
    public LiveData<ArrayList<IncreaseBalanceItem>> getIncreaseBalanceMethods() {
        MutableLiveData<ArrayList<IncreaseBalanceItem>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            try {
                ArrayList<IncreaseBalanceItem> privateDisItemArrayList = new ArrayList<>();
                // The server response is not used; fixed sample amounts are returned instead
                WebService.getInstance(context).getIncreaseBalanceList();
                // Five entries with ids 0 to 4 and values 1000 to 5000; for i = 2 the item has id
                // 2, value 3000 and title "3000  salam" with two spaces.
                for (int i = 0; i < 5; i++) {
                    IncreaseBalanceItem item = new IncreaseBalanceItem();
                    item.setId(i);
                    item.setTitle(String.valueOf(((i + 1) * 1000)) + "  salam");
                    item.setValue((i + 1) * 1000);
                    privateDisItemArrayList.add(item);
                }
                liveData.postValue(privateDisItemArrayList);
            } catch (Exception ex) {
            }
        });
        return liveData;
    }

}
