/*
 * Lets the user report a fault of a given kind. onCreate reads the fault type, book id and
 * optional page and origin from the intent, styles the form and calls loadFaultTypes, which shows
 * a progress dialog and sends a GET for the available types. showFaultTypes turns a type list into
 * radio rows and wires the send button, and submitReport posts a description with a type id.
 * Before each request, b() is called on any earlier queue and a new one is built.
 */
package com.elviro.pajoohan.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

public class BugsReport extends BaseActivity {

    /**
     * Fault kind from the intent's type extra, used as the last path segment of the fault-type
     * URL.
     */
    public String faultType;
    /**
     * Starts at -1, a value no row position takes.
     */
    public int selectedIndex = -1;
    public String bookId;
    public String page;
    /**
     * Set only when the intent carries a from extra. When non-null, back just finishes instead of
     * rebuilding the main screen.
     */
    public String fromPage;
    public EditText commentText;
    public boolean sending = false;
    public TextView snackView;
    com.android.volley.RequestQueue requestQueue;
    ProgressDialog progressDialog;
    TextView sendButton;
    LinearLayout sendCard;

    public void loadFaultTypes() {
        progressDialog = new ProgressDialog(this);
        String txturl = "https://api.service.example/public/api/fault/get_type/" + faultType;

        // The dialog must be shown before its message view is looked up. Until its content exists,
        // findViewById returns null and setTypeface would throw.
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.loading___));
        TextView tex = ((TextView) progressDialog.findViewById(android.R.id.message));
        tex.setTypeface(G.fontTitle);

        com.android.volley.toolbox.ah jsObjRequest = new FaultTypesRequest(this,
                Request.Method.GET, txturl, new FaultTypesResponse(this), new FaultTypesError(this));

        // Each load calls b() on any earlier queue and builds a new one: a HurlStack with no URL
        // rewriter and G.httpStack() as its SSL socket factory.
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, G.httpStack()));

        // Sets a 30-second initial timeout with Volley's default retry count and backoff
        // multiplier (one retry, multiplier 1), so the retry may wait up to 60 seconds. The policy
        // is set before the request reaches the queue.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.a(jsObjRequest);


        progressDialog.setOnDismissListener(new FaultTypesDismissListener(this));


    }

    /**
     * The username is URI-encoded into the path and the token is appended unchanged. The
     * description and type id go to SubmitReportRequest.
     */
    public void submitReport(String desc, String typeId) {
        String txturl = "https://api.service.example/public/api/fault/create/username/" +
                Uri.encode(G.username) + "/token/" + G.token;


        SubmitReportRequest jsObjRequest = new SubmitReportRequest(this,
                Request.Method.POST, txturl, new SubmitReportResponse(this), new SubmitReportError(this), desc, typeId);
        if (requestQueue != null)
            requestQueue.b();
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, G.httpStack()));
        requestQueue.a(jsObjRequest);
    }

    /**
     * Adds one radio row per type to the tarh container. Each FaultTypeClickListener shares the
     * same buttons list plus its own index. The list is still filling when the listeners are made,
     * but it holds every button by the time a row can be tapped.
     */
    public void showFaultTypes(ArrayList<HelperClass.ListItem> types) {
        LinearLayout lin_tarh = (LinearLayout) findViewById(R.id.tarh);

        final ArrayList<RadioButton> buttons = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {


            View v = G.inflater.inflate(R.layout.sharj_row, null);
            v.setPadding(0, 10, 0, 0);
            RadioButton rb = (RadioButton) v.findViewById(R.id.radio);
            rb.setText(types.get(i).title);
            rb.setTypeface(G.fontBody);

            buttons.add(rb);

            rb.setOnClickListener(new FaultTypeClickListener(this, buttons, i));

            lin_tarh.addView(v);
        }

        // The send button gets its listener here, with the full type list, only after the rows
        // exist.
        sendButton.setOnClickListener(new SendReportClickListener(this, types));
    }


    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.b();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (fromPage != null)
            BugsReport.this.finish();
        else {
            Intent i = new Intent(BugsReport.this,
                    FirstPageColected.class);
            i.putExtra("select_tab",G.defaultTab);
            i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            BugsReport.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            BugsReport.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme
        setTheme(G.currentTheme());

        // set contentview
        if (LocaleUtils.isRtl(BugsReport.this))
            setContentView(R.layout.activity_report_bugs);
        else
            setContentView(R.layout.activity_report_bugs_ltr);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // set statusBar color
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.statusBarColor());

        G.applyBackground(findViewById(R.id.linearLayout));


        G.initActivity(this);

        // getExtras() must be non-null and is read for type and bookid. page and from are copied
        // only when present; otherwise those fields stay null.
        faultType = getIntent().getExtras().getString("type");
        bookId = getIntent().getExtras().getString("bookid");
        if (getIntent().getExtras().getString("page") != null)
            page = getIntent().getExtras().getString("page");

        if (getIntent().getExtras().getString("from") != null)
            fromPage = getIntent().getExtras().getString("from");


        TextView title = (TextView) findViewById(R.id.title);
        snackView = (TextView) findViewById(R.id.snack);
        // sendButton is bound here, before loadFaultTypes runs, because showFaultTypes sets its
        // listener.
        sendButton = (TextView) findViewById(R.id.send_bug);
        sendCard = (LinearLayout) findViewById(R.id.send_bug_card);
        commentText = (EditText) findViewById(R.id.comment_text);

        G.applyFieldStyle(commentText);
        title.setTypeface(G.fontInput);
        commentText.setTypeface(G.fontInput);
        sendButton.setTypeface(G.fontInput);

        sendButton.setTextColor(G.primaryTextColor());
        snackView.setTextColor(G.primaryTextColor());
        title.setTextColor(G.primaryTextColor());

        G.applyTint(sendCard);

        commentText.addTextChangedListener(new CommentTextWatcher(this));

        ImageView back = (ImageView) findViewById(R.id.back);
        G.applyTint(back);
        back.setOnClickListener(new BugsBackClickListener(this));


        loadFaultTypes();


    }



}
