/*
 * Screen that hosts ContactUsFragment in its container and hands it the launching intent's extras
 * as arguments, from which the fragment reads the name, email and phone keys.
 */
package com.elviro.Kawsar.view_presenter.about;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.ContactUsFragment;

public class AboutActivity extends ParentActivity {

    private boolean isRtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard its restored state.
        if (savedInstanceState == null)
            init();
    }

    private void init() {
        isRtl = UiUtils.isRTLLang(this);

        Bundle b = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        contactUsFragment.setArguments(b);
        tr.replace(R.id.container, contactUsFragment);
        tr.commit();
    }
}
