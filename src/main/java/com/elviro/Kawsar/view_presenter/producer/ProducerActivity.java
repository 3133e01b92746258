/*
 * Shows a publisher's profile page: a collapsing app bar with a banner and logo, a description
 * that can be expanded, social links and a list of books. onCreate builds the views and a
 * presenter, and asks the presenter for the publisher named by the "link" extra. The page's
 * content then arrives through initPage and initBooks, and initPage in turn asks for the
 * publisher's document. While the page is resumed, app bar offset changes call transitionTitle,
 * which resizes and moves the logo. EventBus events either open a book's details or close the
 * page.
 */
package com.elviro.Kawsar.view_presenter.producer;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.model.view_model.BookAdmin;
import com.elviro.Kawsar.model.view_model.BookInShop;
import com.elviro.Kawsar.model.view_model.SocialLink;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.shop.adapter.ShopMainAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.CloseMoreBook;
import com.elviro.Kawsar.view_presenter.producer.adapter.SocialAdapter;
import com.elviro.Kawsar.view_presenter.producer.iFace.ProducerIFace;
import com.elviro.Kawsar.view_presenter.producer.model.ProducerModel;
import com.elviro.Kawsar.view_presenter.producer.presenter.ProducerPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class ProducerActivity extends ParentActivity implements AppBarLayout.OnOffsetChangedListener, ProducerIFace {

    private ImageView logo, banner;
    private RecyclerView socialNetworks;
    private RecyclerView bookList;
    /**
     * Logo x position when percentage is 100; it is set only for left-to-right layouts.
     */
    private float lastXPosition;
    private boolean isRtl;
    private float lastTopMargin;
    /**
     * Logo x position when percentage is 0; transitionTitle interpolates from it toward
     * lastXPosition.
     */
    private float startXPosition;
    private CollapsingToolbarLayout collapsingToolbar;
    private ShopMainAdapter adapter;
    private AppBarLayout appBarLayout;
    private float actionBarSize;
    private float imgFirstHeight;
    private float startTop;
    private float margin10, margin20;
    private float dp32;
    private float dp48, dp56;
    private boolean isExpanded = false;

    @NotNull
    ProducerPresenter producerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producer);
        init();
        // The bar starts collapsed; initLayout expands it again only when the publisher has a
        // banner.
        appBarLayout.setExpanded(false);
        appBarLayout.setActivated(false);
    }

    /**
     * True only between onResume and onStop, so a CloseMoreBook event finishes the page only while
     * it is in front.
     */
    boolean active = false;

    @Override
    protected void onResume() {
        active = true;
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
        // onResume can run again after onPause without onStop, and EventBus refuses to register
        // the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        appBarLayout.removeOnOffsetChangedListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseMoreBook event) {
        if (active) {
            finish();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // offset is 0 when the bar is fully expanded and -maxScroll when it is collapsed. With
        // maxScroll 400 and offset -100, percentage is 0.25, perc is 25, and transitionTitle gets
        // 75. A zero scroll range gives 0/0, which is NaN; NaN casts to 0, so 100 is passed.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        int perc = (int) (percentage * 100);
        transitionTitle(Math.abs((perc - 100)));
    }

    private float baseWidth;

    private void init() {
        actionBarSize = UiUtils.getActionBarSize(ProducerActivity.this);
        isRtl = UiUtils.isRTLLang(ProducerActivity.this);

        logo = findViewById(R.id.logo);
        appBarLayout = findViewById(R.id.appbar);
        socialNetworks = findViewById(R.id.social_networks);
        bookList = findViewById(R.id.book_list);
        adapter = new ShopMainAdapter(ProducerActivity.this, new ArrayList<ShopSuperModel>());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ProducerActivity.this, 1);
        bookList.setLayoutManager(gridLayoutManager);
        bookList.setAdapter(adapter);

        ImageView btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(v -> super.onBackPressed());

        producerPresenter = new ProducerPresenter(this, new ProducerModel(ProducerActivity.this));

        Bundle bundle = getIntent().getExtras();
        // The publisher is requested only when the "link" extra is present; without it the page
        // stays empty.
        if (getIntent().hasExtra("link")) {
            producerPresenter.getPublisher(getIntent().getExtras().getString("link"));
        }

        margin10 = UiUtils.convertDpToPixel(getApplicationContext(), 10);
        margin20 = UiUtils.convertDpToPixel(getApplicationContext(), 29);
        dp32 = UiUtils.convertDpToPixel(getApplicationContext(), 32);
        dp48 = UiUtils.convertDpToPixel(getApplicationContext(), 48);
        dp56 = UiUtils.convertDpToPixel(getApplicationContext(), 56);
        //top margin of the image
        lastTopMargin = actionBarSize / 2 - dp32 / 2;
        imgFirstHeight = UiUtils.convertDpToPixel(getApplicationContext(), 64);
        startTop = UiUtils.convertDpToPixel(getApplicationContext(), 160);

        // The display width is used below to place the logo from the right-hand edge in
        // left-to-right layouts.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        baseWidth = size.x;

        if (isRtl) {
            // image margin end is 24
            startXPosition = UiUtils.convertDpToPixel(getApplicationContext(), 24);
        } else {
            // At density 1 on a 360px screen, startXPosition is 304 and lastXPosition is 360 - 64
            // - 10 = 286.
            startXPosition = baseWidth - UiUtils.convertDpToPixel(getApplicationContext(), 56);
            lastXPosition = baseWidth - dp32 * 2 - margin10;
            logo.setX(startXPosition);
            logo.setY(startTop);
        }

    }


    private void initSocialNetworks(List<SocialLink> socialLinks) {
        SocialAdapter socialAdapter = new SocialAdapter(this, socialLinks);
        // reverseLayout is true for left-to-right languages and false for right-to-left ones.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, !UiUtils.isRTLLang(this));
        socialNetworks.setLayoutManager(layoutManager);
        socialNetworks.setHasFixedSize(true);
        socialNetworks.setAdapter(socialAdapter);
    }

    @Override
    public void initPage(List<Object> objects) {
        // Expects the publisher at index 0 and its social links at index 2.
        BookAdmin bookAdmin = (BookAdmin) objects.get(0);
        List<?> categories = (List<?>) objects.get(1);
        initLayout(bookAdmin);
        initSocialNetworks((List<SocialLink>) objects.get(2));
        // Asked only after the header is filled, since it needs the document link from the
        // publisher data.
        producerPresenter.getPublisherDocument(bookAdmin.getDocumentLink());
    }

    @Override
    public void initBooks(ShopSuperModel result) {
        result.setTitle(getResources().getString(R.string.publisher_title));
        // Each call appends another section, so every result received shows up as its own titled
        // block.
        adapter.add(result);
        adapter.notifyDataSetChanged();
    }

    private void initLayout(BookAdmin bookAdmin) {
        banner = findViewById(R.id.banner);
        collapsingToolbar = findViewById(R.id.collapsing);
        TextView title = findViewById(R.id.title);
        TextView description = findViewById(R.id.description);
        float dp64 = UiUtils.convertDpToPixel(getApplicationContext(), 64);
        // The logo is loaded at 64dp and shown only when a non-empty URL is given.
        if (bookAdmin.getLogo() != null && !bookAdmin.getLogo().equals("")) {
            UiUtils.loadImageSize(getApplicationContext(), logo, bookAdmin.getLogo(), 64);
            logo.setVisibility(View.VISIBLE);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float height = UiUtils.convertDpToPixel(getApplicationContext(), 196);

        if (bookAdmin.getBanner() != null && !bookAdmin.getBanner().equals("")) {
            UiUtils.loadImage(getApplicationContext(), banner, bookAdmin.getBanner());
            // A banner makes the bar expandable; isAppbarExpandable then lets transitionTitle
            // interpolate instead of pinning the logo at 0.
            appBarLayout.setExpanded(true);
            appBarLayout.setActivated(true);
            isAppbarExpandable = true;
        } else {
            // Without a banner the bar is pinned at action bar height, and the logo is placed at
            // its collapsed size and position.
            disableCollapse();
            transitionTitle(0);
        }

        title.setText(bookAdmin.getTitle());
        final String desc;
        // The description is converted once here, so the 250-character limit below counts the
        // converted text.
        bookAdmin.setDescription(UiUtils.convertNumbers(getApplicationContext(), bookAdmin.getDescription()));
        if (bookAdmin.getDescription().length() > 250) {
            // Longer descriptions show their first 250 characters plus "..." and get a toggle that
            // switches between this text and the full text.
            desc = bookAdmin.getDescription().substring(0, 250) + "...";

            ImageViewEx imgMoreInfo = findViewById(R.id.img_more_info);
            TextView moreInfo = findViewById(R.id.more_info);
            description.setText(desc);
            isExpanded = false;
            LinearLayout moreInfoL = findViewById(R.id.ll_more_info);
            moreInfoL.setVisibility(View.VISIBLE);
            moreInfoL.setOnClickListener(v -> {
                Matrix matrix = new Matrix();
                imgMoreInfo.setScaleType(ImageView.ScaleType.MATRIX);
                float rotate;
                if (isExpanded) {
                    description.setText(desc);
                    isExpanded = false;
                    imgMoreInfo.setBackgroundResource(R.drawable.ic_expand_more);
                    moreInfo.setText(getResources().getString(R.string.profile_more_info));
                    rotate = 0f;
                } else {
                    description.setText(bookAdmin.getDescription());
                    isExpanded = true;
                    moreInfo.setText(getResources().getString(R.string.profile_less_info));
                    rotate = 180f;
                }
                // The arrow is rotated 180 degrees about the drawable's centre when the text is
                // expanded, and reset to 0 when it collapses.
                matrix.postRotate(rotate, imgMoreInfo.getDrawable().getBounds().width() / 2, imgMoreInfo.getDrawable().getBounds().height() / 2);
                imgMoreInfo.setImageMatrix(matrix);
            });
        } else if (!bookAdmin.getDescription().equals("null") && !bookAdmin.getDescription().equals("") && bookAdmin.getDescription() != null) {
            description.setText(bookAdmin.getDescription());
        }

        // The colour is applied only when the string contains '#'; Color.parseColor then sets the
        // bar, scrim and status bar scrim to the same value.
        if (bookAdmin.getColor().contains("#")) {
            int color = Color.parseColor(bookAdmin.getColor());
            appBarLayout.setBackgroundColor(color);
            collapsingToolbar.setBackgroundColor(color);
            collapsingToolbar.setContentScrimColor(color);
            collapsingToolbar.setStatusBarScrimColor(color);
        }
    }

    /**
     * Stays false unless a banner was loaded, which keeps the logo in its collapsed layout.
     */
    private boolean isAppbarExpandable = false;

    private void transitionTitle(float percentage) {
        //percentage (0 to 100) is how far the app bar is expanded; size and position of the logo
        //are interpolated between the collapsed and the expanded values
        if (isAppbarExpandable == false)
            percentage = 0;

        // Interpolates between 32dp at 0 and 64dp at 100: at density 1 and 50, this gives 32 * 50
        // / 100 + 32 = 48.
        int levelHeight = (int) (((imgFirstHeight - dp32) * percentage / 100) + dp32);
        int levelMarginTop = (int) (((startTop - lastTopMargin) * percentage / 100) + lastTopMargin);

        // Sizes are computed, but without a screen width no layout or position is applied.
        if (baseWidth == 0) return;

        // In right-to-left layouts startXPosition is 24dp, so at density 1 this gives 56 at 0 and
        // (24 - 48) + 56 = 32 at 100.
        int levelMarginRTL = (int) (((startXPosition - dp48) * percentage / 100) + dp56);
        // At 0 this gives startXPosition and at 100 it gives lastXPosition; with the numbers
        // above, 50 gives 295.
        int levelMarginLTR = (int) ((lastXPosition - startXPosition) * percentage / 100 + startXPosition);
        int levelMargin = isRtl ? levelMarginRTL : levelMarginLTR;
        //change height,marginStart,marginTop for showing effect
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) logo.getLayoutParams();

        // Width and height are kept equal, so the logo stays square. They are set only when they
        // change: setting them lays the page out again, which reports the offset again.
        if (layoutParams.width != levelHeight || layoutParams.height != levelHeight) {
            layoutParams.width = levelHeight;
            layoutParams.height = levelHeight;
            logo.setLayoutParams(layoutParams);
        }
        logo.setX(levelMargin);
        logo.setY(levelMarginTop);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookInShop event) {
        if (event != null && event.getID() != null) {
            Log.e("dev_user", " producer activity");
            // The book ID is passed on to getBookDetail with a null second argument; a missing
            // event or ID shows an error snackbar instead.
            getBookDetail(event.getID(), null);
        } else {
            showSnackBar(getString(R.string.get_book_detail_error));
        }
    }

    public void disableCollapse() {
        appBarLayout.setActivated(false);
        collapsingToolbar.setTitleEnabled(false);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Scroll flags of 0 stop the toolbar from scrolling, so the app bar no longer collapses or
        // expands.
        p.setScrollFlags(0);
        collapsingToolbar.setLayoutParams(p);
        collapsingToolbar.setActivated(false);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The app bar's layout params are changed in place, so requestLayout is needed for the
        // action bar height to take effect.
        layoutParams.height = UiUtils.getActionBarSize(this);
        appBarLayout.requestLayout();
    }
}
