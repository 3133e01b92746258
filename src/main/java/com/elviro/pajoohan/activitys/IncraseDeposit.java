/*
 * Shows the deposit screen. onCreate shows the balance from the mojodi extra and, when
 * G.connectionType returns above 0, calls loadPlans. loadPlans fetches credit plans through a
 * Volley queue built once and reused. showPlans lists plans as radio rows and wires the cancel
 * view with the plan list. The gift dialog's OK listener gets the code field, and submitGiftCode
 * sends a code. showNewVersionDialog shows a one-button notice that back can't dismiss. Requests
 * go out only for a non-empty G.username.
 */
package com.elviro.pajoohan.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

import view.DialogBackground;

public class IncraseDeposit extends BaseActivity {


    /**
     * Window size in pixels, zero until onCreate reads it. Dialogs take their width from
     * screenWidth.
     */
    int screenWidth = 0, screenHeight = 0;
    TextView cancel;

    /**
     * Starts at -1, which no plan row position equals.
     */
    public int selectedIndex=-1;

    com.android.volley.RequestQueue requestQueue;
    ProgressDialog progressDialog;


    /**
     * A new ProgressDialog is made on every call but shown only for a non-empty G.username, which
     * must not be null. With an empty name, no dialog appears and no request is queued.
     */
    public void loadPlans() {

        progressDialog = new ProgressDialog(this);
        if (progressDialog!=null && G.username.length() > 0)
            progressDialog.show();





        PlansRequest jsObjRequest = new PlansRequest(this,
                Request.Method.GET, "https://api.service.example/public/api/credit/show/plan",
                new PlansResponse(this), new PlansError(this));
        // The queue is built on first use and reused by later loads and gift-code submissions.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, G.httpStack()));
        }
        if (G.username.length() > 0)
            requestQueue.a(jsObjRequest);




    }

    /**
     * Code and username are URI-encoded into path segments, so a code such as a/b becomes a%2Fb
     * and can't split the path. The token is appended unchanged, and nothing is sent for an empty
     * username.
     */
    public void submitGiftCode(String code) {
        String txturl = "https://api.service.example/public/api/user/donate/submit_code/" +  Uri.encode(code) +
                "/username/" + Uri.encode(G.username) + "/token/" + G.token;



        SubmitCodeRequest jsObjRequest = new SubmitCodeRequest(this,
                Request.Method.GET, txturl, new SubmitCodeResponse(this), new SubmitCodeError(this));
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, G.httpStack()));
        }
        if (G.username.length() > 0)
            requestQueue.a(jsObjRequest);
    }


    /**
     * The empty view is hidden and the scroll area shown only when plans is non-empty. An empty
     * list adds no rows but still wires the cancel view.
     */
    public void showPlans(ArrayList<HelperClass.ListItem> plans) {
        LinearLayout lin_tarh = (LinearLayout) findViewById(R.id.tarh);



        if (plans.size()>0) {
            findViewById(R.id.empty).setVisibility(View.GONE);
            findViewById(R.id.scrool_tarh).setVisibility(View.VISIBLE);
        }

        // Each PlanClickListener shares the button list plus its row index. The list fills during
        // this loop, so it holds every row before any tap.
        final ArrayList<RadioButton> buttons = new ArrayList<>();
        for (int i = 0; i < plans.size(); i++) {


            View v = G.inflater.inflate(R.layout.sharj_row, null);
            v.setPadding(0, 10, 0, 0);
            RadioButton rb = (RadioButton) v.findViewById(R.id.radio);
            rb.setText(plans.get(i).title);
            rb.setTypeface(G.fontBody);

            buttons.add(rb);

            rb.setOnClickListener(new PlanClickListener(this, buttons, i));

            lin_tarh.addView(v);
        }

        // The cancel field, a TextView in the activity layout, receives SubmitTypeClickListener
        // with the plan list.
        cancel.setOnClickListener(new SubmitTypeClickListener(this, plans));
    }


    public void showGiftDialog() {

        // requestWindowFeature must come before setContentView or Android throws. The transparent
        // window background leaves only the inflated layout drawn.
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // set contentview
        if (LocaleUtils.isRtl(IncraseDeposit.this))
            dialog.setContentView(R.layout.gift_dialog);
        else
            dialog.setContentView(R.layout.gift_dialog_ltr);




        // set view parameters
        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(screenWidth*8/10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Root width is 80 percent of screenWidth, multiplied first: 1080 px gives 8640/10 = 864,
        // and 1079 gives 863 rather than the 856 that dividing first would give.
        LinearLayout l = (LinearLayout) dialog.findViewById(R.id.root);
        l.setLayoutParams(params);



        TextView text = (TextView) dialog.findViewById(R.id.gift_text);
        final EditText edit = (EditText) dialog.findViewById(R.id.gift_edit);

        Button ok = (Button) dialog.findViewById(R.id.ok);
        // This local Button belongs to the dialog and shadows the activity's cancel field.
        Button cancel = (Button) dialog.findViewById(R.id.cancel);


        text.setTypeface(G.fontLabel);
        edit.setTypeface(G.fontInput);

        ok.setTypeface(G.fontInput);
        cancel.setTypeface(G.fontInput);

        G.applyFieldStyle(ok);

        ok.setTextColor(G.buttonTextColor());

        cancel.setOnClickListener(new GiftDialogCancelListener(this, dialog));
        // The OK listener gets the EditText itself, not its current text, along with the dialog.
        ok.setOnClickListener(new GiftDialogOkListener(this, edit, dialog));


        dialog.show();
    }

    /**
     * Shows a notice whose text goes through G.toPersianDigits. setCancelable(false) also stops
     * dismissal by touching outside the dialog.
     */
    public void showNewVersionDialog(String text) {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // set contentview
        if (LocaleUtils.isRtl(IncraseDeposit.this))
            dialog.setContentView(R.layout.new_ver);
        else
            dialog.setContentView(R.layout.new_ver_ltr);




        // set view parameters
        dialog.setCancelable(false); // back button does not work

        // Same 80 percent width rule as the gift dialog; here the root is a DialogBackground view.
        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(screenWidth*8/10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        DialogBackground l = (DialogBackground) dialog.findViewById(R.id.root);
        l.setLayoutParams(params);

        ((TextView)dialog.findViewById(R.id.new_ver_text)).setText(G.toPersianDigits(text));
        ((TextView)dialog.findViewById(R.id.new_ver_text)).setTextSize(16);
        ((TextView)dialog.findViewById(R.id.new_ver_yes)).setText(getString(R.string.ok));

        ((TextView)dialog.findViewById(R.id.new_ver_yes)).setTypeface(G.fontTitle);
        ((TextView)dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.buttonTextColor());

        ((TextView)dialog.findViewById(R.id.new_ver_text)).setTypeface(G.fontTitle);
        // NewVersionOkListener receives the dialog. Hiding new_ver_no leaves yes as the only
        // button.
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new NewVersionOkListener(this, dialog));

        dialog.findViewById(R.id.new_ver_no).setVisibility(View.GONE);


        dialog.show();
    }



    @Override
    public void onBackPressed() {
        Intent i = new Intent(IncraseDeposit.this,
                FirstPageColected.class);
        i.putExtra("select_tab",G.defaultTab);
        i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        IncraseDeposit.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        IncraseDeposit.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme
        setTheme(G.currentTheme());

        // set contentview
        if (LocaleUtils.isRtl(IncraseDeposit.this))
            setContentView(R.layout.activity_incrase_deposit);
        else
            setContentView(R.layout.activity_incrase_deposit_ltr);

        // set statusBar color
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.statusBarColor());


        G.applyBackground(findViewById(R.id.linearLayout));
        G.applyBackground(findViewById(R.id.tozih));

        G.initActivity(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Display size in pixels from the default display.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        TextView title = (TextView) findViewById(R.id.title);
        cancel = (TextView) findViewById(R.id.cancel);

        TextView tozih = (TextView) findViewById(R.id.tozih);
        TextView mojodi = (TextView) findViewById(R.id.mojodi);

        title.setTypeface(G.fontTitle);
        cancel.setTypeface(G.fontCancel);
        tozih.setTypeface(G.fontBody);

        tozih.setText(G.toPersianDigits(tozih.getText().toString()));


        mojodi.setTypeface(G.fontBody);

        title.setTextColor(G.primaryTextColor());
        ((TextView)findViewById(R.id.tozih)).setTextColor(G.primaryTextColor());

        // getExtras() must hold a mojodi value of any type. It is turned into a string and passed
        // through G.toPersianDigits before display.
        mojodi.setText(G.toPersianDigits(getIntent().getExtras().get("mojodi").toString()));


        // When connected, plans are requested and the list area is shown right away, before any
        // response. Otherwise nothing is requested and the views keep their layout state.
        if (G.connectionType(this) > 0) {
            loadPlans();
            findViewById(R.id.empty).setVisibility(View.GONE);
            findViewById(R.id.scrool_tarh).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.refresh_text)).setTypeface(G.fontTitle);

        ImageView back = (ImageView) findViewById(R.id.back);
        G.applyTint(back);
        back.setOnClickListener(new IncraseBackClickListener(this));

        TextView gift_card = (TextView) findViewById(R.id.gift_card);
        gift_card.setTypeface(G.fontTitle);
        // Colors the five-character marker in #fa7056, starting at its index and covering its
        // length. The test is > 0, so a match at index 0 is left uncolored; with no match the text
        // is set back unstyled.
        Spannable ss=new SpannableString(gift_card.getText().toString());
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#fa7056"));

        if (gift_card.getText().toString().indexOf("\u0627\u06cc\u0646\u062c\u0627")>0)
            ss.setSpan(fcs, gift_card.getText().toString().indexOf("\u0627\u06cc\u0646\u062c\u0627"), gift_card.getText().toString().indexOf("\u0627\u06cc\u0646\u062c\u0627")+5,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        gift_card.setText(ss);


        gift_card.setOnClickListener(new GiftCardClickListener(this));

        // Reloads plans only while G.connectionType returns above 0; each reload makes a new
        // progress dialog and request.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.connectionType(IncraseDeposit.this) > 0)
                    loadPlans();
            }
        });

    }





}
