/*
 * Contact screen that shows a contact address, phone and email and lets the user submit feedback.
 * On view creation it builds a ContactUsPresenter over a ContactUsModel, asks it for the contact
 * content, and seeds a FeedBack object from the fragment arguments and the device model. Pressing
 * send validates the form in sendFeedBack, fills in the rest of the FeedBack and hands it to the
 * presenter. contactReceive and feedBack(boolean) are the ContactUsIFace callbacks that display
 * results. Every snackbar goes through the host cast to ParentActivity, so the host must be one.
 */
package com.elviro.Kawsar.view_presenter.about.frag.contactUs;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.iFace.ContactUsIFace;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.ContactItem;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.ContactUsModel;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.FeedBack;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.presenter.ContactUsPresenter;
import com.elviro.Kawsar.view_presenter.home.adapter.SpinnerItemAdapter;

import java.util.Objects;

public class ContactUsFragment extends Fragment implements ContactUsIFace {

    private EditTextEx message;
    private Spinner connectionTypeSpinner, problemTypeSpinner;
    private FeedBack feedBack;
    ContactUsPresenter contactUsPresenter;
    TextViewEx address, phone, mail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_us_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws at once if the fragment is detached, rather than passing null into
        // the model.
        contactUsPresenter = new ContactUsPresenter(this, new ContactUsModel(Objects.requireNonNull(getActivity())));
        view.findViewById(R.id.btn_send).setOnClickListener(v -> {
            sendFeedBack();
        });

        view.findViewById(R.id.back).setOnClickListener(v -> {
            getActivity().finish();
        });

        address = view.findViewById(R.id.location_text);
        phone = view.findViewById(R.id.phone_text);
        mail = view.findViewById(R.id.email_text);

        // init must run after the presenter exists, because it calls getContent on it, and after
        // the three contact views are found, since contactReceive writes to them.
        init(view);
    }

    private void init(View view) {
        message = view.findViewById(R.id.edt_message);

        contactUsPresenter.getContent();

        // A single FeedBack is kept for the fragment's life and reused across send attempts, so
        // fields set by an earlier attempt, including the "-" placeholders, carry over.
        feedBack = new FeedBack();
        Bundle bundle = getArguments();

        // A missing key gives null from getString, which sendFeedBack later replaces with "-".
        feedBack.setAuthor(bundle.getString("name"));
        feedBack.setEmail(bundle.getString("email"));
        feedBack.setPhone(bundle.getString("phone"));
        feedBack.setDeviceName(Build.MODEL);
        feedBack.setOsType("android");


        connectionTypeSpinner = view.findViewById(R.id.sp_connection_type);
        problemTypeSpinner = view.findViewById(R.id.sp_problem_type);
        // Both spinners start at position 0, which sendFeedBack refuses, so the first entry of
        // each array acts as a prompt the user must move off.
        initSpinner(connectionTypeSpinner, getResources().getStringArray(R.array.connection_type), 0);
        initSpinner(problemTypeSpinner, getResources().getStringArray(R.array.connection_problems), 0);
    }

    private void initSpinner(Spinner spinner, String[] array, int index) {
        SpinnerItemAdapter langAdapter = new SpinnerItemAdapter
                (getContext(), R.layout.item_spinner, array, true);
        spinner.setAdapter(langAdapter);
        spinner.setSelection(index);
    }

    @Override
    public void feedBack(boolean result) {
        // true shows the sent message and false the not-sent one; nothing else on screen changes.
        if (result) {
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.feedback_sent));
        } else
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.feedback_not_sent));
    }

    @Override
    public void contactReceive(ContactItem result) {
        // A null result leaves the three views as laid out and attaches no click listeners, so
        // taps on phone and email do nothing.
        if (result != null) {
            address.setText(UiUtils.NumberToEn(result.getAddress().trim()));
            // The phone number also loses its inner spaces, so " 021 555 " becomes "021555" before
            // NumberToEn, which keeps the tel: URI built from it free of spaces.
            phone.setText(UiUtils.NumberToEn(result.getNumber().trim().replaceAll(" ", "")));
            mail.setText(UiUtils.NumberToEn(result.getEmail().trim()));

            mail.setOnClickListener(view -> {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The recipient is read back from the displayed text at tap time, so it is the
                // trimmed address set above.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UiUtils.NumberToEn(mail.getText().toString())});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send Email"));
            });

            phone.setOnClickListener(view -> {
                try {
                    // ACTION_CALL dials directly and needs the CALL_PHONE permission; any
                    // exception, such as a missing permission or no app to handle it, is swallowed
                    // and the tap has no effect.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + UiUtils.NumberToEn(phone.getText().toString())));
                    startActivity(intent);
                } catch (Exception e) {
                }
            });

        }
    }

    private void sendFeedBack() {

        // Checks run in a fixed order and stop at the first failure, showing a single warning:
        // network, message length, connection type, then problem type.
        if (!UiUtils.isNetworkConnected(getContext())) {
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.network_not_connected));
            return;
        }
        // At least three characters are required: "ab" is rejected and "abc" passes, with
        // whitespace counted.
        if (message.getText().toString().length() < 3) {
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.input_minimum_warning));
            return;
        }
        if (connectionTypeSpinner.getSelectedItemPosition() == 0) {
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.input_connction_type_warning));
            return;
        }
        if (problemTypeSpinner.getSelectedItemPosition() == 0) {
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.input_problem_type_warning));
            return;
        }

        // Missing, empty or "null"-containing values become "-"; an author of "null" or "" is
        // stored as "-", and since contains matches anywhere, a name with null inside it is
        // replaced too.
        if (feedBack.getAuthor() == null || feedBack.getAuthor().contains("null") || feedBack.getAuthor().length() == 0) {
            feedBack.setAuthor("-");
        }
        if (feedBack.getEmail() == null || feedBack.getEmail().contains("null") || feedBack.getEmail().length() == 0) {
            feedBack.setEmail("-");
        }
        if (feedBack.getPhone() == null || feedBack.getPhone().contains("null") || feedBack.getPhone().length() == 0) {
            feedBack.setPhone("-");
        }

        if (feedBack.getAuthor() == null && feedBack.getEmail() == null && feedBack.getPhone() == null) {
            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.account_information_not_received));
            return;
        }

        if (feedBack.getAuthor() == null
                || feedBack.getAuthor().contains("null")
                || feedBack.getAuthor().length() == 0
                || feedBack.getEmail() == null
                || feedBack.getEmail().contains("null")
                || feedBack.getEmail().length() == 0
                || feedBack.getPhone() == null
                || feedBack.getPhone().contains("null")
                || feedBack.getPhone().length() == 0) {

            ((ParentActivity) getActivity()).showSnackBar(getString(R.string.account_information_incomplete));
            return;
        }
        // The message is sent untrimmed, and the connection type is the spinner's displayed text
        // rather than its position.
        feedBack.setMessage(message.getText().toString());
        feedBack.setConncetionType(connectionTypeSpinner.getSelectedItem().toString());
        // Position 1 maps to the first fixed string and any higher position to the second, since
        // position 0 was already rejected above.
        feedBack.setProblemType(problemTypeSpinner.getSelectedItemPosition() == 1 ? "ورود" : "اتصال");

        // Only reached when every check above has passed.
        contactUsPresenter.sendFeedBack(feedBack);
    }
}
