/*
 * Language picker shown full screen in portrait, with five text views mapped to indexes 0 to 4. A
 * click stores the short language code in PrefManager, applies that locale to this activity's
 * resources, then opens HomeActivity and finishes, so Back does not return here.
 */
package com.elviro.Kawsar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;

import java.util.Locale;

public class Lang extends AppCompatActivity {
    TextViewEx fa,ar,en,tr,ru;
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_lang);
        fa=findViewById(R.id.fa);
        ar=findViewById(R.id.ar);
        en=findViewById(R.id.en);
        tr=findViewById(R.id.tr);
        ru=findViewById(R.id.ru);


        fa.setOnClickListener(view -> click(0));
        ar.setOnClickListener(view -> click(1));
        en.setOnClickListener(view -> click(2));
        tr.setOnClickListener(view -> click(3));
        ru.setOnClickListener(view -> click(4));



    }
    public void click(int iran) {
        switch (iran) {
            case 0:
                PrefManager.getInstance(Lang.this).setLanguageShort("fa");
                setLangRecreate("fa");
                break;
            case 1:
                PrefManager.getInstance(Lang.this).setLanguageShort("ar");
                setLangRecreate("ar");
                break;
            case 2:
                PrefManager.getInstance(Lang.this).setLanguageShort("en");
                setLangRecreate("en");
                break;
            case 3:
                PrefManager.getInstance(Lang.this).setLanguageShort("tr");
                setLangRecreate("tr");
                break;
            case 4:
                PrefManager.getInstance(Lang.this).setLanguageShort("ru");
                setLangRecreate("ru");
                break;
            // Reached only for an index outside 0 to 4: the code is "fa" when the application id
            // contains "pajoohan" and "tr" otherwise, so the shown id "com.elviro.pajoohan" gives
            // "fa" for both the stored value and the applied locale.
            default:
                PrefManager.getInstance(Lang.this).setLanguageShort((BuildConfig.APPLICATION_ID.contains("pajoohan")) ? "fa" : "tr");
                setLangRecreate((!BuildConfig.APPLICATION_ID.contains("pajoohan")) ? "tr" : "fa");
        }
        startActivity(new Intent(this,HomeActivity.class));
        // Removes the picker from the back stack.
        finish();
    }
    /**
     * Despite its name, this does not recreate the activity; it only rewrites the current resource
     * configuration.
     */
    public void setLangRecreate(String langval) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(langval);

        // Only Russian also gets a country, so "ru" becomes ru_RU while the other codes stay
        // language-only.
        if (langval.equals("ru")) {
             locale = new Locale("ru", "RU");
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // setLocale exists from API 17; older devices take the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config, dm);

    }


}
