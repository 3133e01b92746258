/*
 * Builds a bare frame in code and places the login fragment in it.
 */
package com.elviro.Kawsar.view_presenter.login;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;

/**
 * Hosts one LoginFragment, which closes this activity once the login has finished.
 */
public class LoginActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.frame);
        setContentView(frame);
        // After a recreation the fragment manager restores the fragment it already holds, so a new
        // one is added only on a first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, new LoginFragment(this))
                    .commit();
        }
    }
}
