/*
 * Loads the signed-in user's profile, logs out, redeems gift codes and builds the top-up page
 * address for the More screen. The network work runs on one single-thread executor per model, so
 * calls from the same model run one after another in the order they were submitted. Each of these
 * methods returns a fresh LiveData at once and posts its result later from that worker thread.
 * Observers attached with a lifecycle owner receive the value on the main thread. The top-up
 * address is built synchronously from the stored token.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.CCClass;
import com.elviro.Kawsar.model.view_model.DegreeClass;
import com.elviro.Kawsar.model.view_model.GenderClass;
import com.elviro.Kawsar.model.view_model.JobClass;
import com.elviro.Kawsar.model.view_model.UserClass;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.LoginUtil;
import com.elviro.Kawsar.utils.PrefManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreModel {

    /**
     * One worker thread shared by every call on this instance, so a slow request delays later
     * ones.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    /**
     * Held for the model's lifetime and used for web service access, preferences and string
     * resources.
     */
    private Context context;

    public MoreModel(@NotNull Context context) {
        this.context = context;
    }

    // The list holds the user first, followed by job, city, degree and gender when present.
    public LiveData<List<Object>> getProfile() {
        // A new LiveData per call, so each observer sees only the result of its own request.
        MutableLiveData<List<Object>> out = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object obj = WebService.getInstance(context).getSimpleProfile();
                // A reply that is not a JSONArray posts null.
                if (obj instanceof JSONArray) {
                    List<Object> profileDataList = new ArrayList<>();

                    if (((JSONArray) obj).length() > 0){
                        // Only the first array element is read, and any further entries are
                        // ignored. It is taken as a string so it can be parsed twice: once by Gson
                        // into the user, and once as a JSONObject for the nested objects.
                        String profileJson = ((JSONArray) obj).getString(0);

                        Type token = new TypeToken<UserClass>() {}.getType();
                        UserClass userClass = GsonBuilder.getInstance().fromJson(profileJson, token);
                        profileDataList.add(userClass);

                        JSONObject jsonObject = new JSONObject(profileJson);
                        // A nested object is added only when its key exists and is not JSON null.
                        // If a present object lacks id or title, the catch below ends the task and
                        // null is posted.
                        if (jsonObject.has("job") && !jsonObject.isNull("job")) {
                            JSONObject jobJsonObject = jsonObject.getJSONObject("job");
                            JobClass jobClass = new JobClass();
                            jobClass.setId(jobJsonObject.getInt("id"));
                            jobClass.setTitle(jobJsonObject.getString("title"));
                            profileDataList.add(jobClass);
                        }
                        if (jsonObject.has("city") && !jsonObject.isNull("city")) {
                            JSONObject cityJsonObject = jsonObject.getJSONObject("city");
                            CCClass city = new CCClass();
                            // The city id is stored as text, while job and degree keep ints; for
                            // example, id 12 becomes "12".
                            city.setId(cityJsonObject.getInt("id") + "");
                            city.setTitle(cityJsonObject.getString("title"));
                            profileDataList.add(city);
                        }
                        if (jsonObject.has("degree") && !jsonObject.isNull("degree")) {
                            JSONObject degreeJsonObject = jsonObject.getJSONObject("degree");
                            DegreeClass degree = new DegreeClass();
                            degree.setId(degreeJsonObject.getInt("id"));
                            degree.setTitle(degreeJsonObject.getString("title"));
                            profileDataList.add(degree);
                        }
                        if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
                            JSONObject genderJsonObject = jsonObject.getJSONObject("gender");
                            GenderClass gender = new GenderClass();
                            // The gender id is read with getString, unlike the numeric ids above.
                            gender.setId(genderJsonObject.getString("id"));
                            gender.setTitle(genderJsonObject.getString("title"));
                            profileDataList.add(gender);
                        }

                    }else {
                        // An empty array is treated like a failed load.
                        out.postValue(null);
                        return;
                    }

                    // For example, a user with a job and a gender but a null city and degree
                    // yields the three-element list [UserClass, JobClass, GenderClass].
                    out.postValue(profileDataList);
                } else {
                    out.postValue(null);
                }

            } catch (Exception e) {
                // Failures are printed, and null is posted for this call.
                e.printStackTrace();
                out.postValue(null);
            }

        });
        return out;
    }

    public LiveData<Boolean> logout() {
        MutableLiveData<Boolean> out = new MutableLiveData<>();
        // The server logout runs first, then local login data is cleared, then true is posted. An
        // exception from either call ends the task before anything is posted.
        service.submit(() -> {
            WebService.getInstance(context).logout();
            LoginUtil.logout(context);
            out.postValue(true);
        });
        return out;
    }

    public LiveData<String> submitGiftCode(String code) {
        MutableLiveData<String> out = new MutableLiveData<>();
        service.submit(() -> {
            try {
                Object obj = WebService.getInstance(context).submitGiftCode(code);
                // A refusal posts the server's message; a success (the data array) a plain "done".
                out.postValue(obj instanceof JSONArray ? context.getString(R.string.operation_complete) : obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // This is also reached when the reply is null, because obj.toString() then throws;
                // the observer gets the generic failure text.
                out.postValue(context.getString(R.string.unsuccess));
            }

        });
        return out;
    }

    /**
     * The address is rebuilt on each call from the currently stored token, so it reflects any
     * login or logout since the last call. The other query flags are fixed.
     */
    public String getIncreaseBalanceLink() {
        return "https://store.example/cart?token=" + PrefManager.getInstance(context).getToken() +
                "&just_sharj=1&header=0&footer=0&device=1";

    }
}
