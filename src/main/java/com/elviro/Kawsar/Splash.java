package com.elviro.Kawsar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.CityDatabase;
import com.elviro.Kawsar.services.timerService;
import com.elviro.Kawsar.utils.LangHelper;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;

/**
 * Splash screen that sets the locale, prepares the local databases (default reader settings, the
 * four highlight colours, city.db) and opens Lang on the first run, HomeActivity afterwards.
 */
public class Splash extends AppCompatActivity {

    BookDatabase helper;

    String language = "";

    RelativeLayout rootLayout;

    TextView titleText;
    TextView subtitleText;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The stored language (default "fa") is applied before any text is shown.
        language = PrefManager.getInstance(this).getLanguageShort();
        LangHelper.setLanguage(this);

        if (LangHelper.isRTLLang(this)) {
            setContentView(R.layout.activity_splash);
        } else {
            setContentView(R.layout.activity_splash_ltr);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        titleText = (TextView) findViewById(R.id.text);
        subtitleText = (TextView) findViewById(R.id.text1);

        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }

        // Default reader settings and the four default highlight colours keyed "1" to "4";
        // each call leaves rows that already exist as they are.
        helper = BookDatabase.getInstance(this);
        helper.SetDefultSetting();
        helper.SetDefultsettings();
        helper.InserColor("#ffdc8e", "1");
        helper.InserColor("#fcb495", "2");
        helper.InserColor("#c0e09b", "3");
        helper.InserColor("#8ae1eb", "4");

        CityDatabase.getInstance(this);

        new timerService().setAlarm(this);

        PrefManager prefManager = PrefManager.getInstance(this);
        if (prefManager.isFirstTIme()) {
            prefManager.setFirstTIme(false);
            startActivity(new Intent(this, Lang.class));
        } else {
            // A logged-in start syncs the library, as the old start did.
            startActivity(new Intent(this, HomeActivity.class)
                    .putExtra("forceRefresh", prefManager.getToken().length() > 0));
        }
        finish();
    }
}
