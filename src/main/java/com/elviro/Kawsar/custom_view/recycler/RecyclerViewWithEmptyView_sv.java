/*
 * A pull-to-refresh container with the same list, empty page and login handling as
 * RecyclerViewWithEmptyView, but its loading state is one layout inflated from attribute 8 into a
 * frame. The constructor inflates the views, styles them from the same attributes, reads that
 * layout id into resID, sets the login state, and then adds the inflated placeholder. showLoading
 * and hideLoading show or hide the frame and start or stop every ShimmerView inside the
 * placeholder by walking its view tree.
 */
package com.elviro.Kawsar.custom_view.recycler;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.login.LoginActivity;

public class RecyclerViewWithEmptyView_sv extends SwipeRefreshLayout {

    RecyclerViewEmptySupport list;
    LinearLayout view;
    FrameLayout root;
    TextViewEx emptyView; 
    TextViewEx sub; 
    ImageView imageView;
    Button openLigon;
    FrameLayout loadingList;
    ConstraintLayout sv;
    Context context;
    RecyclerView.RecycledViewPool sharedPool;
    /**
     * Layout id of the loading placeholder, 0 until the constructor reads attribute 8.
     */
    int resID = 0;

    public RecyclerViewWithEmptyView_sv(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sharedPool = new RecyclerView.RecycledViewPool();
        initView();
        // Same attribute positions as RecyclerViewWithEmptyView, without the span count at 9.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewWithEmptyView, 0, 0);
        try {
            String s = ta.getString(5);
            emptyView.setText(s);
            emptyView.setTextColor(ta.getColor(6, Color.parseColor("#333333")));
            root.setBackgroundColor(ta.getColor(0, Color.parseColor("#f1f1f1")));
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
            resID = ta.getResourceId(8, R.layout.layout_default_item_skeleton);
            handleLoginStuff();

            // Opens LoginActivity from the view's context; after handleLoginStuff the button is
            // visible only when no token is stored.
            openLigon.setOnClickListener(V -> {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            });

            // The layout's root must be a ConstraintLayout or the cast throws. With a null parent
            // its root layout_ attributes are not applied, and addView gives it the frame's
            // default layout parameters.
            sv = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(resID, null);
            loadingList.addView(sv);

        } finally {
            ta.recycle();
        }
    }

    public RecyclerViewWithEmptyView_sv(Context context) {
        this(context, null);
        this.context = context;
    }

    public void initView() {
        inflate(context, R.layout.recyclerview_custom_sv, this);
        root = findViewById(R.id.root);
        sub = findViewById(R.id.sub);
        emptyView = findViewById(R.id.text);
        imageView = findViewById(R.id.img);
        list = findViewById(R.id.empty_list_support);
        openLigon = findViewById(R.id.open_login);
        view = findViewById(R.id.empty);
        list.setEmptyView(view);
        loadingList = findViewById(R.id.loading_list);
        openLigon.setTypeface(UiUtils.getTypeface(context));

        // From the constructor resID is still 0, so this is skipped there; a later call with resID
        // set would add a second placeholder to the frame.
        if (resID != 0) {
            sv = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(resID, null);
            loadingList.addView(sv);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager, boolean hasFixedSize) {
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(hasFixedSize);
        // The pool is created per instance, so it is not shared across instances.
        list.setRecycledViewPool(sharedPool);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
        // Supplying an adapter ends the loading state and stops the shimmer.
        hideLoading();
    }

    public void showLoading() {
        setRefreshing(false);
        loadingList.setVisibility(VISIBLE);
        // Starts every ShimmerView in the placeholder before the list and empty layout are hidden.
        if (sv != null) {
            findAndAnim(sv, true);
        }
        list.setVisibility(GONE);
        view.setVisibility(GONE);
    }

    // Walks the view tree and starts or stops every ShimmerView found in it.
    private void findAndAnim(ViewGroup viewGroup, boolean show) {

        // A ShimmerView's own children are not searched, since the first branch takes it; other
        // ViewGroups are searched depth-first.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ShimmerView) {
                if (show) {
                    ((ShimmerView) viewGroup.getChildAt(i)).show();
                } else {
                    ((ShimmerView) viewGroup.getChildAt(i)).hide();
                }
            } else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                findAndAnim((ViewGroup) viewGroup.getChildAt(i), show);
            }
        }

    }

    public void hideLoading() {
        list.setVisibility(VISIBLE);
        // Stops every ShimmerView in the placeholder, then hides the frame.
        if (sv != null) {
            findAndAnim(sv, false);
        }
        loadingList.setVisibility(GONE);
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
        // True from showLoading until hideLoading or setAdapter hides the frame.
        return loadingList.getVisibility() == VISIBLE;
    }

    public void loadingLocation(int location) {
        // Offsets in pixels: location 40 gives a spinner path from 40 to 40 plus 88dp in pixels.
        setProgressViewOffset(false, location, UiUtils.dpToPx(context, 88) + location);
    }

    public void handleLoginStuff() {
        // Chooses between the two methods below by whether the stored token has any characters.
        if (PrefManager.getInstance(context).getToken().length() > 0) {
            makeViewsGone();
        } else {
            makeViewsVisible();
        }
    }
    /**
     * For the case with a token: hides the login button and shows the empty text with
     * empty_lib_message, replacing any attribute text.
     */
    public void makeViewsGone(){
        openLigon.setVisibility(GONE);
        emptyView.setText(context.getString(R.string.empty_lib_message));
        emptyView.setVisibility(VISIBLE);
    }
    /**
     * For the case with no token: shows the login button and hides the empty text.
     */
    public void makeViewsVisible(){
        openLigon.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }
}
