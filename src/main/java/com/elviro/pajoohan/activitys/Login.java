/*
 * Signs a user in by username and password, by Google account, or by phone number plus a confirm
 * code, then hands a successful login to the rest of the app. Each login path ends in a POST to
 * the books API through a Volley queue built just for that request and held in requestQueue. The
 * handlers read a JSON array whose first object must carry status "ok", then write the same
 * account keys into G.preferences. The phone path runs showPhoneNumberDialog, fetchUserByPhone,
 * showConfirmCodeDialog and loginWithPhone in that order, and the Google path runs
 * startGoogleSignIn, onActivityResult, handleSignInResult and loginWithGoogle. launchKey decides
 * whether a finished login opens FirstPageColected or only closes this screen.
 */
package com.elviro.pajoohan.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import HelperClass.CountryHelper;
import HelperClass.LocalDatabase;
import adapters.CountryAdapter;

/**
 * Implements OnConnectionFailedListener so that the Google API client built in onCreate can report
 * connection failures back to this activity.
 */
public class Login extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = Login.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult for the Google sign-in intent;
     * onActivityResult handles a result only when it carries this same value.
     */
    private static final int REQUEST_CODE_SIGN_IN = 7;

    EditText usernameInput;
    EditText passwordInput;

    Button loginButton;

    TextView forgetPasswordView;
    TextView orView;
    TextView googleSignView;
    TextView tebyanSignView;
    TextView mashhadSignView;
    TextView phoneSignView;

    /**
     * Each request method in this class replaces this field with a new queue, so it only ever
     * holds the most recently created one; the progress dialog's cancel handler acts on whatever
     * queue is here at that moment.
     */
    RequestQueue requestQueue;
    /**
     * Assigned in onCreate and again on each login button press; loginWithGoogle recreates it only
     * when null, and the response handlers dismiss it only when non-null.
     */
    ProgressDialog progressDialog;
    LocalDatabase helper;
    CountryHelper countryHelper;
    TextView topView;

    GoogleApiClient googleApiClient;

    /**
     * Stays empty unless the launching intent carries a "key" extra. While it is empty, a finished
     * login or a back press opens FirstPageColected; otherwise the activity only finishes and
     * control returns to whatever lies beneath it.
     */
    String launchKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        G.init((Context) this);
        // setTheme runs before setContentView so the inflated layout picks up the theme resource
        // returned by G.getThemeResId().
        setTheme(G.getThemeResId());
        // Right-to-left locales get activity_login and all others get the _ltr variant; both
        // layouts must define every view id looked up below, or the casts and calls that follow
        // throw.
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_login);
        } else {
            setContentView(R.layout.activity_login_ltr);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(G.getPrimaryColor());
        // The login handlers later write the account fields into this private "pajohan"
        // preferences file through G.preferences.
        G.preferences = getSharedPreferences("pajohan", Context.MODE_PRIVATE);

        ImageView logoView = (ImageView) findViewById(R.id.logo);
        G.tintLogo(logoView);
        topView = (TextView) findViewById(R.id.top_view);
        G.applyThemeColor(topView);

        helper = new LocalDatabase(this);

        // Locked to portrait, so rotation does not recreate the activity while a dialog or request
        // is open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        usernameInput = (EditText) findViewById(R.id.username);
        usernameInput.setTypeface(G.textTypeface);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setTypeface(G.textTypeface);


        loginButton = (Button) findViewById(R.id.ok);
        loginButton.setTypeface(G.buttonTypeface);
        loginButton.setTextColor(G.getButtonTextColor());
        G.styleButton(loginButton);

        // The root_tebyan panel starts hidden; the tebyan_sign click handler further down is the
        // only place in this class that shows it.
        findViewById(R.id.root_tebyan).setVisibility(View.GONE);

        forgetPasswordView = (TextView)findViewById(R.id.forget);
        orView = (TextView) findViewById(R.id.or);
        googleSignView = (TextView) findViewById(R.id.google_sign);
        tebyanSignView = (TextView) findViewById(R.id.tebyan_sign);
        mashhadSignView = (TextView) findViewById(R.id.mashhad_sign);
        phoneSignView = (TextView) findViewById(R.id.phone_sign);
        forgetPasswordView.setTypeface(G.textTypeface);
        orView.setTypeface(G.textTypeface);
        googleSignView.setTypeface(G.textTypeface);
        tebyanSignView.setTypeface(G.textTypeface);
        mashhadSignView.setTypeface(G.textTypeface);
        phoneSignView.setTypeface(G.textTypeface);

        // getString with a default keeps launchKey non-null when extras exist but lack "key"; with
        // no extras at all it keeps its initial empty value.
        if ((getIntent().getExtras() != null)) {
            launchKey = getIntent().getExtras().getString("key","");
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // equalsIgnoreCase("") is only an emptiness test; a field holding just spaces
                // passes and is sent to the server.
                if (usernameInput.getText().toString().equalsIgnoreCase("") ||
                        passwordInput.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                            Toast.LENGTH_SHORT).show();

                } else {
                    // A new dialog is made for each attempt, so loginWithUsername attaches its
                    // cancel listener to a fresh instance.
                    progressDialog = new ProgressDialog(Login.this);
                    loginWithUsername(usernameInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        // Consuming the long click by returning true, together with non-selectable text and the
        // action-mode callback below, keeps the selection toolbar, and with it cut, copy and
        // paste, from appearing on the username field.
        usernameInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }

        });
        usernameInput.setTextIsSelectable(false);
        usernameInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // Returning false here stops the text-selection action mode before it starts, so the
            // other callbacks are never reached.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // The password field gets the same long-click and selection blocking as the username
        // field.
        passwordInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }

        });
        passwordInput.setTextIsSelectable(false);

        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // register
        TextView registerView = (TextView) findViewById(R.id.register);
        registerView.setTextColor(G.getPrimaryColor());
        registerView.setTypeface(G.textTypeface);
        // The register_btn substring of the view's text gets the accent color. The test is > 0, so
        // a match at index 0 stays uncolored; with text "No account? Register" and register_btn
        // "Register", indexOf gives 12 and the span covers 12 to 20.
        SpannableString content = new SpannableString(registerView.getText());
        String myStr = registerView.getText().toString();
        if (registerView.getText().toString().indexOf(getResources().getString(R.string.register_btn))
                > 0) {
            content.setSpan(new ForegroundColorSpan(Color.parseColor("#fa7056")), myStr.indexOf(getResources().getString(R.string.register_btn)),
                    myStr.indexOf(getResources().getString(R.string.register_btn)) +
                            getResources().getString(R.string.register_btn).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        registerView.setText(content);

        registerView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent =
                                                        new Intent(Login.this, Register.class);
                                                // If Register is already in the task, the activities
                                                // above it are closed rather than a second copy
                                                // being stacked; the slide animation replaces the
                                                // default transition.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            }
                                        }

        );

        forgetPasswordView.setTextColor(G.getPrimaryColor());
        SpannableString reContent = new SpannableString(forgetPasswordView.getText());
        String reStr = forgetPasswordView.getText().toString();
        // The pass_request substring follows the same accent-span rule as the register text,
        // including the skip when it sits at index 0.
        if (forgetPasswordView.getText().toString().indexOf(getResources().getString(R.string.pass_request)) > 0) {
            reContent.setSpan(new ForegroundColorSpan(Color.parseColor("#fa7056")), reStr.indexOf(getResources().getString(R.string.pass_request)),
                    reStr.indexOf(getResources().getString(R.string.pass_request)) +
                            getResources().getString(R.string.pass_request).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        forgetPasswordView.setText(reContent);

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(Login.this, ForgetPass.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolvable connection errors to onConnectionFailed. The sign-in options ask
        // for an ID token for the server_client_id string and for the user's email.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id)).requestEmail().build())
                .build();
        findViewById(R.id.google_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        // Reveals the hidden root_tebyan panel in place; no activity is started.
        tebyanSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.root_tebyan).setVisibility(View.VISIBLE);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Opens InpherPage without CLEAR_TOP, so it stacks above this screen and back returns
        // here.
        mashhadSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, InpherPage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        phoneSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneNumberDialog();
            }
        });
        G.applyClickEffect(findViewById(R.id.root_google));

        usernameInput.requestFocus();

        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 100);


    }

    /**
     * Launches the interactive Google sign-in; the outcome comes back through onActivityResult
     * tagged with REQUEST_CODE_SIGN_IN.
     */
    final void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    /**
     * Called by the auto-managed GoogleApiClient; the user sees only a toast, and nothing here
     * disables the Google button.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, getResources().getString(R.string.internet_err),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to the base class through super.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A sign-in that did not succeed, including one the user cancelled, shows not_sucsses. On
     * success, the two values read from the account are passed to loginWithGoogle as gId and
     * token.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            loginWithGoogle(acct.c(), acct.b());
        } else {
            Toast.makeText(this, getResources().getString(R.string.not_sucsses),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void silentSignIn() {
        Auth.GoogleSignInApi.d(googleApiClient).a(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(@NonNull GoogleSignInResult result) {
                handleSignInResult(result);
            }
        });
    }

    /**
     * Builds the first phone-login dialog, a country spinner plus a number field. Confirming
     * closes it and calls fetchUserByPhone with the prefix and number joined. setCancelable(false)
     * means back presses and outside taps do not close it, only its two buttons do.
     */
    public void showPhoneNumberDialog() {
        countryHelper = new CountryHelper(Login.this);
        final Dialog tebyanDialog = new Dialog(Login.this);
        tebyanDialog.getWindow();
        // FEATURE_NO_TITLE must be requested before setContentView, and the transparent window
        // background leaves only the layout's own drawing visible around the root.
        tebyanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tebyanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        tebyanDialog.setCancelable(false);
        if (LocaleUtils.isRtl(Login.this)) {
            tebyanDialog.setContentView(R.layout.edit_mobile_dialog);
        } else {
            tebyanDialog.setContentView(R.layout.edit_mobile_dialog_ltr);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // The dialog root is sized to 80% of the screen width with wrapped height; on a 1080 px
        // wide screen, (int)(1080 * .8) gives 864 px.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (width * .8),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        (tebyanDialog.findViewById(R.id.root)).setLayoutParams(p);

        final TextView textView = (TextView) tebyanDialog.findViewById(R.id.new_ver_yes);
        textView.setTypeface(G.buttonTypeface);
        // The confirm button starts gray but still enabled; the watcher below changes its enabled
        // state only once the text changes.
        textView.setTextColor(Color.GRAY);
        textView.setText(getResources().getString(R.string.get_confirm_code));

        TextView cancelView = (TextView) tebyanDialog.findViewById(R.id.new_ver_no);
        cancelView.setTypeface(G.buttonTypeface);
        G.applyClickEffect(tebyanDialog.findViewById(R.id.new_ver_yes));

        final EditText inputView = (EditText) tebyanDialog.findViewById(R.id.edit);
        inputView.setTypeface(G.titleTypeface);
        Spinner countryView = (Spinner) tebyanDialog.findViewById(R.id.country_code);
        CountryAdapter adapter = new CountryAdapter(Login.this, 0, countryHelper.getCountries(true));
        // The spinner is null-checked at each use; without it, the click handler falls back to the
        // prefix "98".
        if(countryView != null)
            countryView.setAdapter(adapter);

        inputView.setText("");
        // Preselects the entry at index 28 of the list from countryHelper.getCountries(true).
        if(countryView != null)
            countryView.setSelection(28);
        inputView.setInputType(2);
        inputView.setMaxLines(1);

        // The length filter caps the typed number at 10 characters; the country prefix is added
        // separately on confirm.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        inputView.setHint(G.formatText(getResources().getString(R.string.phone)));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the confirm button and switches it from gray to the
                // other text color; clearing the text disables it and grays it again.
                if (s.toString().length() > 0) {
                    textView.setEnabled(true);
                    textView.setTextColor(-16777216);
                } else {
                    textView.setEnabled(false);
                    textView.setTextColor(Color.GRAY);
                }
            }
        });
        // A final copy so the anonymous click listener below can read the spinner.
        final Spinner finalCountryView = countryView;
        tebyanDialog.findViewById(R.id.new_ver_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix is the selected spinner item's string form. With prefix "98" and
                // input "1234567890", fetchUserByPhone receives "981234567890". The dialog is
                // dismissed before the request starts.
                String countryAbb = "98";
                if (finalCountryView != null)
                    countryAbb = String.valueOf(finalCountryView.getSelectedItem());

                tebyanDialog.dismiss();
                Login.this.fetchUserByPhone(countryAbb + inputView.getText().toString());

            }
        });


        tebyanDialog.findViewById(R.id.new_ver_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tebyanDialog.dismiss();
            }
        });

        tebyanDialog.show();
    }
    /**
     * GETs the given URL and expects a JSON object whose "data" object holds an int "id". An id
     * above zero opens showConfirmCodeDialog for the number; zero, a negative id, malformed JSON
     * or a network error all show get_confirm_fail.
     */
    public void requestConfirmCode(String url, final String phoneNumber) {

        final StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = (JSONObject) json.get("data");
                    if (data.getInt("id") > 0) {
                        showConfirmCodeDialog(phoneNumber);
                    } else {
                        Toast.makeText(Login.this,
                                getResources().getString(R.string.get_confirm_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(Login.this,
                            getResources().getString(R.string.get_confirm_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Login.this, getResources().getString(R.string.get_confirm_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // Each request gets a new queue built on HurlStack with the socket factory from
        // G.getSslSocketFactory(); any queue left from an earlier request has b() called on it
        // first.
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(request);
    }

    /**
     * Posts the credentials to the username-login endpoint for the current language code. On an
     * "ok" status it stores the account fields and leaves the screen; an empty array, another
     * status, an unparsable body or a network error each show not_correct.
     */
    public void loginWithUsername(final String username, final String password) {
        String url = "https://api.books.example/public/api/user/login/username/";
        url = url + LocaleUtils.getLanguageCode(Login.this);
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.loading___));
            progressDialog.show();
            // The message view is looked up after show(), because a dialog's content views exist
            // only once showing it has created them; the typeface is then applied to the loading
            // text.
            TextView messageView = (TextView) progressDialog.findViewById(android.R.id.message);
            messageView.setTypeface(G.titleTypeface);

            // Cancelling the dialog, for example with the back key, calls b() on the queue that
            // requestQueue holds at that moment.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                   @Override
                                                   public void onCancel(DialogInterface arg0) {
                                                       if (requestQueue != null)
                                                           requestQueue.b();
                                                   }
                                               }
            );
        }

        final String finalPassword = password;
        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The dialog is dismissed before parsing, so it closes whether or not
                            // the body turns out to be valid JSON.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            JSONArray result = new JSONArray(response);
                            // Only the first element of the array is read; an empty array counts
                            // as a failed login.
                            if (result.length() > 0) {
                                JSONObject json = result.getJSONObject(0);
                                if (json.optString("status").equalsIgnoreCase("ok")) {

                                    Toast.makeText(Login.this, getResources().getString(R.string.login_text),
                                            Toast.LENGTH_SHORT).show();
                                    // Each key is committed synchronously in its own edit, in this
                                    // order: id, topt, account_type, username, credit, auth_type,
                                    // resource, passwd. If auth_type is "org", credit copies
                                    // resource; otherwise it is the literal "no auth". Here passwd
                                    // is the password the user typed.
                                    G.preferences.edit().putString("id", json.optString("id")).commit();
                                    G.preferences.edit().putString("topt", json.optString("topt")).commit();
                                    G.preferences.edit().putString("account_type", json.optString("account_type")).commit();
                                    G.preferences.edit().putString("username", json.optString("username")).commit();
                                    if (json.optString("auth_type").equalsIgnoreCase("org")) {
                                        G.preferences.edit().putString("credit", json.optString("resource")).commit();
                                    } else {
                                        G.preferences.edit().putString("credit", "no auth").commit();
                                    }

                                    G.preferences.edit().putString("auth_type", json.optString("auth_type")).commit();
                                    G.preferences.edit().putString("resource", json.optString("resource")).commit();
                                    G.preferences.edit().putString("passwd", finalPassword).commit();

                                    G.preferences = getSharedPreferences("pajohan", MODE_PRIVATE);

                                    // With no launchKey, the home screen opens on G.selectedTab
                                    // with G.reloadHome set to true; in either case this activity
                                    // then finishes.
                                    if (launchKey.equalsIgnoreCase("")) {
                                        Intent intent = new Intent(
                                                Login.this, FirstPageColected.class);
                                        intent.putExtra("select_tab", G.selectedTab);
                                        G.reloadHome = true;
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                // user_agent and ip go out as fixed literals alongside the typed username and
                // password.
                params.put("user_agent", "jhgjhgjh");
                params.put("ip", "192.168.1.1");
                return params;
            }

        };
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        // 30 s timeout, one retry, backoff multiplier 1.0. On retry Volley adds timeout times
        // multiplier to the timeout, so the second attempt waits 60 s and the error listener can
        // fire about 90 s after sending. The other requests in this class keep Volley's default
        // policy.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        requestQueue.add(jsonRequest);
    }
    /**
     * Checks the full phone number against the server. The response must be a JSON object with a
     * "data" array, and a non-empty array opens showConfirmCodeDialog. An empty array, a missing
     * key, bad JSON or a network error show get_user_info_fail, and no progress dialog is shown
     * meanwhile.
     */
    public void fetchUserByPhone(final String phoneNumber) {

        final StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.books.example/public/api/user/phone/" + LocaleUtils.getLanguageCode(Login.this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.getJSONArray("data");
                    if (data.length() > 0) {
                        showConfirmCodeDialog(phoneNumber);
                    } else {
                        Toast.makeText(Login.this,
                                getResources().getString(R.string.get_user_info_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(Login.this,
                            getResources().getString(R.string.get_user_info_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Login.this, getResources().getString(R.string.get_user_info_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phoneNumber);
                return params;
            }

        };
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(request);
    }
    /**
     * Sends gId as first_name and the token, with last_name fixed to "from google". The response
     * handler reshapes the server's object-with-data-array reply into the one-element array the
     * other login handlers parse.
     */
    public void loginWithGoogle(final String gId,final String token) {

        // onCreate always assigns a dialog, so this normally reuses that instance with the wait
        // message.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.books.example/public/api/google_aoth", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Fallback text for the finally block. It is an object, not an array, so when data
                // is empty or parsing fails, new JSONArray(responseData) throws and the user sees
                // register_failed.
                String responseData = "{'data':'-1'}";
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.getJSONArray("data");
                    if (data.length()>0) {
                        // The first user object gets "snd" set to "google" and is wrapped in
                        // brackets, so a reply like {"data":[{"status":"ok"}]} becomes a
                        // one-element array holding that object plus snd.
                        JSONObject userData = json.getJSONArray("data").getJSONObject(0);
                        userData.put("snd", "google");
                        responseData = "[" + userData.toString() + "]";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after the reshaping whether or not it threw, so the
                    // dialog is closed and the result handled exactly once per response.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    try {
                        JSONArray result = new JSONArray(responseData);
                        if (result.length() > 0) {
                            JSONObject json = result.getJSONObject(0);

                            // status is whatever the server put in the first data object; only
                            // "ok", in any letter case, counts as success.
                            if (json.optString("status").equalsIgnoreCase("ok")) {

                                Toast.makeText(Login.this, getResources().getString(R.string.login_text),
                                        Toast.LENGTH_SHORT).show();
                                G.preferences.edit().putString("id", json.optString("id")).commit();
                                G.preferences.edit().putString("topt", json.optString("topt")).commit();
                                G.preferences.edit().putString("account_type", json.optString("account_type")).commit();
                                G.preferences.edit().putString("username", json.optString("username")).commit();
                                if (json.optString("auth_type").equalsIgnoreCase("org")) {
                                    G.preferences.edit().putString("credit", json.optString("resource")).commit();
                                } else {
                                    G.preferences.edit().putString("credit", "no auth").commit();
                                }

                                G.preferences.edit().putString("auth_type", json.optString("auth_type")).commit();
                                G.preferences.edit().putString("resource", json.optString("resource")).commit();
                                // Unlike the username path, passwd comes from the server reply,
                                // and optString stores an empty string when the field is absent.
                                G.preferences.edit().putString("passwd", json.optString("passwd")).commit();

                                G.preferences = getSharedPreferences("pajohan", MODE_PRIVATE);

                                if (launchKey.equalsIgnoreCase("")) {
                                    Intent intent = new Intent(
                                            Login.this, FirstPageColected.class);
                                    intent.putExtra("select_tab", G.selectedTab);
                                    G.reloadHome = true;
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                Toast.makeText(Login.this, getResources().getString(R.string.register_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Login.this, getResources().getString(R.string.register_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(Login.this, getResources().getString(R.string.register_failed),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors dismiss the dialog and show register_failed, the same
                // message as a rejected login.
                if (progressDialog != null && progressDialog.isShowing())

                    progressDialog.dismiss();
                Toast.makeText(Login.this, getResources().getString(R.string.register_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("first_name", gId);
                params.put("last_name", "from google");
                params.put("token", token);

                return params;
            }

        };
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));

        requestQueue.add(request);
    }
    /**
     * Shows the code-entry dialog for a phone number with a two-minute countdown; confirming sends
     * the typed code and the number to loginWithPhone. The dialog keeps Dialog's default
     * cancelable behavior and stays open while the login request runs.
     */
    public void showConfirmCodeDialog(final String phoneNumber) {
        final Dialog tebyanDialog = new Dialog(Login.this);
        tebyanDialog.getWindow();
        tebyanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tebyanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        tebyanDialog.setContentView(R.layout.dialog_phone_confirm_code);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (width * .8),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        (tebyanDialog.findViewById(R.id.root)).setLayoutParams(p);

        final TextView textView = (TextView) tebyanDialog.findViewById(R.id.new_ver_yes);
        textView.setTypeface(G.buttonTypeface);
        textView.setTextColor(Color.GRAY);
        // Unlike in the phone-number dialog, the confirm button starts disabled, so a code cannot
        // be sent until the watcher below sees text.
        textView.setEnabled(false);

        TextView cancelView = (TextView) tebyanDialog.findViewById(R.id.new_ver_no);
        cancelView.setTypeface(G.buttonTypeface);
        G.applyClickEffect(tebyanDialog.findViewById(R.id.new_ver_yes));

        final EditText inputView = (EditText) tebyanDialog.findViewById(R.id.edit);
        inputView.setTypeface(G.titleTypeface);
        inputView.setText("");
        inputView.setInputType(2);
        inputView.setMaxLines(1);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    textView.setEnabled(true);
                    textView.setTextColor(-16777216);
                } else {
                    textView.setEnabled(false);
                    textView.setTextColor(Color.GRAY);
                }
            }
        });

        final TextView timerView = (TextView) tebyanDialog.findViewById(R.id.timer);
        timerView.setTypeface(G.textTypeface);
        // the code is valid for two minutes; the dialog closes when the time is up
        CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Renders minutes and leftover seconds without zero padding: 119000 ms shows 1:59
                // and 65000 ms shows 1:5.
                timerView.setText(String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));

            }

            @Override
            public void onFinish() {
                tebyanDialog.dismiss();
            }
        };
        // Nothing in this class cancels the timer; when its 120 s run out, onFinish dismisses the
        // dialog.
        countDownTimer.start();

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the server checks the code sent to this phone
                loginWithPhone(phoneNumber, inputView.getText().toString());
            }
        });
        tebyanDialog.findViewById(R.id.new_ver_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tebyanDialog.dismiss();
            }
        });

        tebyanDialog.show();
    }
    /**
     * Posts the phone number and confirm code to the phone-login endpoint for the current
     * language. The reply is handled like loginWithUsername's: an array whose first object must
     * have status "ok", with not_correct on every failure.
     */
    public void loginWithPhone(final String phone,final String code) {
        String url = "https://api.books.example/public/api/user/login/phone/" + LocaleUtils.getLanguageCode(this);
        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            JSONArray result = new JSONArray(response);
                            if (result.length() > 0) {
                                JSONObject json = result.getJSONObject(0);
                                if (json.optString("status").equalsIgnoreCase("ok")) {

                                    Toast.makeText(Login.this, getResources().getString(R.string.login_text),
                                            Toast.LENGTH_SHORT).show();
                                    G.preferences.edit().putString("id", json.optString("id")).commit();
                                    G.preferences.edit().putString("topt", json.optString("topt")).commit();
                                    G.preferences.edit().putString("account_type", json.optString("account_type")).commit();
                                    G.preferences.edit().putString("username", json.optString("username")).commit();
                                    if (json.optString("auth_type").equalsIgnoreCase("org")) {
                                        G.preferences.edit().putString("credit", json.optString("resource")).commit();
                                    } else {
                                        G.preferences.edit().putString("credit", "no auth").commit();
                                    }

                                    G.preferences.edit().putString("auth_type", json.optString("auth_type")).commit();
                                    G.preferences.edit().putString("resource", json.optString("resource")).commit();
                                    // passwd is taken from the server reply, as in the Google
                                    // path.
                                    G.preferences.edit().putString("passwd", json.optString("passwd")).commit();

                                    G.preferences = getSharedPreferences("pajohan", MODE_PRIVATE);

                                    if (launchKey.equalsIgnoreCase("")) {
                                        Intent intent = new Intent(
                                                Login.this, FirstPageColected.class);
                                        intent.putExtra("select_tab", G.selectedTab);
                                        G.reloadHome = true;
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(Login.this, getResources().getString(R.string.not_correct),
                                Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("code", code);
                return params;
            }

        };
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(jsonRequest);
    }
    /**
     * Requires a drawer_layout view in the current layout. When the start drawer is open, the back
     * press only closes it.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // G.loginClosed is set to true whatever launchKey holds, and the home screen opens
            // only when launchKey is empty.
            G.loginClosed = true;
            if (launchKey.equalsIgnoreCase("")) {
                Intent intent = new Intent(
                        Login.this, FirstPageColected.class);
                intent.putExtra("select_tab", G.selectedTab);
                G.reloadHome = true;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            }
            finish();
        }
    }
}
