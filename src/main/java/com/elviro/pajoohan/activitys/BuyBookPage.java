/*
 * Hosts a WebView for purchase and account pages. onCreate themes the screen, configures the
 * WebView, loads the intent's url extra and picks a title from words in that URL. Page callbacks
 * go to BuyWebViewClient. With a post extra, G.prepareWebSession() runs before the load. On system
 * back, G.returnFromBuy is set and, if a page or url extra was given, FirstPageColected is
 * reopened with a refresh extra.
 */
package com.elviro.pajoohan.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class BuyBookPage extends BaseActivity {


    TextView title;
    public ImageView home;
    HelperClass.LocalDatabase db;
    LinearLayout loading, web_view;

    public ArrayList<String> urlHistory = new ArrayList<String>();


    @Override
    public void onBackPressed () {
        G.returnFromBuy = true;
        // The empty-string defaults make absent extras count as empty, so only a non-empty page or
        // url leads back to FirstPageColected.
        if (getIntent().getExtras()!=null && (getIntent().getExtras().getString("page", "").length() > 0
                || getIntent().getExtras().getString("url", "").length() > 0)) {
            Intent i = new Intent(BuyBookPage.this,
                    FirstPageColected.class);
            i.putExtra("refresh", "true");
            G.needRefresh = true;
            G.returnFromBuy = true;
            // CLEAR_TOP drops any activities above an existing FirstPageColected rather than
            // stacking a new one.
            i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
        }
        BuyBookPage.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme
        setTheme(G.currentTheme());


        // ADJUST_RESIZE shrinks the window when the soft keyboard opens instead of letting it
        // cover the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // set contentview
        if (com.elviro.pajoohan.LocaleUtils.isRtl(BuyBookPage.this))
            setContentView(R.layout.activity_buyshop);
        else
            setContentView(R.layout.activity_buyshop_ltr);

        // set statusBar color
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.statusBarColor());


        G.applyBackground(findViewById(R.id.linearLayout));


        home = (ImageView)findViewById(R.id.home);
        G.applyIconStyle(home);
        G.applyBackground(findViewById(R.id.url));

        db = new HelperClass.LocalDatabase(this);
        loading = (LinearLayout)findViewById(R.id.loading);
        web_view = (LinearLayout) findViewById(R.id.web_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        G.initActivity(this);

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(G.fontTitle);
        title.setTextColor(G.primaryTextColor());

        TextView tv = (TextView) findViewById(R.id.url);


        tv.setTextColor(G.primaryTextColor());

        final WebView web = (WebView) findViewById(R.id.buy_web);
        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        // Mixed-content mode needs API 21 and the file-URL access switches need API 16, hence the
        // checks. File and content access stay on, but scripts in file pages get no access to
        // other files or origins.
        if (Build.VERSION.SDK_INT >= 21)
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT>=16) {
            web.getSettings().setAllowFileAccessFromFileURLs(false);
            web.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        web.getSettings().setJavaScriptEnabled(true);
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY: scrollbars are drawn over the content without
        // padding.
        web.setScrollBarStyle(0);


        String url = getIntent().getExtras().getString("url", "");


        // Without a post extra the url is loaded directly. With one, the web session is prepared
        // first and the deposit title is set, though the URL checks below can still replace it.
        if (getIntent().getExtras().getString("post", "").length()<1) {
            web.loadUrl(Uri.parse(getIntent().getExtras().getString("url","")).toString());
        }
        else {
            G.prepareWebSession();
            web.loadUrl((url));
            title.setText(getString(R.string.incrase_deposit));
        }

        // Only the first matching word applies, so a URL containing both match and blog gets the
        // question title. Each word must occur after index 0, and a hit also hides the url text
        // view.
        if (url!=null && url.indexOf("match")>0) {
            title.setText(getString(R.string.qeustion));
            ((TextView)findViewById(R.id.url)).setVisibility(View.GONE);
        }

        else if (url!=null && url.indexOf("blog")>0) {
            title.setText(getString(R.string.blog));
            ((TextView)findViewById(R.id.url)).setVisibility(View.GONE);

        }
        else if (url!=null && url.indexOf("profile_settings")>0) {
            title.setText(getString(R.string.profile));
            ((TextView)findViewById(R.id.url)).setVisibility(View.GONE);

        }


        web.setWebViewClient(new BuyWebViewClient(this));



        ((ImageView) findViewById(R.id.buy_back)).setOnClickListener(new BuyBackClickListener(this));

        // commit() writes the ref value synchronously, and only when G.prefs exists.
        if (G.prefs != null) {
            G.prefsEditor = G.prefs.edit();
            G.prefsEditor.putString("ref", "1");
            G.prefsEditor.commit();
        }




        if (G.userType().equals("5"))
            ((ImageView) findViewById(R.id.buy_back)).setImageResource(R.drawable.back_gray);


        home.setOnClickListener(new BuyHomeClickListener(this));

    }

}
