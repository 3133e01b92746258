/*
 * Shows the confirmation-code page of the login flow. The code field gates the confirm button, and
 * a two-minute countdown turns into a resend link. Confirming, resending and changing the number
 * are passed to the LoginFragment given to setParents, and each of these calls is skipped while
 * that fragment is null. autoFill takes an SMS text, pulls the code out, fills the field and
 * submits at once.
 */
package com.elviro.Kawsar.view_presenter.login.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.login.LoginFragment;

public class ConfirmPhoneFrame extends FrameLayout {
    Context context;
    LoginFragment loginFragment;
    Activity parentActivity;

    TextViewEx timer;
    EditTextEx confirmCode;
    CircularProgressButton confirm;
    TextViewEx changeNumber;
    CountDownTimer countDownTimer;

    /**
     * Only the three-argument constructor calls initView; after the other two, the child views
     * stay null until initView is called.
     */
    public ConfirmPhoneFrame(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ConfirmPhoneFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ConfirmPhoneFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setParents(LoginFragment fragment, Activity pActivity) {
        this.loginFragment = fragment;
        this.parentActivity = pActivity;
    }

    public void initView() {
        // The one frame is shown again after "edit number"; its old page goes first.
        removeAllViews();
        inflate(context, R.layout.custom_view_confirm_phone, this);
        confirmCode = findViewById(R.id.confirm_code);
        confirm = findViewById(R.id.confirm);
        changeNumber = findViewById(R.id.change_phone);
        timer = findViewById(R.id.timer);


        // The button starts disabled and is switched on only by the watcher below or by autoFill.
        confirm.setEnabled(false);
        confirm.setTypeface(UiUtils.getTypeface(context));


        confirmCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Enables confirm once the trimmed code has at least four characters, e.g. " 123 "
                // stays disabled and "1234" enables it.
                if (confirmCode.getText().toString().trim().length() >= 4) {
                    confirm.setTextColor(Color.WHITE);
                    confirm.setEnabled(true);
                } else {
                    confirm.setTextColor(Color.parseColor("#888888"));
                    confirm.setEnabled(false);
                }

            }
        });

        // Cancels a timer left from an earlier initView so two countdowns never write to the same
        // label.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // 120000 ms with a tick every 1000 ms gives a two-minute countdown.
        countDownTimer = new CountDownTimer(120000, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Example: 95000 ms left gives 95 seconds, shown as "01:35".
                long seconds = millisUntilFinished / 1000;
                @SuppressLint("DefaultLocale") String timeLeft = String.format("%02d:%02d", seconds / 60, seconds % 60);

                timer.setText(UiUtils.convertNumbers(context, getResources().getString(R.string.login_confirm_timer_text) + "    " + timeLeft));
            }

            // When time runs out the label becomes a clickable link that asks the fragment to send
            // the code again.
            public void onFinish() {
                if (timer != null) {
                    timer.setText(getResources().getString(R.string.login_confirm_change_number));
                    timer.setOnClickListener(view -> {
                        if (loginFragment != null)
                            loginFragment.reSendPhoneConfirm();
                    });
                }
            }

        }.start();

        // Starts the button's progress animation and sends the typed code; the button itself is
        // passed along with the code.
        confirm.setOnClickListener(v -> {
            confirm.startAnimation();
            if (loginFragment != null)
                loginFragment.sendPhoneConfirm(confirm, confirmCode.getText().toString());

            UiUtils.hideKeyboard(parentActivity);
        });

        changeNumber.setOnClickListener(v -> {

            // Asks the fragment for page 0, passing whether the UI language is right-to-left.
            if (loginFragment != null)
                loginFragment.loadPage(0, UiUtils.isRTLLang(context));
        });
    }

    public void autoFill(String currentString) {
        // The code is the third word on the second line of the SMS
        String[] separated = currentString.split("\n");
        String smsBody = separated[1].split(" ")[2];
        if (confirmCode != null) {
            confirmCode.setText(smsBody);

        }
        // Forces the button on even for codes shorter than four characters, which the watcher
        // would leave disabled.
        if (confirm != null) {
            confirm.setTextColor(Color.WHITE);
            confirm.setEnabled(true);
            confirm.startAnimation();
        }
        // Submits without waiting for a tap, so initView must have run first.
        if (loginFragment != null)
            loginFragment.sendPhoneConfirm(confirm, confirmCode.getText().toString());
    }
}
