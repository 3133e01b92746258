/*
 * Shows either one match's detail or the list of matches in fragment_frame, choosing by whether
 * the launching intent yields a match id. The id comes from the "id" extra, and a data URI
 * containing "match" overrides it with its last path segment. Back presses go to the detail
 * fragment if one exists, otherwise to the list fragment, and finish the activity when neither
 * exists.
 */
package com.elviro.pajoohan.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import effects.DetailFragment;
import effects.MatchListFragment;

public class MatchActivity extends BaseActivity{

    public MatchListFragment listFragment;
    public DetailFragment detailFragment;

    @Override
    public void onBackPressed() {
        // if there is no detail content, let the list handle it or finish
        if(detailFragment == null){
            if(listFragment != null)
                listFragment.handleBackPressed();
            else
                finish();
        }
        else{
            detailFragment.handleBackPressed();
        }
        System.gc();
        System.runFinalization();
    }
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LocaleUtils.isRtl(MatchActivity.this)) {
            setContentView(R.layout.activity_match);
        } else {
            setContentView(R.layout.activity_match_ltr);
        }
        System.gc();
        System.runFinalization();
        G.init((Context) this);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(G.getPrimaryColor());
        }

        String matchId = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null ) {

            matchId = getIntent().getExtras().getString("id");
        }
        // parse raw data
        String data = getIntent().getDataString();
        if(data != null){
            if(data.indexOf("match") > 0){

                matchId = data.substring(data.lastIndexOf("/") + 1);
            }
        }


        if(matchId != null){
            detailFragment = new DetailFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("id", matchId);
            detailFragment.setArguments(mBundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame,
                    detailFragment).commit();
        }
        else {
            listFragment = new MatchListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame,
                    listFragment).commit();
        }
    }


}
