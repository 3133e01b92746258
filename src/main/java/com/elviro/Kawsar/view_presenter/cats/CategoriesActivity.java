/*
 * Sets up a screen from the shared activity_more layout, puts a CatsFragment into its frame and
 * gives the header its back action and category title.
 */
package com.elviro.Kawsar.view_presenter.cats;

import android.os.Bundle;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.view_presenter.cats.frag.more.CatsFragment;

/**
 * Hosts one CatsFragment under a titled header, as MoreBooksActivity hosts MoreBooksFragment.
 */
public class CategoriesActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // On a recreation the fragment manager restores the existing CatsFragment, so the fragment
        // is added only on first creation, which keeps two copies from stacking.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, new CatsFragment(), CatsFragment.class.getName())
                    .commit();
        }
        // The header's back view leaves the screen through the normal back handling.
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextViewEx) findViewById(R.id.title)).setText(R.string.shop_cat);
    }
}
