/*
 * Shows the phone-entry page of login: a country-code spinner, a ten-digit number field, a login
 * button and a Google sign-in row. The login button checks the number, starts the fragment's SMS
 * listener, then hands the selected dialing code without "+" and the number to
 * LoginFragment.getPhoneConfirm. The Google row builds a GoogleApiClient once and launches the
 * sign-in intent for the fragment to receive. setParents must run before either button is used,
 * since both rely on the fragment and the activity.
 */
package com.elviro.Kawsar.view_presenter.login.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.model.db.CityDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.login.LoginFragment;
import com.elviro.Kawsar.view_presenter.login.adapter.CityItemAdapter;

public class PhoneFrame extends FrameLayout {
    Context context;
    LoginFragment loginFragment;
    Activity parentActivity;
    Spinner countryCode;
    EditTextEx phoneNumber;
    CircularProgressButton login;
    LinearLayout googleSignIn;
    private GoogleApiClient mGoogleApiClient;

    public PhoneFrame(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PhoneFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only this constructor calls initView; the others need initView called afterwards.
     */
    public PhoneFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setParents(LoginFragment fragment, Activity pActivity) {
        this.loginFragment = fragment;
        this.parentActivity = pActivity;
    }

    /**
     * Rebuilds the page and, when a non-empty number is given, puts it back in the field.
     */
    public void initView(String number) {
        initView();
        if (number != null && number.length() > 0)
            phoneNumber.setText(number);
    }

    public void initView() {
        inflate(context, R.layout.custom_view_get_phone, this);
        phoneNumber = findViewById(R.id.phone_edit);
        countryCode = findViewById(R.id.country_code);
        login = findViewById(R.id.login);
        googleSignIn = findViewById(R.id.root_google);

        googleSignIn.setOnClickListener(v -> {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getResources().getString(R.string.server_client_id))
                    .requestEmail()
                    .build();
            // The client is built on the first tap only and reused after that; enableAutoManage
            // ties it to the activity, which must be a ParentActivity, with loginFragment as the
            // connection-failure listener.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(parentActivity)
                        .enableAutoManage((ParentActivity) parentActivity, loginFragment)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }

            signIn();
        });

        login.setTypeface(UiUtils.getTypeface(context));

        initCountryCode();

        login.setOnClickListener(v -> {

            String p = phoneNumber.getText().toString().trim();
            // Accepts exactly ten characters not starting with 0, e.g. "9123456789"; "0912345678"
            // and any shorter entry show the error snackbar, but only when loginFragment is set.
            if (p.length() != 10 || p.startsWith("0")) {
                if (loginFragment != null)
                    ((ParentActivity)parentActivity).showSnackBar(getResources().getString(R.string.login_phone_number_incorrect));
            } else {
                UiUtils.hideKeyboard(parentActivity);
                // The code is read from the adapter's list at the selected position, and "+12" is
                // sent as "12".
                String code = ((CityItemAdapter) countryCode.getAdapter())._list.get(countryCode.getSelectedItemPosition()).text;
                if (loginFragment != null) {
                    login.startAnimation();
                    loginFragment.startSMSListener();
                    loginFragment.getPhoneConfirm(login, code.replace("+", ""), phoneNumber.getText().toString());
                }

            }
        });

    }


    private void initCountryCode() {
        CityDatabase mCityDatabase = new CityDatabase(context);

        CityItemAdapter countryAdapter = new CityItemAdapter(context, 0, mCityDatabase.getCountrys(true));

        if (countryCode != null)
            countryCode.setAdapter(countryAdapter);
        if (countryCode != null)
            for (int i = 0; i < countryAdapter._list.size(); i++) {
                // The literal contains test is always true, so the country named "iran" in any
                // case is selected; if several rows match, the last one wins.
                if (countryAdapter._list.get(i).name.equalsIgnoreCase("com.elviro.pajoohan".contains("pajoohan") ? "iran" : "turkey"))
                    countryCode.setSelection(i);
            }

        // Caps the field at ten characters, the same length the login check requires.
        int maxLength = 10;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        phoneNumber.setFilters(fArray);


    }


    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back to loginFragment with request code RC_SIGN_IN. This runs only after
        // mGoogleApiClient has been built.
        loginFragment.startActivityForResult(signInIntent, LoginFragment.RC_SIGN_IN);
    }

}
