/*
 * Runs a login screen whose single center frame switches between a phone entry page, a code
 * confirmation page and a loading page, using a sliding or flipping animation. Requesting a code
 * sends the country code plus the number to the web service, and a true reply moves to the
 * confirmation page. Confirming the code, or signing in with a Google ID token, stores any
 * returned access token and user account. It then shows the loading page for a login or opens the
 * profile screen for a registration. The number and country code stay in fields so that confirm
 * and resend can reuse them. Two broadcast receivers, registered in onStart, fill in the code from
 * a retrieved SMS and end the login when a sync broadcast arrives after a token has been stored.
 */
package com.elviro.Kawsar.view_presenter.login;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.Login;
import com.elviro.Kawsar.model.web_service.Task;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.model.web_service.WebServiceResultBack;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.more.MoreFragment;
import com.elviro.Kawsar.view_presenter.home.frag.profile.ProfileActivity;
import com.elviro.Kawsar.view_presenter.login.views.ConfirmPhoneFrame;
import com.elviro.Kawsar.view_presenter.login.views.LoadingLib;
import com.elviro.Kawsar.view_presenter.login.views.PhoneFrame;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements LoginIFace
        , GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Holds the page being shown; each transition empties it before adding the next page.
     */
    FrameLayout centerFrame;
    /**
     * Rebuilt with each view and reused by every move to the confirmation page, so the SMS
     * receiver fills in the same instance that showConfirmPhoneFrame displays.
     */
    ConfirmPhoneFrame confirmPhoneFrame;
    /**
     * The page last chosen for display. It is kept when the view is rebuilt, so onCreateView
     * attaches it again instead of starting over on the phone page. Each show method checks its
     * type to decide whether a transition runs.
     */
    View currentView;
    /**
     * The number and its country code as last passed to getPhoneConfirm; they are joined code
     * first for both the code request and the confirmation call.
     */
    String number = "";
    String numberCode = "";
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result.
     */
    public final static int RC_SIGN_IN = 7;

    /**
     * Registered on the host for the "SYNC_FINISHED" action in onStart and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver syncFinishedReceiver =
            new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // A sync broadcast only counts as a login once a non-empty token is stored.
                    // Inside LoginActivity the activity closes; in any other host the More page
                    // replaces this one, once: a replaced one is no longer added.
                    if(isAdded() && PrefManager.getInstance( parentActivity ).getToken().length() > 0){
                        // Posted before leaving, so event bus subscribers see the login before
                        // this screen closes or is replaced.
                        EventBus.getDefault().post(new Login());
                        if(getActivity() instanceof LoginActivity)
                            getActivity().finish();
                        else addMoreFragment();
                    }
                }
            };


    /**
     * Handles the SMS Retriever broadcast. The status is read from the intent extras, and
     * requireNonNull throws if the status extra is missing.
     */
    private final BroadcastReceiver SMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(data.getAction())) {
                Bundle extras = data.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                switch (Objects.requireNonNull(status).getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Passes the whole message body; picking the code out of it is left to
                        // autoFill.
                        confirmPhoneFrame.autoFill(message);
                        break;
                    // Each of the listed status codes sends the user back to the phone page, with
                    // the slide direction set by the layout language; any other code leaves the
                    // page as it is.
                    case 5:
                    case 20:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        loadPage(0, UiUtils.isRTLLang(context));
                        break;
                }
            }
        }
    };

    boolean doubleBackToExitPressedOnce = false;
    Activity parentActivity;

    /**
     * parentActivity drives every frame, receiver and web call; a fragment made through the
     * no-argument constructor takes its host activity when its view is created.
     */
    public LoginFragment(int contentLayoutId, Activity parentActivity) {
        super(contentLayoutId);
        this.parentActivity = parentActivity;
    }

    public LoginFragment() {
    }

    public LoginFragment(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that the system made again through the no-argument constructor takes its host.
        if (parentActivity == null)
            parentActivity = requireActivity();
        // Both showConfirmPhoneFrame and SMSReceiver use this instance.
        confirmPhoneFrame = new ConfirmPhoneFrame(parentActivity);
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        centerFrame = rootView.findViewById(R.id.login_center_frame);
        // On the first view the phone page is the start. On later views the kept page is first
        // detached from its old parent, because a view can have only one parent and addView would
        // throw otherwise.
        if (currentView == null) {
            PhoneFrame phoneFrame = new PhoneFrame(parentActivity);
            phoneFrame.initView();
            phoneFrame.setParents(this, parentActivity);
            currentView = phoneFrame;
        } else if (currentView.getParent() != null)
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        centerFrame.addView(currentView);
        return rootView;
    }

    /**
     * Builds a new phone page filled in with the last number. true slides right to left and false
     * slides left to right. The swap and its animation run only when the current page is of
     * another type.
     */
    public void showPhoneFrame( boolean animation)
    {
        PhoneFrame phoneFrame = new PhoneFrame(parentActivity);
        phoneFrame.initView(number);
        phoneFrame.setParents(this, parentActivity);
        if(!(currentView instanceof PhoneFrame)) {
            if (animation)
                animateRightToLeft(phoneFrame);
            else animateLeftToRight(phoneFrame);
        }
        currentView = phoneFrame;
    }

    /**
     * Sets up the shared confirmation page again instead of building a new one, so SMSReceiver's
     * reference stays on the page shown.
     */
    public void showConfirmPhoneFrame( boolean animation)
    {
        confirmPhoneFrame.initView();
        confirmPhoneFrame.setParents(this, parentActivity);
        if(!(currentView instanceof ConfirmPhoneFrame)) {
            if (animation)
                animateRightToLeft(confirmPhoneFrame);
            else animateLeftToRight(confirmPhoneFrame);
        }
        currentView = confirmPhoneFrame;
    }

    /**
     * Builds a new loading page each call and follows the same direction rule as the other show
     * methods.
     */
    public void showLoadingFrame( boolean animation)
    {
        LoadingLib loadingLib = new LoadingLib(parentActivity);
        loadingLib.initView();
        loadingLib.setParents(this, parentActivity);
        if(!(currentView instanceof LoadingLib)) {
            if (animation)
                animateRightToLeft(loadingLib);
            else animateLeftToRight(loadingLib);
        }
        currentView = loadingLib;
    }

    /**
     * Slides the whole center frame out by one parent width to the right over 250 ms. Only when
     * that ends is the new page swapped in and the frame slid in from one width on the left, so
     * the old page stays visible while it leaves.
     */
    private void animateLeftToRight(View view){
        Animation outFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outFromRight.setDuration(250);
        outFromRight.setInterpolator(new AccelerateInterpolator());

        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());

        outFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centerFrame.removeAllViews();
                centerFrame.addView(view);
                centerFrame.startAnimation(inFromLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        centerFrame.startAnimation(outFromRight);
    }

    /**
     * Mirror of animateLeftToRight: the frame leaves toward -1 parent width (left) and the new
     * page enters from +1 (right), each over 250 ms with acceleration.
     */
    private void animateRightToLeft(View view){
        Animation outFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outFromRight.setDuration(250);
        outFromRight.setInterpolator(new AccelerateInterpolator());

        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new AccelerateInterpolator());

        outFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                centerFrame.removeAllViews();
                centerFrame.addView(view);
                centerFrame.startAnimation(inFromLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        centerFrame.startAnimation(outFromRight);
    }

    /**
     * Uses the same swap-on-end pattern with property animators loaded from the flip resources.
     * Both animators target the frame. When reSendPhoneConfirm passes the current page, the same
     * view is added back, so only the flip is visible.
     */
    private void animateFlip( View view ){
        Animator outFromRight = AnimatorInflater.loadAnimator(parentActivity, R.anim.flip);
        Animator inFromLeft = AnimatorInflater.loadAnimator(parentActivity, R.anim.flip_reverse);
        outFromRight.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                centerFrame.removeAllViews();
                centerFrame.addView(view);
                inFromLeft.setTarget(centerFrame);
                inFromLeft.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        outFromRight.setTarget(centerFrame);
        outFromRight.start();
    }

    /**
     * Pages are numbered 0 for phone entry, 1 for confirmation and 2 for loading; any other number
     * does nothing. Forward steps pass !isRTLLang. In a left-to-right language that is true, so
     * the new page enters from the right; returning to the phone after an SMS error passes
     * isRTLLang, which slides the other way.
     */
    @Override
    public void loadPage( int pageNumber, boolean animation )
    {
        switch (pageNumber){
            case 0:
                showPhoneFrame(animation);
                break;
            case 1:
                showConfirmPhoneFrame(animation);
                break;
            case 2:
                showLoadingFrame(animation);
                break;
        }
    }

    @Override
    public void getPhoneConfirm( CircularProgressButton button, String code , String number )
    {
        // Stored before the request, because the background work, sendPhoneConfirm and
        // reSendPhoneConfirm all read these fields.
        this.number = number;
        this.numberCode = code;
        Task task = new Task(parentActivity, new WebServiceResultBack() {
            @Override
            public void onResponse(Object object) {
                // Only a Boolean true moves on to the confirmation page; any other result just
                // stops the button's loading animation.
                if(object instanceof Boolean)
                {
                    if((Boolean)object)
                        loadPage(1, !UiUtils.isRTLLang(parentActivity));
                }
                // The button is null when the call comes from reSendPhoneConfirm.
                if(button != null)
                    button.revertAnimation();
            }

            @Override
            public void onError(Exception e) {
                if(button != null)
                    button.revertAnimation();
                ((ParentActivity)parentActivity).showSnackBar(e.getMessage());
            }
        }) {
            @Override
            public Object backgroundWork() {
                // The country code comes first with no separator; for example, code "44" and
                // number "123" send "44123".
                return WebService.getInstance( parentActivity ).getPhoneCode(numberCode + LoginFragment.this.number);
            }
        };
        task.execute();
    }

    /**
     * The result is mapped as follows: true shows the loading page, false opens the profile
     * screen, a String is shown as a snack bar message, and anything else shows an empty snack
     * bar.
     */
    @Override
    public void sendPhoneConfirm( CircularProgressButton button, String confirmCode )
    {
        Task task = new Task(parentActivity,false, new WebServiceResultBack() {
            @Override
            public void onResponse(Object object) {
                if(button != null)
                    button.revertAnimation();
                if(object instanceof Boolean) {
                    if((Boolean)object)
                        loadPage(2, !UiUtils.isRTLLang(parentActivity));
                    else {
                        startActivity(new Intent(parentActivity, ProfileActivity.class));
                    }
                    }
                else if(object instanceof String) {
                    ((ParentActivity) parentActivity).showSnackBar(((String) object));
                }
                else ((ParentActivity)parentActivity).showSnackBar("");
            }

            @Override
            public void onError(Exception e) {
                if(button != null)
                    button.revertAnimation();
                ((ParentActivity)parentActivity).showSnackBar("error");
            }
        }) {
            @Override
            public Object backgroundWork() {
                // When the service returns a JSONArray, only its first element is read, because
                // the loop body returns on its first pass. Any other result type is passed on
                // unchanged.
                Object object = WebService.getInstance( parentActivity ).confirmPhone(numberCode + LoginFragment.this.number, confirmCode);
                while (object instanceof JSONArray) {
                    try{
                    JSONObject jsonObject = ((JSONArray) object).getJSONObject(0);
                    if(jsonObject.has("access_token")){
                        // The token is written to PrefManager, which the sync receiver checks for
                        // a non-empty value, and also to G.Token.
                        PrefManager.getInstance(parentActivity).setToken(jsonObject.getString("access_token"));
                        G.Token = jsonObject.getString("access_token");
                    }
                    if(jsonObject.has("user"))
                    {
                        JSONObject user = jsonObject.getJSONObject("user");
                        PrefManager.getInstance(parentActivity).setUserAccount(user.toString());
                    }
                    // login stays false when login_status is missing or equals "register" in any
                    // letter case; any other value, such as "login", gives true.
                    boolean login = false;
                    if(jsonObject.has("login_status"))
                    {
                        if(jsonObject.getString("login_status").equalsIgnoreCase("register"))
                            login = false;
                        else login = true;
                    }
                    return login;
                }
                catch (JSONException e)
                {
                    // An empty or malformed array becomes an Exception object returned as the
                    // result rather than thrown, so it reaches onResponse's last branch.
                    e.printStackTrace();
                    return new Exception("data is invalid.");
                }
                }
                return object;
            }
        };
        task.execute();
    }

    @Override
    public void reSendPhoneConfirm() {
        // Asks for a new code for the stored number with no button to reset.
        getPhoneConfirm(null, numberCode, number);
        // The current page stays the same view; only the flip animation plays over it.
        animateFlip(currentView);
    }

    @Override
    public void onStart() {
        // Both receivers are registered on the host activity on every start.
        super.onStart();
        ((ParentActivity)parentActivity).registerReceiver(syncFinishedReceiver, new IntentFilter("SYNC_FINISHED"));
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        parentActivity.registerReceiver(SMSReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ParentActivity)parentActivity).unregisterReceiver(syncFinishedReceiver);
    }

    /**
     * A successful sign-in passes the account's ID token to GoogleOAuth; a failure only shows a
     * toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            GoogleOAuth(acct.getIdToken());
        } else {
            Toast.makeText(parentActivity, getResources().getString(R.string.unsuccess), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(parentActivity, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the RC_SIGN_IN request is handled; its result is read from the returned intent.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Sends a Google ID token to the server. Parsing and result handling match sendPhoneConfirm,
     * except that an error without a message shows nothing.
     */
    public void GoogleOAuth(String token)
    {
        Task task = new Task(parentActivity,true, new WebServiceResultBack() {
            @Override
            public void onResponse(Object object) {
                if(object instanceof Boolean) {
                    if((Boolean) object)
                        loadPage(2, !UiUtils.isRTLLang(parentActivity));
                    else {
                        startActivity(new Intent(parentActivity, ProfileActivity.class));
                    }
                }
                else if(object instanceof String) {
                    ((ParentActivity) parentActivity).showSnackBar(((String) object));
                }
                else ((ParentActivity)parentActivity).showSnackBar("");
            }

            @Override
            public void onError(Exception e) {
                if(e != null && e.getMessage() != null)
                    ((ParentActivity)parentActivity).showSnackBar(e.getMessage());
            }
        }) {
            @Override
            public Object backgroundWork() {
                Object object = WebService.getInstance( parentActivity ).googleSignin(token);
                // Reads only the first element, the same way sendPhoneConfirm does.
                while (object instanceof JSONArray) {
                    try{
                        JSONObject jsonObject = ((JSONArray) object).getJSONObject(0);
                        if(jsonObject.has("access_token")){
                            PrefManager.getInstance(parentActivity).setToken(jsonObject.getString("access_token"));
                            G.Token = jsonObject.getString("access_token");
                        }
                        if(jsonObject.has("user"))
                        {
                            JSONObject user = jsonObject.getJSONObject("user");
                            PrefManager.getInstance(parentActivity).setUserAccount(user.toString());
                        }
                        boolean login = false;
                        if(jsonObject.has("login_status"))
                        {
                            if(jsonObject.getString("login_status").equalsIgnoreCase("register"))
                                login = false;
                            else login = true;
                        }
                        return login;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return new Exception("data is invalid.");
                    }
                }
                return object;
            }
        };
        task.execute();
    }

    /**
     * Replaces whatever is in fragment_replacement_layout with a new More page and records the
     * change on the back stack under "more". commitAllowingStateLoss lets the commit go through
     * even after the host has saved its state, which a late broadcast could otherwise hit.
     */
    private void addMoreFragment()
    {
        MoreFragment moreFragment = new MoreFragment(getActivity());
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_replacement_layout, moreFragment);
        transaction.addToBackStack("more");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts the SMS Retriever, which for a limited time delivers a matching SMS as the
     * SMS_RETRIEVED_ACTION broadcast handled by SMSReceiver. Its success and failure outcomes are
     * ignored, and any exception while starting is only printed.
     */
    public void startSMSListener() {
        try {
            SmsRetrieverClient mClient = SmsRetriever.getClient(parentActivity);
            com.google.android.gms.tasks.Task<Void> mTask = mClient.startSmsRetriever();
            mTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            mTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
