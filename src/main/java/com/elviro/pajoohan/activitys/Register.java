/*
 * Registers or signs in a user through either a phone-number flow or Google sign-in, swapping
 * forms inside frameLayout. onCreate builds a GoogleApiClient that requests an ID token and email.
 * It then shows the phone form, or the profile form when the "page" extra is "2". For Google,
 * startGoogleSignIn launches the sign-in intent, onActivityResult passes the result to
 * handleSignInResult, and handleSignInResult calls signInWithGoogle. Each network method builds a
 * Volley request whose listener objects hold this activity and replaces the shared requestQueue.
 * The back button leads to FirstPageColected or Login.
 */
package com.elviro.pajoohan.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

public class Register extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that onActivityResult matches to recognise the sign-in result; any other code
     * is ignored there.
     */
    private static final int RC_SIGN_IN = 7;
    private static final String TAG = Login.class.getSimpleName();

    FrameLayout frameLayout;
    TextView googleSignView, mashhadSignView, registerView, topView;
    ProgressDialog progressDialog;
    Spinner countryCodeSpinner, countrySpinner;
    Spinner tahsilatSpinner, jensiatSpinner;
    EditText usernameEdit, phoneEdit;
    EditText teleEdit;
    ImageView logoView;

    GoogleApiClient googleClient;
    Button okButton;
    RequestQueue requestQueue;
    SQLiteDatabase database;
    HelperClass.LocalDatabase settingsHelper;
    HelperClass.CountryHelper countryHelper;
    String registerUrl = "https://api.bookshop.example/public/api/user/add/";
    /**
     * userKey comes from the "key" extra and is passed back to Login on back. fullPhone is read by
     * showRegisterForm to prefill the phone field.
     */
    String userKey = "", tempValue = "", countryCode = "", fullPhone = "";
    public boolean sendEnabled = true;

    /**
     * On success the two account values read below are forwarded to signInWithGoogle as its user
     * id and email. On failure only a toast is shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            String token = acct.c();
            String email = acct.b();

            signInWithGoogle(token, email);
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_sucsses), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses RC_SIGN_IN so that onActivityResult routes the returned intent to handleSignInResult.
     */
    final void startGoogleSignIn() {
        Intent i = Auth.GoogleSignInApi.getSignInIntent(googleClient);
        startActivityForResult(i, RC_SIGN_IN);
    }

    private void trySilentSignIn() {
        Auth.GoogleSignInApi.d(googleClient).a(new RegisterSignInResultListener(this));
    }

    /**
     * Expects countryHelper to exist already; onCreate creates it before this is called.
     */
    public void initPhoneForm() {

        phoneEdit = (EditText) findViewById(R.id.edit);
        phoneEdit.setTypeface(G.defaultTypeface);

        countryCodeSpinner = (Spinner) findViewById(R.id.country_code);

        adapters.CountryAdapter adapter = new adapters.CountryAdapter(this, 0, countryHelper.getCountries(true));
        if (countryCodeSpinner != null) {
            countryCodeSpinner.setAdapter(adapter);
        }
        phoneEdit.setText("");
        phoneEdit.setHintTextColor(Color.parseColor("#a9a9a9"));
        if (countryCodeSpinner != null) {
            // The spinner is preselected at fixed position 28 of the country list.
            countryCodeSpinner.setSelection(28);
        }

        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setMaxLines(1);
        // Input is limited to digits and to at most 10 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        phoneEdit.setFilters(filters);

        phoneEdit.addTextChangedListener(new RegisterPhoneTextWatcher(this));


        okButton = (Button) findViewById(R.id.ok);
        okButton.setTypeface(G.buttonTypeface);
        okButton.setTextColor(G.getTextColor());

        if (getIntent().getExtras() != null) {
            userKey = getIntent().getExtras().getString("key", "");
        }

        googleSignView = (TextView) findViewById(R.id.google_sign);
        googleSignView.setTypeface(G.textTypeface);

        googleSignView.setOnClickListener(new RegisterGoogleClickListener(this));
        G.applyButtonBackground(findViewById(R.id.root_google));


        mashhadSignView = (TextView) findViewById(R.id.mashhad_sign);
        mashhadSignView.setTypeface(G.textTypeface);

        mashhadSignView.setOnClickListener(new RegisterMashhadClickListener(this));
        G.applyButtonBackground(findViewById(R.id.root_mashhad));


        registerView = (TextView) findViewById(R.id.register);
        registerView.setTypeface(G.textTypeface);
        registerView.setTextColor(G.getPrimaryColor());
        registerView.setOnClickListener(new RegisterSignClickListener(this));
        // Colours the first occurrence of the R.string.hear text in the label. The index > 0 test
        // means a match at position 0 is left uncoloured. For "No account? Register here" with
        // "here", characters 21 to 25 are coloured.
        SpannableString ss = new SpannableString(registerView.getText());
        String texto = registerView.getText().toString();
        String word = getResources().getString(R.string.hear);
        if (registerView.getText().toString().indexOf(word) > 0) {

            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fa7056")), texto.indexOf(word), texto.indexOf(word) + word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        registerView.setText(ss);


        topView = (TextView) findViewById(R.id.top_view);
        G.applyHeaderStyle(topView);

        G.applyLogoStyle((ImageView) findViewById(R.id.logo));

        phoneEdit.requestFocus();
        new Handler().postDelayed(new RegisterFocusRunnable(this), 100);

        okButton.setOnClickListener(new RegisterOkClickListener(this));

    }

    /**
     * Posts to the phone register endpoint with the language code in the path. The dialog is
     * handed to the success listener, and the queue is replaced as in the other request methods.
     */
    public void sendRegistration(Dialog prof, String countryCode, String phone) {

        String link = "https://api.bookshop.example/public/api/user/register/phone/" + LocaleUtils.getLanguageCode(this);

        RegisterPhoneRequest stringRequest = new RegisterPhoneRequest(this, Request.Method.POST, link,
                new RegisterPhoneSuccessListener(this, prof), new RegisterPhoneErrorListener(this), countryCode, phone);

        // Any earlier queue goes through b() first; each request then gets a fresh queue on a
        // HurlStack given G.getSslSocketFactory().
        if (requestQueue != null) {
            requestQueue.b();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(stringRequest);

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, getResources().getString(R.string.internet_err), Toast.LENGTH_SHORT).show();
    }

    public void updateProfile(String profileUrl) {
        // The username is URL-encoded with Uri.encode, but the token is appended as it is.
        String link = "https://api.bookshop.example/public/api/user/update_profile/username/" + Uri.encode(G.username) + "/token/" + G.token;

        // profileUrl goes both into the request and to the success listener.
        RegisterProfileRequest stringRequest = new RegisterProfileRequest(this, Request.Method.POST, link,
                new RegisterProfileSuccessListener(this, profileUrl), new RegisterProfileErrorListener(this), profileUrl);

        if (requestQueue != null) {
            requestQueue.b();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(stringRequest);
    }

    public void signInWithGoogle(String gUserId, String email) {

        // One ProgressDialog is created lazily and reused on later calls, and it is shown before
        // the request is queued.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.show();

        String link = "https://api.bookshop.example/public/api/google_aoth";
        RegisterGoogleRequest stringRequest = new RegisterGoogleRequest(this, Request.Method.POST, link,
                new RegisterGoogleSuccessListener(this, gUserId), new RegisterGoogleErrorListener(this),
                gUserId,
                email);

        if (requestQueue != null) {
            requestQueue.b();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(stringRequest);


    }

    /**
     * Replaces the frame content with the profile layout and looks up its views again, since the
     * earlier ones were removed.
     */
    public void showRegisterForm(boolean isMobileNoEditable) {
        View view = G.inflater.inflate(R.layout.content_login_page3, null);
        frameLayout.removeAllViews();
        frameLayout.addView(view);

        usernameEdit = (EditText) findViewById(R.id.username);
        if (usernameEdit != null) {
            usernameEdit.setTypeface(G.textTypeface);
            usernameEdit.requestFocus();
        }
        countryHelper = new HelperClass.CountryHelper(this);
        countrySpinner = (Spinner) findViewById(R.id.country_code);
        RegisterCountryAdapter adapter = new RegisterCountryAdapter(this, this, 0, countryHelper.getCountries(true));
        countrySpinner.setAdapter(adapter);
        countrySpinner.setSelection(28);

        teleEdit = (EditText) findViewById(R.id.tele);
        if (teleEdit != null) {
            teleEdit.setTypeface(G.textTypeface);
        }
        // Needs the phone form to have been built, because it reads countryCodeSpinner. That
        // spinner was detached from the frame but still holds its adapter and selection. onCreate
        // calls this with true, so it skips this branch.
        if (!isMobileNoEditable) {
            teleEdit.setEnabled(false);
            // Dial code of the country chosen on the phone form, without the leading '+'
            String countryCode = ((adapters.CountryAdapter) countryCodeSpinner.getAdapter()).countries.get(countryCodeSpinner.getSelectedItemPosition()).dialCode.replace("+", "");
            // If the normalized code is "98" and fullPhone is "989121234567", the text given to
            // G.formatNumber is "9121234567". When fullPhone does not start with the code, it is
            // passed whole.
            countryCode = G.normalizeNumber(countryCode);
            teleEdit.setText(G.formatNumber(fullPhone.startsWith(countryCode) ? fullPhone.substring(countryCode.length()) : fullPhone));
        }

        tahsilatSpinner = (Spinner) findViewById(R.id.tahsilat);
        jensiatSpinner = (Spinner) findViewById(R.id.jensiat);


        String[] ss = getResources().getStringArray(R.array.jensiat);

        RegisterSpinnerAdapter adapter1 = new RegisterSpinnerAdapter(this, this, 0, ss);

        jensiatSpinner.setAdapter(adapter1);

        jensiatSpinner.setOnItemSelectedListener(new RegisterGenderSelectedListener(this));
        jensiatSpinner.setSelection(0);

        String[] ss2 = getResources().getStringArray(R.array.tahsilat);

        RegisterSpinnerAdapter adapter2 = new RegisterSpinnerAdapter(this, this, 0, ss2);

        tahsilatSpinner.setAdapter(adapter2);

        tahsilatSpinner.setOnItemSelectedListener(new RegisterTahsilatSelectedListener(this));

        tahsilatSpinner.setSelection(0);

        okButton = (Button) findViewById(R.id.ok);
        okButton.setTypeface(G.buttonTypeface);
        G.setActiveStyle(okButton);


        // userKey is read again here, because this form can be shown without initPhoneForm having
        // run.
        if (getIntent().getExtras() != null) {
            userKey = getIntent().getExtras().getString("key", "");
        }

        topView = (TextView) findViewById(R.id.top_view);
        G.applyHeaderStyle(topView);

        registerView = (TextView) findViewById(R.id.register);
        registerView.setTypeface(G.textTypeface);
        registerView.setTextColor(G.getPrimaryColor());
        registerView.setText(getResources().getString(R.string.not_require));

        G.applyLogoStyle((ImageView) findViewById(R.id.logo));
        G.setActiveStyle(okButton);

        okButton.setOnClickListener(new RegisterFormOkClickListener(this));

    }

    /**
     * Posts the token to the phone endpoint for the current language; the token also goes to the
     * success listener.
     */
    public void requestPhoneCode(String token) {
        String link = "https://api.bookshop.example/public/api/user/phone/" + LocaleUtils.getLanguageCode(this);

        RegisterPhoneCodeRequest stringRequest = new RegisterPhoneCodeRequest(this, Request.Method.POST, link,
                new RegisterPhoneCodeSuccessListener(this, token), new RegisterPhoneCodeErrorListener(this), token);

        if (requestQueue != null) {
            requestQueue.b();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(stringRequest);

    }


    public void showConfirmCodeDialog(final String token) {

        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        // The no-title feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_phone_confirm_code);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // The dialog is 80% of the screen width; a 1080-pixel-wide display gives 864.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * .8), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);
        TextView ok = (TextView) dialog.findViewById(R.id.new_ver_yes);
        ok.setTypeface(G.buttonTypeface);
        ok.setTextColor(Color.GRAY);
        // The confirm button starts disabled and grey, and it is passed to the code field's text
        // watcher.
        ok.setEnabled(false);
        ((TextView) dialog.findViewById(R.id.new_ver_no)).setTypeface(G.buttonTypeface);
        G.applyButtonBackground(dialog.findViewById(R.id.new_ver_yes));

        final EditText codeEdit = (EditText) dialog.findViewById(R.id.edit);
        codeEdit.setTypeface(G.defaultTypeface);
        codeEdit.setText("");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setMaxLines(1);

        codeEdit.addTextChangedListener(new ConfirmCodeTextWatcher(this, codeEdit, ok));
        TextView timerTextView = (TextView) dialog.findViewById(R.id.timer);
        timerTextView.setTypeface(G.textTypeface);
        // Counts down 120000 ms in 1000 ms ticks, 120 ticks in all, with the timer view, token and
        // dialog handed to it.
        new ConfirmCodeTimer(this, 120000, 1000, timerTextView, token, dialog).start();
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new ConfirmCodeOkListener(this, codeEdit, dialog, token));

        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new ConfirmCodeCancelListener(this, dialog));

        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is handled; its result is read from the returned intent.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        // With a "select_tab" extra, the user returns to FirstPageColected at G.selectedTab with
        // G.openSelectedTab set. Otherwise the user goes to Login with userKey.
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above the target if it is already in the
        // stack.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("select_tab") != null) {
            Intent intent = new Intent(Register.this, FirstPageColected.class);
            intent.putExtra("select_tab", G.selectedTab);
            G.openSelectedTab = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Register.this, Login.class);
            intent.putExtra("key", userKey);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        G.setupContext((Context) this);
        setTheme(G.getThemeResId());

        boolean rtl = LocaleUtils.isRtl(this);

        if (rtl == true) {
            setContentView(R.layout.activity_register);
        }
        else {
            setContentView(R.layout.activity_register_ltr);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(G.getPrimaryColor());
        }

        settingsHelper = new HelperClass.LocalDatabase(this);
        countryHelper = new HelperClass.CountryHelper(this);
        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        googleClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id)).requestEmail().build())
                .build();
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        // The phone-form layout is the default frame content before the page choice below.
        View view = G.inflater.inflate(R.layout.content_login_page2, null);
        frameLayout.removeAllViews();
        frameLayout.addView(view);

        if (getIntent().getExtras() == null) {
            initPhoneForm();
        } else {
            // The page extra defaults to "1". Only "2", compared case-insensitively, opens the
            // profile form with an editable phone field; any other value shows the phone form.
            String tempString = getIntent().getExtras().getString("page", "1");
            if (tempString.equalsIgnoreCase("2")) {
                View view2 = G.inflater.inflate(R.layout.content_login_page3, null);
                frameLayout.removeAllViews();
                frameLayout.addView(view2);
                showRegisterForm(true);
            } else {
                initPhoneForm();
            }
        }

        // okButton is whichever form's OK button was looked up last.
        G.setActiveStyle(okButton);
    }
}
