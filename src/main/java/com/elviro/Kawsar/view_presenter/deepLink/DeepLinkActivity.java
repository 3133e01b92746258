/*
 * Routes an incoming link to a screen and closes itself. onCreate forwards a non-empty "link"
 * extra, or else parses the intent's data string in getLink, then calls finish so the activity
 * never stays open. Document links open HomeActivity with forceRefresh; other links go to
 * ActivityManager.startActivity.
 */
package com.elviro.Kawsar.view_presenter.deepLink;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;

public class DeepLinkActivity extends ParentActivity {

    private Dialog progressDialog;
    private boolean isBackClickable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        // An empty-string default makes a missing "link" key fall through to getLink.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("link", "").length() > 0){
            ActivityManager.startActivity(this, getIntent().getExtras().getString("link", ""), "");
        }
        else {
            getLink();
        }
        isBackClickable = true;

        finish();
    }

    private void getLink(){
        String data = getIntent().getDataString();
        if (data == null) return;
        // Web links are reduced to the path after the site prefix
        if (data.startsWith("https://app.example")){
            data = data.substring(Math.min("https://app.example".length() + 1, data.length()));
        }
        // A path that a screen loads (a list, a publisher) is completed on the API base, since
        // callDirectLink needs an absolute url.
        if (data.matches("(documents|authors|publishers|producers)\\b.*"))
            data = WebService.serverUrl + "/" + data;

        // Document links reopen home with a forced refresh instead of being routed like other
        // links.
        if (data.startsWith("example-app://docs.example/document")){
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("forceRefresh", true);
            startActivity(intent);
        }
        else if (data != null){
            ActivityManager.startActivity(this, data, "");
        }
    }

    /**
     * On the first call this builds and shows an untitled dialog with a transparent background,
     * and blocks back presses; on a later call it dismisses that dialog.
     */
    private void initProgressBar() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.getWindow();
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.dialog_loading);
            progressDialog.show();
            isBackClickable = false;
        } else
            progressDialog.dismiss();

        progressDialog.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        if (isBackClickable) {
            finish();
        }
    }
}
