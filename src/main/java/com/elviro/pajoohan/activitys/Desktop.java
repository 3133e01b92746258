/*
 * Runs the account-profile screen. onCreate picks the calendar and layout from the saved language,
 * fills the header from shared preferences, wires the edit icons, and sizes the avatar and top bar
 * from the screen width. Each edit icon opens an untitled dialog with a transparent background
 * whose confirm button hands off to a listener object that receives this activity. Server calls go
 * through the Volley queue held in requestQueue, which some calls replace and others reuse. A new
 * avatar goes from the gallery through the system crop screen back into onActivityResult, then to
 * saveProfileBitmap and syncProfile, while the date field round-trips through Jalali or Gregorian
 * pickers with dateCalendarType recording which one wrote the text.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.CircularImageView;
import HelperClass.CountryHelper;
import HelperClass.FontEditView;
import HelperClass.FontTextView;
import HelperClass.LocalDatabase;
import HelperClass.SpinnerItem;

import adapters.CountryAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import syteTra.date.gregorian.GregorianDatePickerDialog;
import syteTra.date.gregorian.GregorianDateSetListener;
import syteTra.date.jalali.JalaliCalendar;
import syteTra.date.jalali.JalaliDatePickerDialog;
import syteTra.date.jalali.JalaliDateSetListener;
import syteTra.util.DateConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements both picker listener interfaces, so showDatePicker can pass this activity as the
 * callback to either dialog and the chosen date always comes back to onJalaliDateSet or
 * onGregorianDateSet.
 */
public class Desktop extends BaseActivity implements JalaliDateSetListener, GregorianDateSetListener {

    /**
     * Request codes that onActivityResult compares against; the crop step started from the gallery
     * result uses the literal 2 instead, so 2 must stay distinct from these two values.
     */
    public static final int PICK_IMAGE_REQUEST = 1001;
    public static final int CAPTURE_IMAGE_REQUEST = 1002;
    ArrayList<SpinnerItem> countryList;
    ArrayList<SpinnerItem> cityList;
    LocalDatabase prefHelper;
    ArrayList<SpinnerItem> tempList1;
    ArrayList<SpinnerItem> tempList2;
    ArrayList<SpinnerItem> tempList3;
    ArrayList<SpinnerItem> tempList4;
    LinearLayout takmiliLayout;
    LinearLayout cityLayout;
    LinearLayout sazmanLayout;
    LinearLayout sazmanCodeLayout;
    LinearLayout countryLayout;
    FontEditView codeEdit;
    FontEditView reshtehEdit;
    FontEditView sazmanCodeEdit;
    Spinner sazmanSpinner;
    Spinner citySpinner;
    Spinner countrySpinner;
    Spinner genderSpinner;
    Spinner tahsilatSpinner;
    Spinner jobSpinner;
    /**
     * Shared by every server call here: changePhone, requestPhoneCode and syncProfile call b() on
     * the old queue and build a new one, while updateUsername and refreshProfile create one only
     * when it is still null.
     */
    RequestQueue requestQueue;
    LocalDatabase database;
    FontTextView usernameText;
    FontTextView nikknameText;
    FontTextView emailText;
    FontTextView topView;
    FontTextView nameText;
    FontTextView mobileText;
    FontTextView loadMoreText;
    FontTextView dateText;
    Button okButton;
    CircularImageView avatarImage;
    ImageView editNiknameIcon;
    ImageView editPhoneIcon;
    ImageView editPassIcon;
    ImageView incDepositIcon;
    CountryHelper countryHelper;
    int pickedYear;
    int pickedMonth;
    // 1 = Jalali calendar, 0 = Gregorian calendar
    int calendarType = 1;
    // Calendar of the picker that last wrote dateText: 1 = Jalali, 0 = Gregorian, -1 = none yet
    private int dateCalendarType = -1;
    /**
     * Read when the crop result (request code 2) arrives: true decodes the profile file from
     * external storage, false takes the bitmap from the result extras; the gallery branch sets it
     * to false before starting the crop.
     */
    public boolean fromCamera = false;
    /**
     * Latest avatar as Base64 PNG text; it stays empty until saveProfileBitmap runs.
     */
    String profileImageBase64 = "";


    /**
     * Encodes the bitmap into profileImageBase64 before touching the disk, so the encoded image is
     * kept even when getProfileImageFile returns null or the write throws; both I/O exceptions are
     * caught and ignored.
     */
    private void saveProfileBitmap(Bitmap bitmap) {
        File file = getProfileImageFile();
        profileImageBase64 = encodeBitmapToBase64(bitmap);
        if (file != null) {
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                // PNG ignores the quality argument, so 90 here and 100 in encodeBitmapToBase64
                // produce the same lossless data.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds the profile image path under the app's folder in external storage, creating the
     * folder on first use; returns null when the folder is absent and mkdirs fails, so callers
     * must check for null. onActivityResult decodes from the same path spelled out literally.
     */
    final File getProfileImageFile() {
        File picsDir = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/" + getApplicationContext().getPackageName() + "/Files");
        if (picsDir.exists() || picsDir.mkdirs())
            return new File(picsDir.getPath() + File.separator + "profile.jpg");
        else
            return null;

    }


    /**
     * Turns one part of a year/month/day date into the Gregorian value a GregorianCalendar
     * constructor expects; calF uses the values of Calendar.YEAR (1), Calendar.MONTH (2) and
     * Calendar.DAY_OF_MONTH (5). With LANG "en" or "ar" the parts pass through, for example (2021,
     * 3, 9, 2) gives 2. With "fa" they go through DateConverter. Any other LANG or field code
     * falls to the last return and gives year unchanged.
     */
    public int convertDateField(int year, int month, int day, int calF) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String lang = prefs.getString("LANG", "fa");
        switch (lang) {
            case "en":
            case "ar":
                switch (calF) {
                    case 1:
                        return year;
                    case 2:
                        // Month comes back zero-based to fit the GregorianCalendar constructor.
                        return month - 1;
                    case 5:
                        return day;
                }
                break;
            case "fa":
                switch (calF) {
                    case 1:
                        // Under "fa" the text is taken as a Jalali date, so each part is converted
                        // to its Gregorian counterpart from all three inputs.
                        return DateConverter.toGregorianYear(year, month, day);
                    case 2:
                        return DateConverter.toGregorianMonth(year, month, day) - 1;
                    case 5:
                        return DateConverter.toGregorianDay(year, month, day);
                }
                break;
        }
        return year;
    }


    /**
     * Compares against each item's code, not its title, ignoring case; returns 0 both for a match
     * at the first position and when nothing matches, so a caller cannot tell the two apart.
     */
    public int findIndexByName(ArrayList<SpinnerItem> list, String someName) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code.equalsIgnoreCase(someName)) return i;
        }
        return 0;
    }

    /**
     * Compresses to PNG in memory and Base64-encodes the bytes; Base64.DEFAULT breaks long output
     * into lines.
     */
    public String encodeBitmapToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);

    }

    // Inserts a comma between every group of three digits
    public String formatWithCommas(String value) {
        // Walks from the last character leftward with j counting from 1, putting a comma in front
        // after each third character unless that character is the first of the string. For
        // example, "1234567" gets commas at j=3 and j=6, giving "1,234,567". An empty string
        // returns "".
        char[] s = value.toCharArray();
        String result = "";
        int j = 1;
        for (int i = s.length - 1; i >= 0; i--) {
            result = s[i] + result;

            // The j != s.length test stops a leading comma when the length is a multiple of three:
            // for "123456", j=6 equals the length, so the result is "123,456".
            if (j % 3 == 0 && j != 1 && j != s.length)
                result = "," + result;
            j++;
        }
        return result;

    }


    /**
     * Keeps titles in list order so a spinner position indexes the source list directly; a null
     * list gives an empty list.
     */
    public List<String> getNamesList(ArrayList<SpinnerItem> list) {
        ArrayList<String> names = new ArrayList<>();
        if (list != null)
            for (int i = 0; i < list.size(); i++) {
                names.add(list.get(i).title);
            }
        return names;
    }

    /**
     * Looks up the date, country, city, job and code views, so it must run after setContentView;
     * it wires the date field to showDatePicker and gives each spinner and code field its
     * listener.
     */
    public void initViews() {
        codeEdit = (FontEditView) findViewById(R.id.code);
        reshtehEdit = (FontEditView) findViewById(R.id.reshteh);
        sazmanCodeEdit = (FontEditView) findViewById(R.id.sazman_code);
        genderSpinner = (Spinner) findViewById(R.id.gender);
        tahsilatSpinner = (Spinner) findViewById(R.id.tahsilat);
        jobSpinner = (Spinner) findViewById(R.id.job);
        sazmanSpinner = (Spinner) findViewById(R.id.sazman);
        dateText = (FontTextView) findViewById(R.id.date);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        cityLayout = (LinearLayout) findViewById(R.id.city_linnear);
        countryLayout = (LinearLayout) findViewById(R.id.country_linnear);
        sazmanLayout = (LinearLayout) findViewById(R.id.sazman_linear);
        sazmanCodeLayout = (LinearLayout) findViewById(R.id.sazman_code_linear);
        citySpinner = (Spinner) findViewById(R.id.city);
        countrySpinner = (Spinner) findViewById(R.id.country);


        sazmanCodeEdit.setHint(getResources().getString(R.string.sazman_code_hint));
        // The main spinner loads countries with the flag false, while the phone dialog uses true;
        // the spinner shows titles from getNamesList, so a selected position indexes countryList.
        // cityList starts empty.
        countryHelper = CountryHelper.getInstance(Desktop.this);
        countryList = countryHelper.getCountries(false);
        cityList = new ArrayList<>();
        ArrayAdapter subjectAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_font, getNamesList(countryList));
        countrySpinner.setAdapter(subjectAdapter);
        // Position 28 is the default here, and the edit dialog's country-code spinner falls back
        // to the same position.
        countrySpinner.setSelection(28);

        countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));


        jobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only positions 3 and 4 show the reshteh field; any other choice hides it.
                if (i == 3 || i == 4) {
                    reshtehEdit.setVisibility(View.VISIBLE);
                } else {
                    reshtehEdit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each code field gets its own watcher object that receives this activity.
        codeEdit.addTextChangedListener(new CodeTextWatcher(this));
        sazmanCodeEdit.addTextChangedListener(new SazmanCodeTextWatcher(this));

    }


    /**
     * Shows one dialog for either the nickname or the phone number. returnPhone chooses the
     * layout, preloads the country-code spinner from the current number and turns on 10-digit
     * checking. input is the screen text view being edited and is handed to
     * EditDialogConfirmListener at the end.
     */
    public void showEditDialog(final TextView input, boolean returnPhone) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        // The no-title feature has to be requested before setContentView; the window rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!returnPhone) {
            // Chooses between edit_dialog and edit_mobile_dialog by mode, each with an _ltr
            // variant for left-to-right locales.
            if (LocaleUtils.isRtl(this))
                dialog.setContentView(R.layout.edit_dialog);
            else
                dialog.setContentView(R.layout.edit_dialog_ltr);
        } else {
            if (LocaleUtils.isRtl(this))
                dialog.setContentView(R.layout.edit_mobile_dialog);
            else
                dialog.setContentView(R.layout.edit_mobile_dialog_ltr);
        }


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Root width is 80% of the screen, for example 864 px on a 1080 px screen, and the height
        // wraps the content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(lp);
        final TextView yes = (TextView) dialog.findViewById(R.id.new_ver_yes);
        yes.setTypeface(G.buttonFont);
        yes.setTextColor(G.getAccentColor());
        TextView no = (TextView) dialog.findViewById(R.id.new_ver_no);
        no.setTypeface(G.buttonFont);
        G.styleButton(dialog.findViewById(R.id.new_ver_yes));
        final EditText input2 = (EditText) dialog.findViewById(R.id.edit);
        input2.setTypeface(G.textFont);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.country_code);

        // The adapter is built even when the chosen layout has no country_code spinner; that case
        // leaves spinner null and skips setAdapter.
        CountryAdapter adapter = new CountryAdapter(Desktop.this, 0, countryHelper.getCountries(true));
        if (spinner != null) {

            spinner.setAdapter(adapter);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String lang = prefs.getString("LANG", "fa");

        // The screen text is passed through G.toEnglishDigits and trimmed before its length is
        // measured and split.
        String mobileString = G.toEnglishDigits(input.getText().toString()).trim();
        // A stored number longer than 10 characters is split: the last 10 go into the field and
        // the rest is read as the country code. For example, "00989121234567" puts "9121234567" in
        // the field and leaves "0098" as the prefix.
        if (returnPhone && mobileString.length() > 10) {
            if (lang.equalsIgnoreCase("fa") || lang.equalsIgnoreCase("ar"))
                input2.setText(G.toLocalDigits(mobileString.substring(mobileString.length() - 10)));
            else
                input2.setText(G.toEnglishDigits(mobileString.substring(mobileString.length() - 10)));

            // replaceAll swaps every "00" pair for "+", so "0098" becomes "+98". A lone "0"
            // prefix, as in "09121234567", is mapped to "+98", and a prefix without a plus such as
            // "98" gets one added.
            String ccode = mobileString.substring(0, mobileString.length() - 10).replaceAll("00", "+");

            if (ccode.equalsIgnoreCase("0"))
                ccode = "+98";
            else if (ccode.indexOf("+") < 0)
                ccode = "+" + ccode;

            // Selects the first adapter row whose dial code equals the derived prefix, ignoring
            // case; with no match the spinner keeps its current position.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.items.get(i).dialCode.equalsIgnoreCase(ccode)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            // Text of 10 characters or fewer, or any nickname, is copied whole. Under LANG "fa" or
            // "ar" it goes through G.toLocalDigits, and under any other language through
            // G.toEnglishDigits.
            if (lang.equalsIgnoreCase("fa") || lang.equalsIgnoreCase("ar"))
                input2.setText(G.toLocalDigits(input.getText().toString()));
            else
                input2.setText(G.toEnglishDigits(input.getText().toString()));
            if (spinner != null)
                spinner.setSelection(28);
        }
        // Phone mode uses numeric input, one line and at most 10 characters, and the confirm label
        // starts gray.
        if (returnPhone) {
            yes.setTextColor(Color.GRAY);
            input2.setInputType(InputType.TYPE_CLASS_NUMBER);
            input2.setMaxLines(1);
            input2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            input2.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // The label takes the accent color only for exactly 10 characters
                            // starting with 9, such as "9121234567"; "912123456" and "8121234567"
                            // stay gray. This watcher changes only the color.
                            if (input2.getText().toString().length() != 10 || !input2.getText().toString().startsWith("9")) {
                                yes.setTextColor(Color.GRAY);
                            } else {
                                yes.setTextColor(G.getAccentColor());
                            }

                        }
                    }
            );
        }

        // EditDialogConfirmListener gets the mode flag, the dialog's field, the spinner (null when
        // the layout has none), the dialog and the original screen text view.
        dialog.findViewById(R.id.new_ver_yes)
                .setOnClickListener(new EditDialogConfirmListener(this, returnPhone, input2, spinner, dialog, input));
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onJalaliDateSet(JalaliDatePickerDialog fragment, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear = monthOfYear + 1;
        dateCalendarType = 1;
        this.dateText.setText(String.valueOf(year) + "/" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "/"
                + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
    }

    @Override
    public void onGregorianDateSet(GregorianDatePickerDialog fragment, int year, int monthOfYear, int dayOfMonth) {
        monthOfYear = monthOfYear + 1;
        dateCalendarType = 0;
        this.dateText.setText(String.valueOf(year) + "/" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "/"
                + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
    }


    /**
     * Posts the new number and country code with method 1, which is Volley's POST. The old queue
     * gets b() and is replaced by a new queue on a HurlStack that uses the socket factory from G.
     */
    public void changePhone(final String num, final String ccode) {
        // The endpoint path ends with the language code from LocaleUtils.getLanguage.
        String url = "https://api.service.example/public/api/user/phone/edit/" + LocaleUtils.getLanguage(Desktop.this);

        PhoneEditRequest strReq = new PhoneEditRequest(this, 1, url, new PhoneEditResponseListener(this, num),
                new PhoneEditErrorListener(this), num, ccode);
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(Desktop.this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(strReq);

    }

    /**
     * Asks before syncing: confirming runs syncProfile and then dismisses. Cancelable is turned
     * off after show, so back presses and outside touches do nothing and only the two buttons
     * close the dialog.
     */
    public void showSyncDialog() {
        final Dialog dialog = new Dialog(Desktop.this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(Desktop.this))
            dialog.setContentView(R.layout.new_ver);
        else
            dialog.setContentView(R.layout.new_ver_ltr);
        TextView yes = (TextView) dialog.findViewById(R.id.new_ver_yes);
        TextView no = (TextView) dialog.findViewById(R.id.new_ver_no);

        yes.setTypeface(G.dialogFont);
        yes.setTextColor(G.getAccentColor());
        no.setTypeface(G.dialogFont);
        TextView info = (TextView) dialog.findViewById(R.id.new_ver_text);
        info.setTypeface(G.textFont);
        G.styleButton(dialog.findViewById(R.id.new_ver_yes));
        TextView titleDialog = (TextView) dialog.findViewById(R.id.new_ver_text);
        // info and titleDialog are the same view (new_ver_text), so this sets the text on the view
        // styled above.
        titleDialog.setText(getString(R.string.sync));
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncProfile();
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }


    /**
     * Requests a code for the given number, handling the queue the same way as changePhone; the
     * response listener also keeps the number it was sent for.
     */
    public void requestPhoneCode(final String input) {
        String url = "https://api.service.example/public/api/user/phone/" + LocaleUtils.getLanguage(Desktop.this);

        PhoneCodeRequest strReq = new PhoneCodeRequest(this, 1, url, new PhoneCodeResponseListener(this, input),
                new PhoneCodeErrorListener(this), input);
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(Desktop.this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(strReq);
    }


    /**
     * Collects the current, new and confirmation passwords in single-line fields and leaves all
     * checks and the request to ChangePasswordClickListener. The screen width is read first and
     * applied to root as 80% after the fields are styled.
     */
    public void showChangePasswordDialog() {
        final Dialog dialog = new Dialog(Desktop.this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(Desktop.this))
            dialog.setContentView(R.layout.change_pass_dialog);
        else
            dialog.setContentView(R.layout.change_pass_dialog_ltr);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        TextView yes = (TextView) dialog.findViewById(R.id.new_ver_yes);
        TextView no = (TextView) dialog.findViewById(R.id.new_ver_no);

        yes.setTypeface(G.titleFont);
        no.setTypeface(G.titleFont);

        yes.setTextColor(G.getAccentColor());


        // These fields are the Material library EditText, not android.widget.EditText, so the
        // casts depend on the widget type in the layout.
        final com.rey.material.widget.EditText input = (com.rey.material.widget.EditText) dialog.findViewById(R.id.last_pass);
        final com.rey.material.widget.EditText input2 = (com.rey.material.widget.EditText) dialog.findViewById(R.id.new_pass);
        final com.rey.material.widget.EditText input3 = (com.rey.material.widget.EditText) dialog.findViewById(R.id.confrim_pass);
        input.setTypeface(G.titleFont);
        input2.setTypeface(G.titleFont);
        input3.setTypeface(G.titleFont);

        input.setMaxLines(1);
        input2.setMaxLines(1);
        input3.setMaxLines(1);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(lp);


        G.styleButton(dialog.findViewById(R.id.new_ver_yes));
        dialog.findViewById(R.id.new_ver_yes)
                .setOnClickListener(new ChangePasswordClickListener(this, input, input2, input3, dialog));
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }


    /**
     * Shows code entry for numm with the confirm button disabled and gray. ConfirmCodeTextWatcher
     * receives both the field and the button, and this layout has no left-to-right variant.
     */
    public void showPhoneConfirmDialog(final String numm) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_phone_confirm_code);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(lp);
        TextView yes = (TextView) dialog.findViewById(R.id.new_ver_yes);
        yes.setTypeface(G.buttonFont);
        yes.setTextColor(Color.GRAY);
        yes.setEnabled(false);
        TextView no = (TextView) dialog.findViewById(R.id.new_ver_no);
        no.setTypeface(G.buttonFont);
        G.styleButton(dialog.findViewById(R.id.new_ver_yes));
        EditText input2 = (EditText) dialog.findViewById(R.id.edit);

        input2.setTypeface(G.textFont);
        input2.setText("");
        input2.setInputType(InputType.TYPE_CLASS_NUMBER);


        input2.setMaxLines(1);
        input2.addTextChangedListener(new ConfirmCodeTextWatcher(this, input2, yes));
        // countdown until the confirmation code expires
        final TextView timer = (TextView) dialog.findViewById(R.id.timer);
        timer.setTypeface(G.titleFont);
        // A total of 120000 ms with 1000 ms ticks gives a two-minute countdown of 120 ticks; the
        // timer also gets the number and the dialog.
        new ConfirmCodeTimer(this, 120000L, 1000L, timer, numm, dialog).start();


        // Confirming goes to ConfirmCodeClickListener with the typed code field, the number and
        // the dialog.
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new ConfirmCodeClickListener(this, input2, numm, dialog));
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Lists image sources, but the from_cam entry is set to GONE right after styling, so only the
     * gallery entry and delete_img are visible, and delete_img only dismisses. The gallery entry
     * is widened to 80% of the screen.
     */
    public void showChangeImageDialog() {

        final Dialog dialog = new Dialog(Desktop.this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(Desktop.this))
            dialog.setContentView(R.layout.change_image_dialog);
        else
            dialog.setContentView(R.layout.change_image_dialog_ltr);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        TextView yes = (TextView) dialog.findViewById(R.id.from_cam);
        TextView no = (TextView) dialog.findViewById(R.id.from_gallery);
        TextView cancel = (TextView) dialog.findViewById(R.id.delete_img);
        yes.setTypeface(G.titleFont);
        no.setTypeface(G.titleFont);
        cancel.setTypeface(G.titleFont);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (width * 0.8),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        no.setLayoutParams(layoutParams);
        yes.setVisibility(View.GONE);

        yes.setOnClickListener(new CameraClickListener(this, dialog));
        no.setOnClickListener(new GalleryClickListener(this, dialog));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Unlike changePhone, keeps an existing queue and creates one only when it is null. The
     * request is built first but queued only when G.username is non-empty. The username is
     * URL-encoded with Uri.encode and the token is appended as is.
     */
    public void updateUsername() {
        String url = "https://api.service.example/public/api/user/update_profile/username/" + Uri.encode(G.username) + "/token/" + G.token;

        UpdateUsernameRequest strReq = new UpdateUsernameRequest(this, 1, url,
                new UpdateUsernameResponseListener(this), new UpdateUsernameErrorListener(this));

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Desktop.this, new HurlStack(null, G.getSslSocketFactory()));
        if (G.username.length() > 0)
            requestQueue.add(strReq);
    }

    /**
     * Shows the syncing toast, then replaces the queue as changePhone does and posts to the same
     * path as updateUsername; it queues the request whatever G.username holds.
     */
    public void syncProfile() {
        String url = "https://api.service.example/public/api/user/update_profile/username/" + Uri.encode(G.username) + "/token/" + G.token;

        Toast.makeText(Desktop.this, getString(R.string.syncing), Toast.LENGTH_SHORT).show();
        SyncProfileRequest strReq = new SyncProfileRequest(this, 1, url,
                new SyncProfileResponseListener(this), new SyncProfileErrorListener(this));
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = Volley.newRequestQueue(Desktop.this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(strReq);
    }


    /**
     * Uses the same queue handling and non-empty username condition as updateUsername, with
     * RefreshProfile listeners for the outcome.
     */
    public void refreshProfile() {
        String url = "https://api.service.example/public/api/user/update_profile/username/" + Uri.encode(G.username) + "/token/" + G.token;

        RefreshProfileRequest strReq = new RefreshProfileRequest(this, 1, url,
                new RefreshProfileResponseListener(this), new RefreshProfileErrorListener(this));

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Desktop.this, new HurlStack(null, G.getSslSocketFactory()));
        if (G.username.length() > 0)
            requestQueue.add(strReq);
    }

    /**
     * Opens the picker chosen by calendarType at today's date, or at the date in dateText when it
     * contains a slash. The text is split on "/" into year, month and day and turned into a
     * GregorianCalendar by dateCalendarType: 1 converts from Jalali, 0 uses the parts directly,
     * and -1 lets convertDateField choose by LANG. Parsing needs three numeric parts, otherwise
     * Integer.valueOf or the array access throws.
     */
    public void showDatePicker() {
        Calendar now = Calendar.getInstance();
        Date date = new Date();

        GregorianCalendar calendar = new GregorianCalendar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE));


        // indexOf > 0 excludes text with no slash and text that starts with one.
        if (dateText.getText().toString().indexOf("/") > 0) {

            String[] strDateT = dateText.getText().toString().split("/");
            int year = Integer.valueOf(strDateT[0]);
            int month = Integer.valueOf(strDateT[1]);
            int day = Integer.valueOf(strDateT[2]);

            // Parsed dates get the time 12:12:00; for example, Gregorian text "2020/12/31" gives
            // GregorianCalendar(2020, 11, 31, 12, 12, 0).
            if (dateCalendarType == 1)
                calendar = new GregorianCalendar(DateConverter.toGregorianYear(year, month, day), DateConverter.toGregorianMonth(year, month, day) - 1, DateConverter.toGregorianDay(year, month, day), 12, 12, 0);
            else if (dateCalendarType == 0)
                calendar = new GregorianCalendar(year, month - 1, day, 12, 12, 0);
            else
                calendar = new GregorianCalendar(convertDateField(year, month, day, 1), convertDateField(year, month, day, 2), convertDateField(year, month, day, 5), 12, 12, 0);
        }
        // calendarType, not dateCalendarType, picks the dialog, so a date written by one picker
        // opens in the other calendar after conversion.
        switch (calendarType) {
            case 0:
                now.setTime(date);
                GregorianDatePickerDialog dpd = GregorianDatePickerDialog.newInstance(Desktop.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show(getFragmentManager(), "GregorianDatePickerDialog");
                break;
            case 1:
                // Copying the Gregorian instant by milliseconds makes the Jalali fields describe
                // the same moment.
                JalaliCalendar persianCalendar = new JalaliCalendar();
                persianCalendar.setTimeInMillis(calendar.getTimeInMillis());
                JalaliDatePickerDialog dpd2 = JalaliDatePickerDialog.newInstance(Desktop.this, persianCalendar.getJalaliYear(), persianCalendar.getJalaliMonth(), persianCalendar.getJalaliDay());
                dpd2.show(getFragmentManager(), "Datepickerdialog");

                break;
        }

    }

    @Override
    public void onCalendarTypeSwitch() {
        if (calendarType == 1) {
            calendarType = 0;
        } else {
            calendarType = 1;
        }
        showDatePicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
                Uri uri = data.getData();

                // The content URI is resolved to a file path through the MediaStore DATA column,
                // and finally closes the cursor even when reading fails.
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();

                    picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                } finally {
                    cursor.close();
                }
                fromCamera = false;
                Uri imageUri = Uri.fromFile(new File(picturePath));
                // Asks the crop screen for a 1:1 area scaled to 256x256 and returned as bitmap
                // data in the result extras, which the code-2 branch reads when fromCamera is
                // false.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(imageUri, "image/*");

                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 256);
                cropIntent.putExtra("outputY", 256);
                cropIntent.putExtra("return-data", true);

                startActivityForResult(cropIntent, 2);
            } else if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == RESULT_OK) {
                // Decodes the file at the same path getProfileImageFile builds, scales it to
                // 256x256 and shows it; this branch does not call saveProfileBitmap, and it syncs
                // only when G.getConnectionType reports a value above 0.
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +
                        "/Android/data/" + getApplicationContext().getPackageName() + "/Files/profile.jpg", options), 256, 256, true);
                avatarImage.setImageBitmap(bitmap);
                if (G.getConnectionType((Context) this) > 0)
                    syncProfile();
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                // fromCamera chooses the source: the profile file on disk, or the "data"
                // parcelable from the crop result.
                if (fromCamera) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +
                            "/Android/data/" + getApplicationContext().getPackageName() + "/Files/profile.jpg", options), 256, 256, true);
                    avatarImage.setImageBitmap(bitmap);
                    saveProfileBitmap(bitmap);
                } else {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) extras.getParcelable("data"), 256, 256, true);
                    avatarImage.setImageBitmap(bitmap);
                    saveProfileBitmap(bitmap);


                }
                // Both crop sources sync the avatar only when a connection is reported; otherwise
                // the image stays local.
                if (G.getConnectionType((Context) this) > 0)
                    syncProfile();
            } else {
                Toast.makeText(Desktop.this, getString(R.string.not_sucsses), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Desktop.this, FirstPageColected.class);
        home.putExtra("select_tab", G.selectedTab);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.init((Context) this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String lang = prefs.getString("LANG", "fa");
        if (lang.equalsIgnoreCase("fa"))
            calendarType = 1;
        else
            calendarType = 0;
        // setTheme has to run before setContentView so that the inflated views use the theme.
        setTheme(G.getThemeResId());
        if (LocaleUtils.isRtl(Desktop.this))
            setContentView(R.layout.activity_desktop);
        else
            setContentView(R.layout.activity_desktop_ltr);

        // setStatusBarColor exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(G.getStatusBarColor());
        }

        G.applyThemeColor(findViewById(R.id.linearLayout));


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        G.setupActivity(this);
        database = new LocalDatabase(Desktop.this);
        // The background sync starts only when a connection is reported, and on the thread pool
        // executor, so it runs alongside the view setup that follows.
        if (G.getConnectionType((Context) Desktop.this) > 0) {
            new ProfileSyncTask(Desktop.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        }

        initViews();

        editNiknameIcon = (ImageView) findViewById(R.id.edit_nikname);
        editPhoneIcon = (ImageView) findViewById(R.id.edit_phonenumber);
        incDepositIcon = (ImageView) findViewById(R.id.inc_deposit);
        editPassIcon = (ImageView) findViewById(R.id.edit_pass);
        topView = (FontTextView) findViewById(R.id.top_view);

        G.applyThemeColor(topView);
        nameText = (FontTextView) findViewById(R.id.name_text);
        nameText.setTypeface(G.textFont);
        usernameText = (FontTextView) findViewById(R.id.username);
        usernameText.setTypeface(G.textFont);
        nikknameText = (FontTextView) findViewById(R.id.nikname);
        nikknameText.setTypeface(G.textFont);
        emailText = (FontTextView) findViewById(R.id.email);
        emailText.setTypeface(G.textFont);
        ((FontTextView) findViewById(R.id.pass_t)).setTypeface(G.textFont);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setTypeface(G.buttonFont);
        mobileText = (FontTextView) findViewById(R.id.mobile);

        mobileText.setTypeface(G.textFont);
        avatarImage = (CircularImageView) findViewById(R.id.avatar_pic);
        takmiliLayout = (LinearLayout) findViewById(R.id.takmili);

        // Falls back to the private "pajohan" preferences when G.preferences is null. The header
        // reads the name, mail, mobile and cradit keys, which are empty or "0" when missing.
        if (G.preferences == null)
            G.preferences = getSharedPreferences("pajohan", Context.MODE_PRIVATE);
        if (G.preferences != null) {
            usernameText.setText(G.username);
            nikknameText.setText(G.toLocalDigits(G.preferences.getString("name", "")));
            emailText.setText(G.toLocalDigits(G.preferences.getString("mail", "")));
            mobileText.setText(G.toLocalDigits(G.preferences.getString("mobile", "")));
            // formatWithCommas runs on the localized string and counts characters, so "1500000"
            // becomes "1,500,000" in whatever digit form G.toLocalDigits produced, between the
            // balance label and the currency label.
            nameText.setText(getString(R.string.mojodi) + "  " + formatWithCommas(G.toLocalDigits(G.preferences.getString("cradit", "0"))) + " " + getString(R.string.rial));
            com.a.a.n.a(Desktop.this).a(G.preferences.getString("image", "").toString()).j().a(com.a.a.d.b.f_2.SOURCE).a(avatarImage);
        }


        // OK returns to FirstPageColected the same way as back, but without the fade transition.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(Desktop.this, FirstPageColected.class);
                home.putExtra("select_tab", G.selectedTab);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);

                finish();
            }
        });

        editNiknameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(nikknameText, false);
            }
        });
        editPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(mobileText, true);

            }
        });
        // Password and deposit icons use separate listener classes that receive this activity.
        editPassIcon.setOnClickListener(new EditPasswordClickListener(this));
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeImageDialog();
            }
        });
        incDepositIcon.setOnClickListener(new DepositClickListener(this));
        ImageView backIcon = (ImageView) findViewById(R.id.back);
        G.styleBackIcon(backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(Desktop.this, FirstPageColected.class);
                home.putExtra("select_tab", G.selectedTab);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                finish();

            }
        });
        ((TextView) findViewById(R.id.title)).setTypeface(G.titleFont);
        ((TextView) findViewById(R.id.title)).setTextColor(G.getTitleColor(true));

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.account_info));

        // Header sizes come from the screen width only: the avatar is a width/4 square with a
        // right margin of width/8*3 and a top margin of width/10, and the top view is full width
        // and width/6 + width/15 tall. On a 1080 px screen that gives an avatar of 270, margins of
        // 405 and 108, and a top view height of 252.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 4, width / 4);
        // Integer division happens before the multiplication: 1080 / 8 = 135, times 3 gives 405.
        layoutParams.rightMargin = width / 8 * 3;
        layoutParams.topMargin = width / 10;
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(width, width / 6 + width / 15);

        topView.setLayoutParams(layoutParams2);
        avatarImage.setLayoutParams(layoutParams);
        loadMoreText = (FontTextView) findViewById(R.id.load_more);
        // Toggles the extra-info section. isShown is also false when an ancestor is hidden, and in
        // that case the tap sets the section to VISIBLE.
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (takmiliLayout.isShown()) {
                    takmiliLayout.setVisibility(View.GONE);
                } else {
                    takmiliLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Theme code "5" switches to the gray back icon and the alternate title color.
        if (G.getThemeCode().equalsIgnoreCase("5")) {
            backIcon.setImageResource(R.drawable.back_gray);
            ((TextView) findViewById(R.id.title)).setTextColor(G.getAltTitleColor());
        }
    }
}
