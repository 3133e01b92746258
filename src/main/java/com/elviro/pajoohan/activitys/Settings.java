/*
 * Builds the settings screen: onCreate picks the RTL or LTR layout, styles the views, and loads
 * each option's current value before attaching its listener. Reading options come from shared
 * preferences, and the brightness, sync and share flags come from the first row of the settings
 * table in a local SQLite database. Language and page-change choices use OptionAdapter-backed
 * spinners, and six theme swatches mark the stored theme. The three dialog methods share one
 * two-button layout and differ only in text, visible buttons and attached listener classes.
 * checkVersion lazily creates the Volley queue that onDestroy stops, and onBackPressed routes back
 * using the extras saved in onCreate.
 */
package com.elviro.pajoohan.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class Settings extends BaseActivity {
    /**
     * Opened only while onCreate reads the settings row, and closed again before onCreate returns.
     */
    SQLiteDatabase database;
    int loadCount = 0;
    int retryCount = 0;
    /**
     * Intent extras captured in onCreate; onBackPressed reads "from" and "book_id" from them, so
     * it relies on onCreate having run first.
     */
    Bundle extras;
    TextView supportText, callSupportText ;
    TextView aboutText ;
    TextView helpText ,  accountDetailText ,themeText,styleText,booksText,booksExtraText;
    ImageView redSwatch ,whiteSwatch, greenSwatch, lightBlueSwatch , darkBlueSwatch,purpleSwatch;
    Spinner singlePageSpinner;
    CheckBox syncCheckBox, brightCheckBox, shareCheckBox;
    CheckBox highlightCheckBox, noteCheckBox, pagesFavCheckBox, sharePavaraghCheckBox, shareNoteCheckBox;
    /**
     * Created on the first checkVersion call and reused by later calls; onDestroy stops it only if
     * it exists.
     */
    RequestQueue requestQueue;
    Button resetButton, helpRestoreButton , removeSearchHistoryButton;
    JSONArray jsonItems = null;



    /*
     * set the app locale to the given language.
     */
    public void setLocale(String lang) {
        // Both the JVM default locale and the base context's resource configuration are updated,
        // so later resource lookups through that context resolve against the given language.
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /*
     * show the restore dialog with yes and no buttons.
     */
    public void showRestoreDialog() {
        // requestWindowFeature must come before setContentView to take effect. The transparent
        // window background leaves only the layout's own drawing visible. Both layout variants
        // must contain the new_ver_yes, new_ver_no and new_ver_text ids used below.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if ( LocaleUtils.isRtl(this)) {
            dialog.setContentView(R.layout.new_ver);
        } else {
            dialog.setContentView(R.layout.new_ver_ltr);
        }
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTypeface(G.buttonFont);
        ((TextView) dialog.findViewById(R.id.new_ver_no)).setTypeface(G.buttonFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setTypeface(G.mainFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setText(getString(R.string.restor));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.getAccentColor());
        G.styleButton(dialog.findViewById(R.id.new_ver_yes));
        // Each click handler receives this activity and the dialog instance it belongs to.
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new RestoreDialogNoClick(this, dialog));
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new RestoreDialogYesClick(this, dialog));
        dialog.show();
    }



    /*
     * show the restore confirmation dialog; only the confirm button is visible.
     */
    public void showRestoreConfirmDialog() {
        // Starts with the same setup as showRestoreDialog. It then relabels the yes button with
        // the confirm string and switches it to the regular text color, overriding the accent
        // color set just before.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if ( LocaleUtils.isRtl(this)) {
            dialog.setContentView(R.layout.new_ver);
        } else {
            dialog.setContentView(R.layout.new_ver_ltr);
        }
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTypeface(G.buttonFont);
        ((TextView) dialog.findViewById(R.id.new_ver_no)).setTypeface(G.buttonFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setTypeface(G.mainFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setText(getString(R.string.restore_dialog_text));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.getAccentColor());
        G.styleButton(dialog.findViewById(R.id.new_ver_yes));

        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setText(getResources().getString(R.string.taeed));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.getTextColor());
        // With the no button gone, the confirm button is the only button left on the dialog; the
        // no listener is still attached but cannot be clicked while the view is gone.
        dialog.findViewById(R.id.new_ver_no).setVisibility(View.GONE);
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new RestoreConfirmNoClick(this, dialog));
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new RestoreConfirmYesClick(this, dialog));
        dialog.show();
    }


    /*
     * ask the user to confirm clearing the search history.
     */
    public void showClearSearchHistoryDialog() {
        // Uses the same two-button layout as the restore dialogs. Here the yes button keeps the
        // accent color and gets the plain yes label, and the ClearHistory listeners handle each
        // answer.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if ( LocaleUtils.isRtl(this)) {
            dialog.setContentView(R.layout.new_ver);
        } else {
            dialog.setContentView(R.layout.new_ver_ltr);
        }
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTypeface(G.buttonFont);
        ((TextView) dialog.findViewById(R.id.new_ver_no)).setTypeface(G.buttonFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setTypeface(G.mainFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setText(getString(R.string.clear_search_history_dialog));
        G.styleButton(dialog.findViewById(R.id.new_ver_yes));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.getAccentColor());

        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setText(getResources().getString(R.string.yes));
        dialog.findViewById(R.id.new_ver_no).setOnClickListener(new ClearHistoryNoClick(this, dialog));
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new ClearHistoryYesClick(this, dialog));

        dialog.show();
    }

    /*
     * request the latest app version from the server.
     */
    public void checkVersion() {

        // The request carries a response listener and an error listener, both bound to this
        // activity, so the outcome goes to them rather than back to this method.
        com.android.volley.toolbox.ah versionRequest = new com.android.volley.toolbox.ah("https://api.bookstore.example/public/api/system/version/get",
                new VersionResponseListener(this), new VersionErrorListener(this));
        // The queue is built lazily with a HurlStack using G.getSslSocketFactory, so repeated
        // version checks share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        }
        requestQueue.add(versionRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue before super.onDestroy halts its dispatchers; the null check covers
        // the case where checkVersion was never called.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {

        // A non-null "from" extra sends the user back to a reader with the same book_id. The value
        // "pdf" (case-insensitive) opens PdfReader; any other value uses the intent returned by
        // G.getReaderIntent.
        if (extras != null && extras.getString("from") != null) {
            Intent i;
            if (!extras.getString("from").equalsIgnoreCase("pdf")) {
                i = G.getReaderIntent(Settings.this);
            } else {
                i = new Intent(Settings.this, PdfReader.class);
            }
            i.putExtra("book_id", extras.getString("book_id"));
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity and
            // clears the activities above it, instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            Intent i;
            if (getIntent().getExtras() != null && getIntent().getExtras().get("main") != null) {
                i = new Intent(Settings.this, FirstPageColected.class);
            } else {
                i = new Intent(Settings.this, FirstPageColected.class);
            }
            // The main page is told which tab to show through the select_tab extra, taken from
            // G.selectedTab.
            i.putExtra("select_tab",G.selectedTab);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        }



        // finish runs on both paths, so this screen is removed once the target activity has been
        // started.
        finish();
    }

    /*
     * setup checkboxes for note and other options
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait. setTheme comes before setContentView because a theme
        // only applies to views inflated after it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(G.getThemeResId());
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_settings);
        } else {
            setContentView(R.layout.activity_settings_ltr);
        }
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().setStatusBarColor(G.getStatusBarColor());
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        G.styleToolbar(findViewById(R.id.toolbar));


        extras = getIntent().getExtras();

        TextView no = (TextView) findViewById(R.id.noskheh);
        // The font is loaded from assets only when it is not already set, so the many setTypeface
        // calls below get a font even when this is the first screen to need it.
        if (G.mainFont == null) {
            G.mainFont = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        }
        no.setTypeface(G.mainFont);
        no.setText(G.formatText(no.getText().toString()));
        no.setOnClickListener(new NoskhehClick(this));

        ((TextView) findViewById(R.id.setting_title)).setTypeface(G.mainFont);
        ((TextView) findViewById(R.id.setting_title)).setTextColor(G.getTextColor());
        ((TextView) findViewById(R.id.setting_lang)).setTypeface(G.mainFont);
        setTitle(getString(R.string.settings));






        // The swatch fields are bound in this order, and setupThemeSwatches uses that same order
        // to map list positions to theme numbers.
        redSwatch =(ImageView)findViewById(R.id.green);
        whiteSwatch = (ImageView) findViewById(R.id.l_blue);
        greenSwatch = (ImageView)findViewById(R.id.d_blue);
        lightBlueSwatch = (ImageView) findViewById(R.id.purple);
        darkBlueSwatch = (ImageView) findViewById(R.id.red);
        purpleSwatch = (ImageView) findViewById(R.id.white);



        singlePageSpinner = (Spinner) findViewById(R.id.single_page);

        supportText = (TextView) findViewById(R.id.support_text);
        callSupportText = (TextView) findViewById(R.id.call_support);
        aboutText = (TextView) findViewById(R.id.about_paj);
        helpText = (TextView) findViewById(R.id.help);
        accountDetailText = (TextView) findViewById(R.id.account_detail);
        themeText = (TextView) findViewById(R.id.theme);
        styleText = (TextView) findViewById(R.id.style);
        booksText = (TextView) findViewById(R.id.books);
        booksExtraText = (TextView) findViewById(R.id.books_extra);


        supportText.setTypeface(G.mainFont);
        callSupportText.setTypeface(G.mainFont);
        aboutText.setTypeface(G.mainFont);
        helpText.setTypeface(G.mainFont);
        accountDetailText.setTypeface(G.mainFont);
        themeText.setTypeface(G.mainFont);

        styleText.setTypeface(G.mainFont);
        booksText.setTypeface(G.mainFont);
        booksExtraText.setTypeface(G.mainFont);

        // extra book settings.
        highlightCheckBox = (CheckBox) findViewById(R.id.highlite);
        noteCheckBox = (CheckBox) findViewById(R.id.note);
        pagesFavCheckBox = (CheckBox) findViewById(R.id.pages_fav);
        sharePavaraghCheckBox = (CheckBox) findViewById(R.id.share_pavaragh);
        shareNoteCheckBox = (CheckBox) findViewById(R.id.share_note);

        highlightCheckBox.setTypeface(G.mainFont);
        noteCheckBox.setTypeface(G.mainFont);
        pagesFavCheckBox.setTypeface(G.mainFont);
        sharePavaraghCheckBox.setTypeface(G.mainFont);
        shareNoteCheckBox.setTypeface(G.mainFont);


        // style the section headers.
        G.styleHeader(accountDetailText);
        G.styleHeader(styleText);
        G.styleHeader(booksText);
        G.styleHeader(themeText);
        G.styleHeader((TextView) findViewById(R.id.setting_lang));
        G.styleHeader(supportText);

        /**
         * set background.
         */
        ((LinearLayout) findViewById(R.id.linear2)).setBackgroundColor(G.getBackgroundColor());

        // Each reading option defaults to checked when its preference is missing, except
        // shareNote, which defaults to unchecked.
        highlightCheckBox.setChecked(G.preferences.getBoolean("highlite", true));
        noteCheckBox.setChecked(G.preferences.getBoolean("note", true));
        pagesFavCheckBox.setChecked(G.preferences.getBoolean("pages_fav", true));
        sharePavaraghCheckBox.setChecked(G.preferences.getBoolean("sharePavaragh", true));
        shareNoteCheckBox.setChecked(G.preferences.getBoolean("shareNote", false));


        // The stored page-change index (default 0) is passed to the adapter and applied with
        // setSelection before the listener is attached.
        int pagePos = G.preferences.getInt("single_page", 0);

        String[] pageChangeTypeArray = getResources().getStringArray(R.array.page_change);

        OptionAdapter pageChangeTypeAdapter = new OptionAdapter(this, Settings.this, 0, pageChangeTypeArray, pagePos);
        singlePageSpinner.setAdapter(pageChangeTypeAdapter);
        singlePageSpinner.setSelection(pagePos);
        singlePageSpinner.setOnItemSelectedListener(new SinglePageItemSelected(this,pageChangeTypeAdapter));
        // Listeners are attached only after the checkboxes hold their stored values, so the
        // setChecked calls above do not fire them.
        highlightCheckBox.setOnCheckedChangeListener(new HighlightCheckedChange(this));
        noteCheckBox.setOnCheckedChangeListener(new NoteCheckedChange(this));
        pagesFavCheckBox.setOnCheckedChangeListener(new PagesFavCheckedChange(this));
        shareNoteCheckBox.setOnCheckedChangeListener(new ShareNoteCheckedChange(this));
        sharePavaraghCheckBox.setOnCheckedChangeListener(new SharePavaraghCheckedChange(this));
        callSupportText.setOnClickListener(new CallSupportClick(this));
        aboutText.setOnClickListener(new AboutClick(this));
        helpText.setOnClickListener(new HelpClick(this));
        accountDetailText.setOnClickListener(new AccountDetailClick(this));

        /**
         * language selection.
         */
        final Spinner spinner = (Spinner) findViewById(R.id.lang);
        spinner.setVisibility(View.VISIBLE);

        // The adapter's initial index follows the running locale's language: tr gives 3, en gives
        // 2, ar gives 1, and any other language gives 0.
        int langType = 0;

        Configuration config = getBaseContext().getResources().getConfiguration();

        if (config.locale.getLanguage().equalsIgnoreCase("tr")) {
            langType = 3;
        } else if (config.locale.getLanguage().equalsIgnoreCase("en")) {
            langType = 2;
        } else if (config.locale.getLanguage().equalsIgnoreCase("ar")) {
            langType = 1;
        } else {
            langType = 0;
        }

        String[] langArray = getResources().getStringArray(R.array.lang);

        OptionAdapter langAdapter = new OptionAdapter(this, Settings.this, 0, langArray, langType);
        spinner.setAdapter(langAdapter);

        // The spinner selection comes from the stored LANG preference, not the locale: ar selects
        // 1, en 2, tr 3, and fa or anything else, including a missing preference, selects 0. For
        // example, a device locale of en with LANG stored as ar gives the adapter index 2 but
        // selects position 1.
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String languageToLoad = sharedpreferences.getString("LANG", "");
        switch (languageToLoad) {
            case "ar":
                spinner.setSelection(1);
                break;
            case "en":
                spinner.setSelection(2);
                break;
            case "tr":
                spinner.setSelection(3);
                break;
            case "fa":
                spinner.setSelection(0);
                break;
            default:
                spinner.setSelection(0);
                break;
        }

        spinner.setOnItemSelectedListener(new LanguageItemSelected(this,langAdapter));

        String[] orientationOptions = {getString(R.string.orient1), getString(R.string.orient2), getString(R.string.orient3)};
        OrientationAdapter orientationAdapter = new OrientationAdapter(Settings.this, getApplicationContext(), 0, orientationOptions);
        // Only the first row of the settings table is read, so the table is expected to hold at
        // least one row. Each flag column counts as on only when its text is exactly "1".
        database = openOrCreateDatabase("pajohan.db", Context.MODE_PRIVATE, null);
        Cursor c = database.rawQuery("SELECT * FROM settings", null);
        c.moveToFirst();


        /**
         * setup layout.
         */
        brightCheckBox = (CheckBox) findViewById(R.id.bright);
        brightCheckBox.setTypeface(G.mainFont);
        if (c.getString(c.getColumnIndex("bright")).equals("1")) {
            brightCheckBox.setChecked(true);
        } else {
            brightCheckBox.setChecked(false);
        }
        syncCheckBox = (CheckBox) findViewById(R.id.sync);
        syncCheckBox.setTypeface(G.mainFont);
        if (c.getString(c.getColumnIndex("sync")).equals("1")) {
            syncCheckBox.setChecked(true);
        } else {
            syncCheckBox.setChecked(false);
        }
        shareCheckBox = (CheckBox) findViewById(R.id.share);
        shareCheckBox.setTypeface(G.mainFont);
        if (c.getString(c.getColumnIndex("share")).equals("1")) {
            shareCheckBox.setChecked(true);
        } else {
            shareCheckBox.setChecked(false);
        }
        // As with the preference checkboxes, these listeners are attached after setChecked, so
        // loading the stored values does not trigger them.
        brightCheckBox.setOnCheckedChangeListener(new BrightCheckedChange(this));
        syncCheckBox.setOnCheckedChangeListener(new SyncCheckedChange(this));
        shareCheckBox.setOnCheckedChangeListener(new ShareCheckedChange(this));

        // Cursor and database are both closed here, so the screen holds no open connection after
        // onCreate.
        c.close();
        database.close();

        ImageView back_image = (ImageView) findViewById(R.id.back);
        // Theme id "5" gets the gray back arrow; every other theme uses the regular one.
        if (G.getThemeId().equalsIgnoreCase("5") )
            back_image.setImageResource(R.drawable.back_gray);
        else
            back_image.setImageResource(R.drawable.back);
        back_image.setOnClickListener(new BackClick(this));


        resetButton = (Button) findViewById(R.id.reset);
        resetButton.setTypeface(G.mainFont);
        G.styleUnselected(resetButton);
        resetButton.setTextColor(G.getTextColor());

        resetButton.setOnClickListener(new ResetClick(this));

        helpRestoreButton = (Button) findViewById(R.id.help_restor);
        helpRestoreButton.setTypeface(G.mainFont);

        G.styleButton(helpRestoreButton);
        helpRestoreButton.setOnClickListener(new HelpRestoreClick(this));

        removeSearchHistoryButton = (Button) findViewById(R.id.remove_search_history);
        removeSearchHistoryButton.setTypeface(G.mainFont);
        G.styleButton(removeSearchHistoryButton);

        removeSearchHistoryButton.setOnClickListener(new RemoveSearchHistoryClick(this));

        // Must run after the six swatch fields are bound above, since it reads them.
        setupThemeSwatches();
        // The same theme id also recolours the support header with the text color, after
        // styleHeader has already styled it.
        if (G.getThemeId().equalsIgnoreCase("5") ) {
            supportText.setTextColor(G.getTextColor());
        }


    }


    /*
     * set up the six theme swatches and mark the selected theme.
     */
    public void setupThemeSwatches() {
        // Each swatch's list position is its theme number. The "theme" preference string (default
        // "0") is parsed and compared with the index, so theme "3" marks the fourth entry,
        // lightBlueSwatch, as selected and the other five transparent.
        ArrayList<ImageView>v = new ArrayList<>();
        v.add(redSwatch);
        v.add(whiteSwatch);
        v.add(greenSwatch);
        v.add(lightBlueSwatch);
        v.add(darkBlueSwatch);
        v.add(purpleSwatch);
        for (int i = 0; i < v.size(); i++) {
            // Every click handler receives the whole swatch list as well as its own index. A
            // non-numeric stored theme makes Integer.valueOf throw NumberFormatException on the
            // first pass.
            v.get(i).setOnClickListener(new ThemeSwatchClick(this,v,i));
            if (i == Integer.valueOf(G.preferences.getString("theme", "0")))
                v.get(i).setImageResource(R.drawable.selected);
            else
                v.get(i).setImageResource(R.drawable.transparent);


        }


    }

}
