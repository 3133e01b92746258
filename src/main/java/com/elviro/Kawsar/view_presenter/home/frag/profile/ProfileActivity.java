/*
 * Fetches the user's profile from the web service when the activity is created and shows it in a
 * ProfileFragment. A Task parses the JSON reply into a List<Object>: a UserClass first, then
 * JobClass, DegreeClass and GenderClass, each added only when present. onResponse passes that list
 * to getProfile(List), which swaps the fragment into R.id.frame. A null result or an error shows
 * an error snackbar. Pressing back opens HomeActivity and posts a Login event.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.DegreeClass;
import com.elviro.Kawsar.model.view_model.GenderClass;
import com.elviro.Kawsar.model.view_model.JobClass;
import com.elviro.Kawsar.model.view_model.Login;
import com.elviro.Kawsar.model.view_model.UserClass;
import com.elviro.Kawsar.model.web_service.Task;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.model.web_service.WebServiceResultBack;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends ParentActivity {

    /**
     * Holds the fragment most recently built from a profile response.
     */
    Fragment profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getProfile();
    }

    /**
     * Shows the fragment tagged with its class name. The list holds the user first, then job,
     * degree and gender, each only if present.
     */
    public void getProfile(List<Object> result) {
        // A new fragment is made on each response rather than updating the old one.
        profile = new ProfileFragment(result);
        FragmentManager fm = getSupportFragmentManager();
        // The response can arrive after the activity is gone; starting a transaction on a
        // destroyed manager is skipped.
        if (fm.isDestroyed()) {
            return;
        }
        FragmentTransaction tr = fm.beginTransaction();
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost of losing it on restore.
        tr.replace(R.id.frame, profile, profile.getClass().getName()).commitAllowingStateLoss();
    }

    private void getProfile(){
        Task task = new Task(this, false, new WebServiceResultBack() {
            @Override
            public void onResponse(Object response) {
                // A null response means backgroundWork could not build the list.
                if (response != null){
                    getProfile((List<Object>)response);
                }else {
                    showSnackBar("error");
                }
            }

            @Override
            public void onError(Exception error) {
                showSnackBar("error");

            }
        }) {
            @Override
            public Object backgroundWork() {
                try {
                    Object o = WebService.getInstance(ProfileActivity.this).getSimpleProfile();
                    // Only an array reply is parsed; any other shape falls through to return null.
                    if (o instanceof JSONArray) {
                        List<Object> result = new ArrayList<>();
                        // Only the first element is read. An empty array throws, is caught below,
                        // and yields null.
                        JSONObject object = ((JSONArray) o).getJSONObject(0);
                        UserClass userClass = new UserClass();
                        // getString throws when a key is missing, so a missing required field
                        // discards the whole profile. Only unit is optional, and it becomes an
                        // empty string when absent.
                        userClass.setName(object.getString("name"));
                        userClass.setImage(object.getString("image"));
                        userClass.setCredit(object.getString("credit"));
                        userClass.setPhone(object.getString("phone"));
                        userClass.setEmail(object.getString("email"));
                        userClass.setCodeMeli(object.getString("code_meli"));
                        userClass.setField(object.getString("field"));
                        userClass.setUserName(object.getString("username"));
                        userClass.setUnit((object.has("unit"))?object.getString("unit"):"");
                        result.add(userClass);

                        // Optional parts are skipped when absent or JSON null, so later items move
                        // up. With no job, the list is [user, degree, gender].
                        if(object.has("job") && !object.isNull("job")){
                            JSONObject jobObj = object.getJSONObject("job");

                            JobClass jobClass = new JobClass();
                            jobClass.setId(jobObj.getInt("id"));
                            jobClass.setTitle(jobObj.getString("title"));

                            result.add(jobClass);
                        }

                        if(object.has("degree") && !object.isNull("degree")){
                            JSONObject degreeObj = object.getJSONObject("degree");

                            DegreeClass degreeClass = new DegreeClass();
                            degreeClass.setId(degreeObj.getInt("id"));
                            degreeClass.setTitle(degreeObj.getString("title"));

                            result.add(degreeClass);
                        }

                        if(object.has("gender") && !object.isNull("gender")){
                            JSONObject genderObj = object.getJSONObject("gender");

                            GenderClass genderClass = new GenderClass();
                            // Unlike job and degree, the gender id is read as a string.
                            genderClass.setId(genderObj.getString("id"));
                            genderClass.setTitle(genderObj.getString("title"));

                            result.add(genderClass);
                        }

                        return result;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();

    }

    @Override
    public void onBackPressed() {
        // Home is launched before default back handling closes this activity.
        startActivity(new Intent(this, HomeActivity.class));
        EventBus.getDefault().post(new Login());
        super.onBackPressed();
    }

}
