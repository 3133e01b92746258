/*
 * Shows the user's profile and lets the user edit it: a collapsing header with avatar, name and
 * balance, a set of editable rows, lookup spinners loaded on request, a photo upload and a save
 * action. The list passed to the constructor is split by type in init, and those objects fill the
 * header and rows. Tapping the more-info button asks the presenter for degrees, jobs, cities,
 * genders and countries, which arrive through the init callbacks. Save gathers row values into
 * JSON for the presenter, and its reply comes back through saveProfileDataResult. The header
 * animation uses sizes computed once in initTopAppbar and is driven by app bar offsets only while
 * the listener is registered between onResume and onStop.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.CCClass;
import com.elviro.Kawsar.model.view_model.DegreeClass;
import com.elviro.Kawsar.model.view_model.GenderClass;
import com.elviro.Kawsar.model.view_model.JobClass;
import com.elviro.Kawsar.model.view_model.UserClass;
import com.elviro.Kawsar.utils.LangHelper;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.more.EmptyFragment;
import com.elviro.Kawsar.view_presenter.home.frag.profile.iFace.ProfileIFace;
import com.elviro.Kawsar.view_presenter.home.frag.profile.model.ProfileModel;
import com.elviro.Kawsar.view_presenter.home.frag.profile.presenter.ProfilePresenter;
import com.elviro.Kawsar.view_presenter.home.frag.profile.view.DateSelector;
import com.elviro.Kawsar.view_presenter.home.frag.profile.view.ProfileContentRowView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.huri.jcal.JalaliCalendar;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the view the presenter reports back to, through the ProfileIFace callbacks, and as
 * the listener for the app bar's collapse offset.
 */
public class ProfileFragment extends Fragment implements ProfileIFace, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Rows are looked up in init; each row records whether it was edited (isChange) and which
     * spinner entry was chosen, and saveProfile reads both.
     */
    ProfileContentRowView
            profileName,
            profileBirthDate,
            profileNationalCode,
            profileGender,
            profileEducation,
            profileField,
            profileCountry,
            profileProvince,
            profileJob;
    LinearLayout ll_more_info;
    FloatingActionButton btn_camera, btn_save;
    ConstraintLayout layout_more_info;

    /**
     * Assigned in onViewCreated, so it is still null before the view exists despite the
     * annotation.
     */
    @NonNull
    ProfilePresenter profilePresenter;
    /**
     * Holds objects of mixed types; it is null when the system re-creates the fragment, and init
     * then leaves every user field below null.
     */
    private List<Object> userInfoList;

    /**
     * Filled by init's scan of userInfoList; if the list holds several objects of one type, the
     * last one wins, and a missing type leaves its field null so no spinner entry is preselected.
     */
    private UserClass userInfo;
    private JobClass userJob;
    private GenderClass userGender;
    private DegreeClass userDegree;
    /**
     * Also used by initCities, so a city entry is matched against this same object's id.
     */
    private CCClass userContries;

    //top
    private LinearLayout llTitle;
    private AppBarLayout appBarLayout;
    private CircleImageView imgTitle;
    private TextView txtBalance, txtUserName;
    /**
     * Pixel values set once in initTopAppbar; transitionTitle interpolates between them as the bar
     * collapses.
     */
    private float
            lastTopMargin, margin10, margin20,
            startTop, startXPosition, baseWidth,
            dp32, dp56, dp48, imgFirstHeight;
    private int actionBarHeight;
    /**
     * Set in init before initTopAppbar runs, because both the starting layout and every transition
     * branch on it.
     */
    private boolean isRtl;


    public ProfileFragment(List<Object> userInfo) {
        userInfoList = userInfo;
    }

    /**
     * Used by the system when it re-creates the fragment; the user list is then null.
     */
    public ProfileFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in the constructor because the model needs the activity;
        // requireNonNull throws if the fragment is not attached.
        profilePresenter = new ProfilePresenter(this, new ProfileModel(Objects.requireNonNull(getActivity())));

        init(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offsets only drive the header while the fragment is visible; the matching removal is in
        // onStop.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Maps the bar's offset to a collapse fraction. With a scroll range of 300 and an offset of
     * -255 the fraction is 0.85, so text drops to 13 and transitionTitle gets |85 - 100| = 15.
     * Fully expanded gives transitionTitle(100) and fully collapsed gives transitionTitle(0). A
     * zero range makes the fraction NaN, which casts to 0 and is treated as expanded.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        int perc = (int) (percentage * 100f);
        if (percentage >= 0.85f) {
            txtBalance.setTextSize(13);
            txtUserName.setTextSize(13);
        } else {
            txtBalance.setTextSize(15);
            txtUserName.setTextSize(15);
        }
        transitionTitle(Math.abs(perc - 100));
    }

    /**
     * Inside HomeActivity it swaps the main content for an EmptyFragment; in any other host it
     * falls back to the activity's own back handling.
     */
    public void back() {
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).replaceFragmentMain(new EmptyFragment());
        else getActivity().onBackPressed();
    }

    private void init(View view) {
        view.findViewById(R.id.back).setOnClickListener(v -> back());
        view.findViewById(R.id.profile_row_name).setOnClickListener(this);

        // Picks each known model type out of the mixed list by instanceof; other objects are
        // ignored.
        if (userInfoList != null) {
            for (int i = 0; i < userInfoList.size(); i++) {
                if (userInfoList.get(i) instanceof UserClass) {
                    userInfo = (UserClass) userInfoList.get(i);
                }
                if (userInfoList.get(i) instanceof JobClass) {
                    userJob = (JobClass) userInfoList.get(i);
                }
                if (userInfoList.get(i) instanceof GenderClass) {
                    userGender = (GenderClass) userInfoList.get(i);
                }
                if (userInfoList.get(i) instanceof CCClass) {
                    userContries = (CCClass) userInfoList.get(i);
                }
                if (userInfoList.get(i) instanceof DegreeClass) {
                    userDegree = (DegreeClass) userInfoList.get(i);
                }
            }
        }

        //top
        llTitle = view.findViewById(R.id.ll_title);
        imgTitle = view.findViewById(R.id.more_top_profile_img);
        txtBalance = view.findViewById(R.id.more_top_profile_balance_title);
        txtUserName = view.findViewById(R.id.more_top_profile_name);
        appBarLayout = view.findViewById(R.id.appbar);
        btn_camera = view.findViewById(R.id.btn_camera);
        ll_more_info = view.findViewById(R.id.ll_more_info);
        layout_more_info = view.findViewById(R.id.layout_more_info);

        // A single tap sends all five lookup requests. The job, country and city callbacks hide
        // this button and show the detail layout only when their data arrives.
        ll_more_info.setOnClickListener(v -> {
            profilePresenter.getDegrees();
            profilePresenter.getJobs();
            if ("com.elviro.pajoohan".contains("pajoohan")) {
                profilePresenter.getCities("jr4yangv068wlq3e");
            } else {
                profilePresenter.getCities("4m3k56gzk6gbaowy");
            }
            profilePresenter.getGenders();
            profilePresenter.getCountries();
        });
        // Must run before initTopAppbar, which reads isRtl.
        isRtl = UiUtils.isRTLLang(getActivity());
        initTopAppbar();
        profileName = view.findViewById(R.id.profile_row_name);
        profileBirthDate = view.findViewById(R.id.profile_row_birth_date);
        profileNationalCode = view.findViewById(R.id.profile_row_national_code);
        // Hidden, but saveProfile still sends its value if the row reports a change.
        profileNationalCode.setVisibility(View.GONE);
        profileGender = view.findViewById(R.id.profile_row_gender);
        profileEducation = view.findViewById(R.id.profile_row_education);
        profileField = view.findViewById(R.id.profile_row_field);
        profileCountry = view.findViewById(R.id.profile_row_country);
        profileProvince = view.findViewById(R.id.profile_row_province);
        profileJob = view.findViewById(R.id.profile_row_job);
        // Opens the date picker seeded with the row's current text.
        profileBirthDate.setItemClickable(v -> showDateDialog(profileBirthDate.getValue()));
        if (userInfo != null) {
            txtUserName.setText(UiUtils.convertNumbers(getContext(), userInfo.getName()));
            txtBalance.setText(UiUtils.convertNumbers(getContext(), userInfo.getCredit()) + " " + userInfo.getUnit());
            // Skips loading for a null or empty image path, keeping the layout's default avatar.
            if (userInfo.getImage() != null && !userInfo.getImage().equals("")) {
                UiUtils.loadImage(getActivity(), imgTitle, userInfo.getImage());
            }
            ((ProfileContentRowView) view.findViewById(R.id.profile_row_email)).setTitle(userInfo.getEmail());
            ((ProfileContentRowView) view.findViewById(R.id.profile_row_phone)).setTitle(userInfo.getPhone());
            profileName.setTitle(userInfo.getName());
            profileNationalCode.setTitle(userInfo.getCodeMeli());
            profileField.setTitle(userInfo.getField());
            // Only a birthday starting with "13" is shown; "1370/05/12" is displayed, while
            // "1990-01-01" or null shows "-".
            if (userInfo.getBirthday() != null) {
                if (!userInfo.getBirthday().startsWith("13"))
                    profileBirthDate.setTitle("-");
                else
                    profileBirthDate.setTitle(userInfo.getBirthday());
            } else
                profileBirthDate.setTitle("-");

        }

        // The picked image is cropped square, taken only from the gallery, compressed with a 1024
        // limit and capped at 128×128 px; the result returns through onActivityResult.
        btn_camera.setOnClickListener(v -> ImagePicker.Companion.with(ProfileFragment.this)
                .crop(1f, 1f)
                .galleryOnly()
                .compress(1024)
                .maxResultSize(128, 128)
                .start());
        btn_save = view.findViewById(R.id.btn_save);
        btn_save.setVisibility(View.VISIBLE);
        // The button is disabled after a successful saveProfile call until saveProfileDataResult
        // re-enables it. If building the JSON throws, it stays clickable.
        btn_save.setOnClickListener(v -> {
            try {
                saveProfile();
                btn_save.setClickable(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * On success, takes the picked file and a name derived from its path, tells the user the
     * upload started and hands both to the presenter; the reply arrives in uploadProfileResult. An
     * error result shows the picker's error text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            File img_file = ImagePicker.Companion.getFile(data);
            String img_name = UiUtils.getImageNameFromPath(ImagePicker.Companion.getFilePath(data));
            byte[] array = new byte[1024];
            Base64.encodeToString(array, 0);

            Toast.makeText(getActivity(), getResources().getString(R.string.upload_image), Toast.LENGTH_SHORT).show();

            profilePresenter.uploadProfilePic(img_name, img_file);
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(getActivity(), ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Converts dp sizes to pixels and places the title block for the expanded state. At density 2,
     * lastTopMargin = 112/2 − 64/2 = 24 px, startTop = (384 − 96)/2 = 144 px, and in LTR
     * startXPosition = 256 + 40 + 20 = 316 px. The RTL start uses llTitle's width, which is 0 if
     * layout has not happened yet.
     */
    private void initTopAppbar() {
        margin10 = UiUtils.convertDpToPixel(getActivity(), 10f);
        margin20 = UiUtils.convertDpToPixel(getActivity(), 20f);
        actionBarHeight = UiUtils.getActionBarSize(getActivity());
        dp32 = UiUtils.convertDpToPixel(getActivity(), 32f);
        dp56 = UiUtils.convertDpToPixel(getActivity(), 56f);
        dp48 = UiUtils.convertDpToPixel(getActivity(), 48f);
        imgFirstHeight = UiUtils.convertDpToPixel(getActivity(), 128f);
        lastTopMargin = dp56 / 2 - dp32 / 2;
        startTop = (UiUtils.convertDpToPixel(getActivity(), 192f) - dp48) / 2f;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        baseWidth = displayMetrics.widthPixels;
        if (isRtl) {
            startXPosition = baseWidth - imgFirstHeight - dp32 - margin10 - llTitle.getWidth();
            llTitle.setX(startXPosition);
            llTitle.setY(startTop);

            // One params object is shared, so name and balance are both right-aligned.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) txtUserName.getLayoutParams();
            llp.gravity = Gravity.RIGHT;
            txtUserName.setLayoutParams(llp);
            txtBalance.setLayoutParams(llp);


            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) imgTitle.getLayoutParams();
            lp.rightMargin = (int) margin20;
            imgTitle.setLayoutParams(lp);
        } else {
            startXPosition = imgFirstHeight + margin20 + margin10;
            llTitle.setX(startXPosition);
            llTitle.setY(startTop);

            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) imgTitle.getLayoutParams();
            lp.leftMargin = (int) margin20;
            imgTitle.setLayoutParams(lp);
        }

    }

    /**
     * The argument runs from 100 (expanded) to 0 (collapsed). At density 2 the avatar side goes
     * from 256 px to 64 px (160 px at 50), and its top margin goes from 64 px to 24 px.
     */
    private void transitionTitle(float percentage) {
        int width = (int) (percentage * (imgFirstHeight - dp32) / 100f + dp32);
        int xPos, marginTop2 = (int) (percentage * (dp32 - lastTopMargin) / 100f + lastTopMargin);
        if (isRtl) {
            // The screen width is read in initTopAppbar; until it is set, the RTL math has no
            // right edge to measure from.
            if (baseWidth == 0)
                return;

            // Measures from the right edge. With baseWidth 1080 at percentage 0 this gives 1080 −
            // 20 − 64 = 996, the avatar's left edge; the title is then placed to its left.
            xPos = (int) (baseWidth - (margin10 + (dp32 - margin10) * percentage / 100) - width);
            llTitle.setX(xPos - (margin10 + llTitle.getWidth() + margin10 / 2f));
        } else {
            // In LTR the avatar's left margin stays fixed at 10dp + 48dp (116 px at density 2),
            // and the title follows its right edge at xPos + width.
            xPos = (int) (margin10 + dp48);
            llTitle.setX(xPos + width);
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) imgTitle.getLayoutParams();
        // Laid out again only when the avatar moves (the bar reports its offset on every layout).
        if (lp.width != width || lp.leftMargin != xPos || lp.topMargin != marginTop2) {
            lp.width = width;
            lp.height = width;
            lp.leftMargin = xPos;
            lp.topMargin = marginTop2;
            imgTitle.setLayoutParams(lp);
        }

        // a centres the title block in a 56dp bar. y moves from a when collapsed to startTop when
        // expanded.
        int a = (int) (dp56 / 2) - llTitle.getHeight() / 2;
        int y = (int) (a + percentage * (startTop - a) / 100f);

        llTitle.setY(y);
    }

    /**
     * Text and spinner fields are sent only when their row reports a change. City and birthday are
     * always included, and the birthday's digits are converted to English numerals first.
     */
    private void saveProfile() throws JSONException {
        JSONObject profileData = new JSONObject();
        if (profileName.isChange)
            profileData.put("name", profileName.getValue());
        if (profileNationalCode.isChange)
            profileData.put("code_meli", profileNationalCode.getValue());
        if (profileField.isChange)
            profileData.put("field", profileField.getValue());

        if (profileGender.isChange)
            profileData.put("gender", profileGender.chosenIdGender);
        if (profileJob.isChange)
            profileData.put("job", profileJob.chosenId);
        if (profileEducation.isChange)
            profileData.put("degree", profileEducation.chosenId);

        profileData.put("city", profileProvince.chosenIdCountries);

        profileData.put("birthday", UiUtils.NumberToEn(profileBirthDate.getValue()));
        profilePresenter.saveProfileData(profileData);
    }

    /**
     * A JSONArray reply carries the new image path in its first object, and an empty path keeps
     * the current avatar. A String reply is shown as is; anything else shows a generic failure. A
     * malformed array is only logged, with no message to the user.
     */
    @Override
    public void uploadProfileResult(Object o) {
        if (o instanceof JSONArray) {
            try {
                String img = ((JSONArray) o).getJSONObject(0).getString("image");
                if (img.length() > 0)
                    UiUtils.loadImage(getActivity(), imgTitle, img);
                Toast.makeText(getActivity(), getString(R.string.operation_complete), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (o instanceof String) {
            Toast.makeText(getActivity(), (String) o, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.unsuccess), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts a placeholder with id 0 at index 0 so the spinner starts on a prompt. This changes
     * the caller's list. The user's degree is then found by id and its index selected.
     */
    @Override
    public void initDegrees(List<DegreeClass> degreeList) {
        DegreeClass degreeClass = new DegreeClass();
        degreeClass.setId(0);
        degreeClass.setTitle(getActivity().getResources().getString(R.string.profile_education));
        degreeList.add(0, degreeClass);
        profileEducation.initSpinnerDegree(degreeList);
        if (userDegree != null)
            for (int i = 0; i < degreeList.size(); i++) {
                if (degreeList.get(i).getId() == userDegree.getId())
                    profileEducation.selectSpinnerItem(i);
            }
    }

    /**
     * Same placeholder pattern as degrees, but gender ids are strings, so they are compared with
     * Objects.equals.
     */
    @Override
    public void initGenders(List<GenderClass> genderList) {
        GenderClass titleGender = new GenderClass();
        titleGender.setId("0");
        titleGender.setTitle(getActivity().getResources().getString(R.string.profile_gender));
        genderList.add(0, titleGender);
        profileGender.initSpinnerGender(genderList);
        if (userGender != null)
            for (int i = 0; i < genderList.size(); i++) {
                if (Objects.equals(genderList.get(i).getId(), userGender.getId()))
                    profileGender.selectSpinnerItem(i);
            }
    }

    @Override
    public void initJobs(List<JobClass> jobList) {
        // A null list is how a failed request arrives; the toast appears and the more-info button
        // stays visible so the user can tap again.
        if (jobList == null) {
            Toast.makeText(getActivity(), "عدم اتصال به اینترنت", Toast.LENGTH_LONG).show();
        } else {
            ll_more_info.setVisibility(View.GONE);
            layout_more_info.setVisibility(View.VISIBLE);
            JobClass jobClass = new JobClass();
            jobClass.setId(0);
            jobClass.setTitle(getActivity().getResources().getString(R.string.profile_job));
            jobList.add(0, jobClass);
            profileJob.initSpinnerJob(jobList);
            if (userJob != null)
                for (int i = 0; i < jobList.size(); i++) {
                    if (jobList.get(i).getId() == userJob.getId())
                        profileJob.selectSpinnerItem(i);
                }
        }
    }

    /**
     * Countries follow the same pattern as jobs: null shows the connection message, otherwise the
     * placeholder is prepended and the user's entry is selected by string id.
     */
    @Override
    public void initCountries(List<CCClass> countryList) {
        if (countryList == null) {
            Toast.makeText(getActivity(), "عدم اتصال به اینترنت", Toast.LENGTH_LONG).show();
        } else {
            ll_more_info.setVisibility(View.GONE);
            layout_more_info.setVisibility(View.VISIBLE);
            CCClass countryPlaceholder = new CCClass();
            countryPlaceholder.setId("");
            countryPlaceholder.setTitle(getActivity().getResources().getString(R.string.profile_country));
            countryList.add(0, countryPlaceholder);
            profileCountry.initSpinnerContiries(countryList);
            if (userContries != null)
                for (int i = 0; i < countryList.size(); i++) {
                    if (Objects.equals(countryList.get(i).getId(), userContries.getId()))
                        profileCountry.selectSpinnerItem(i);
                }
        }
    }

    @Override
    public void initCities(List<CCClass> cityList) {
        // Unlike jobs and countries, a null city list is ignored with no message. Matching ignores
        // case and uses the id of the user's country object.
        if (cityList != null) {
            ll_more_info.setVisibility(View.GONE);
            layout_more_info.setVisibility(View.VISIBLE);
            CCClass cityPlaceholder = new CCClass();
            cityPlaceholder.setId("0");
            cityPlaceholder.setTitle(getActivity().getResources().getString(R.string.profile_province));
            cityList.add(0, cityPlaceholder);
            profileProvince.initSpinnerContiries(cityList);
            if (userContries != null)
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityList.get(i).getId().equalsIgnoreCase(userContries.getId()))
                        profileProvince.selectSpinnerItem(i);
                }
        }
    }

    /**
     * Re-enables saving, then refreshes the header name from the profile JSON stored in
     * PrefManager (first array element). Any parse problem is swallowed, so the result toast is
     * always shown.
     */
    @Override
    public void saveProfileDataResult(boolean result) {
        btn_save.setClickable(true);
        try {
            JSONObject obj = new JSONArray(PrefManager.getInstance(getActivity()).getProfile()).getJSONObject(0);
            if (obj.has("name"))
                txtUserName.setText(obj.get("name").toString());
        } catch (Exception ignored) {

        }
        Toast.makeText(getActivity(), getResources().getString(result ? R.string.operation_complete : R.string.fill_correct), Toast.LENGTH_SHORT).show();
    }

    private void showDateDialog(String date) {
        Dialog mDialog = new Dialog(getActivity());
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_go_to_date);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px display.
        int width = displayMetrics.widthPixels * 8 / 10;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mDialog.findViewById(R.id.root).setLayoutParams(lp);
        LinearLayout center = (LinearLayout) mDialog.findViewById(R.id.center);
        // Clears the layout's placeholder content so only the new DateSelector is shown.
        center.removeAllViews();
        DateSelector dateSelector = new DateSelector(getActivity());
        dateSelector.setValue(date);
        center.addView(dateSelector);
        mDialog.findViewById(R.id.ok).setOnClickListener(v -> {
            // Parts are joined without zero padding, so year 1369, month 1 and day 5 become
            // "1369/1/5".
            String picked = dateSelector.getYear() + "/" + dateSelector.getMonth() + "/" + dateSelector.getDay();
            // The date is kept Jalali: Gregorian wheels (every language but Persian) are turned back.
            if (!LangHelper.isFarsi(getActivity())) {
                // GregorianCalendar months start at 0, hence getMonth() − 1.
                JalaliCalendar jalali = new JalaliCalendar(new GregorianCalendar(dateSelector.getYear(), dateSelector.getMonth() - 1, dateSelector.getDay()));
                picked = jalali.getYear() + "/" + jalali.getMonth() + "/" + jalali.getDay();
            }
            profileBirthDate.setTitle(picked);
            mDialog.dismiss();
        });
        mDialog.findViewById(R.id.cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog.show();
    }
}
