/*
 * A pull-to-refresh container that switches one inflated layout between a shimmer skeleton list
 * while loading, the real list, and an empty page with image, text and a login button. The
 * constructor inflates the views and sets up a skeleton builder, then styles them from
 * RecyclerViewWithEmptyView attributes and picks the empty-page content by whether a login token
 * is stored. Callers then use setLayoutManager, showLoading, and setAdapter or showEmptyPage.
 */
package com.elviro.Kawsar.custom_view.recycler;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.login.LoginActivity;

public class RecyclerViewWithEmptyView extends SwipeRefreshLayout {

    RecyclerViewEmptySupport list;
    LinearLayout view;
    FrameLayout root;
    TextViewEx emptyView;
    TextViewEx sub;
    ImageView imageView;
    Button openLigon;
    RecyclerView loadingList;
    RecyclerViewSkeletonScreen.Builder builder;
    SkeletonScreen skeletonScreen;
    Context context;
    RecyclerView.RecycledViewPool sharedPool;

    public RecyclerViewWithEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sharedPool = new RecyclerView.RecycledViewPool();
        // Must run before the attribute reads below, which style the views it finds and call load
        // on the builder it creates.
        initView();
        // Positions in the styleable array are used as: 0 background, 1 and 3 max image height and
        // width in dp, 2 image shown, 4 image, 5 text, 6 text color, 7 text size, 8 skeleton item
        // layout, 9 grid span count.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewWithEmptyView, 0, 0);
        try {
            String s = ta.getString(5);
            emptyView.setText(s);
            emptyView.setTextColor(ta.getColor(6, Color.parseColor("#333333")));
            root.setBackgroundColor(ta.getColor(0, Color.parseColor("#f1f1f1")));
            // The integer goes to setTextSize(float), which treats it as sp, so both texts default
            // to 15sp.
            emptyView.setTextSize(ta.getInteger(7, 15));
            openLigon.setTextSize(ta.getInteger(7, 15));

            imageView.setImageResource(ta.getResourceId(4, R.drawable.empty_image));
            imageView.setMaxHeight(UiUtils.dpToPx(context, ta.getInteger(1, 192)));
            imageView.setMaxWidth(UiUtils.dpToPx(context, ta.getInteger(3, 119)));
            if (!ta.getBoolean(2, true)) {
                imageView.setVisibility(GONE);
            } else {
                imageView.setVisibility(VISIBLE);
            }

            // Checked once, against the text the inflated layout gives sub; setSubText later
            // changes only the text, not this visibility.
            if (sub.getText().toString().isEmpty()) {
                sub.setVisibility(GONE);
            } else {
                sub.setVisibility(VISIBLE);
            }

            // Runs after the attribute text is set, so with a stored token that text is replaced
            // by empty_lib_message, and without one the text is hidden and the login button shown.
            handleLoginStuff();
            openLigon.setOnClickListener(V -> {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            });

            // Span count defaults to 1, giving a single-column skeleton.
            loadingList.setLayoutManager(new GridLayoutManager
                    (context, ta.getInteger(9, 1)));

            builder.load(ta.getResourceId(8, R.layout.layout_default_item_skeleton));

        } finally {
            ta.recycle();
        }
    }

    public RecyclerViewWithEmptyView(Context context) {
        // No XML attributes are passed, so the constructor above falls back to the default
        // arguments of its reads unless the theme supplies values.
        this(context, null);
        this.context = context;
    }

    public void initView() {
        inflate(context, R.layout.recyclerview_custom, this);
        root = findViewById(R.id.root);
        sub = findViewById(R.id.sub);
        emptyView = findViewById(R.id.text);
        imageView = findViewById(R.id.img);
        openLigon = findViewById(R.id.open_login);
        list = findViewById(R.id.empty_list_support);
        view = findViewById(R.id.empty);
        list.setEmptyView(view);
        openLigon.setTypeface(UiUtils.getTypeface(context));

        loadingList = findViewById(R.id.loading_list);
        // Only configures the skeleton: 20 placeholder rows, shimmer at a 30 degree angle with
        // duration 1200. Nothing is shown until showLoading calls show.
        builder = Skeleton.bind(loadingList)
                .count(20)
                .shimmer(true)
                .angle(30)
                .color(R.color.color_shimmer)
                .duration(1200);

    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager, boolean hasFixedSize) {
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(hasFixedSize);
        // The pool is created per instance in the constructor, so it is not shared with other
        // instances of this view.
        list.setRecycledViewPool(sharedPool);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        // Supplying an adapter ends the loading state, so showLoading must come before setAdapter,
        // not after.
        hideLoading();
    }

    public void showLoading() {
        setRefreshing(false);
        loadingList.setVisibility(VISIBLE);
        if (builder != null) {
            // Each call builds a new skeleton screen and replaces the stored one, which the hide
            // methods then use.
            skeletonScreen = builder.show();
        }
        list.setVisibility(GONE);
        view.setVisibility(GONE);
    }

    public void hideLoading() {
        list.setVisibility(VISIBLE);
        if (skeletonScreen != null) {
            skeletonScreen.hide();
        }
        loadingList.setVisibility(GONE);
    }

    public void showEmptyPage() {
        list.setVisibility(GONE);
        if (skeletonScreen != null) {
            skeletonScreen.hide();
        }
        loadingList.setVisibility(GONE);
        view.setVisibility(VISIBLE);
    }

    public void setEmptyText(String s) {
        emptyView.setText(s);
    }

    public void setEmptySize(int s) {
        emptyView.setTextSize(s);
    }

    public void setEmptyTypeface(Typeface t) {
        emptyView.setTypeface(t);
    }

    public void setSubText(String s) {
        sub.setText(s);
    }

    public boolean isLoading() {
        // True from showLoading until hideLoading, setAdapter or showEmptyPage hides the skeleton
        // list.
        return loadingList.getVisibility() == VISIBLE;
    }

    public void loadingLocation(int location) {
        // Offsets are pixels: with location 100 the refresh spinner moves from 100 to 100 plus
        // 88dp converted to pixels.
        setProgressViewOffset(false, location, UiUtils.dpToPx(context, 88) + location);
    }

    public void handleLoginStuff() {
        // Public, so it can be called again to re-read the token; it sets only the login button
        // and empty text.
        if (PrefManager.getInstance(context).getToken().length() > 0) {
            openLigon.setVisibility(GONE);
            emptyView.setText(context.getString(R.string.empty_lib_message));
            emptyView.setVisibility(VISIBLE);
        } else {
            openLigon.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        }
    }

}
