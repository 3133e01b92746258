/*
 * Base activity that other screens extend: it builds the home presenter and model at creation,
 * shows messages, hosts two kinds of bottom sheet (book details and the basket), runs basket and
 * free-book web calls, and reacts to bus events. Both sheets are kept in the one bottomSheetDialog
 * field, so opening one replaces the reference the other used, and the handlers and web callbacks
 * dismiss whichever sheet it currently holds. Web calls run as Task instances on the AsyncTask
 * thread pool, each passing the result of backgroundWork to its onResponse. Book details arrive in
 * two steps: getBookDetail opens an empty sheet, the presenter fetches the data, and
 * BookDetailResponse fills the open sheet.
 */
package com.elviro.Kawsar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.ReLogin;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.Task;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.model.web_service.WebServiceResultBack;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.BasketAdapter;
import com.elviro.Kawsar.utils.BasketItem;
import com.elviro.Kawsar.utils.ClickIFace;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.LangHelper;
import com.elviro.Kawsar.utils.LoginUtil;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.SearchClickIFace;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityIface;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityModel;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityPresenter;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.CloseBottomSheet;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.OpenLib;
import com.elviro.Kawsar.view_presenter.home.frag.shop.view.AboutBookView;
import com.elviro.Kawsar.view_presenter.login.LoginActivity;
import com.elviro.Kawsar.view_presenter.search.SearchActivity;
import com.jetradar.multibackstack.BackStackActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HomeActivityIface so the presenter can deliver book details back through
 * BookDetailResponse, and SearchClickIFace so a search click opens SearchActivity.
 */
public class ParentActivity extends BackStackActivity implements HomeActivityIface, SearchClickIFace {
    @Nullable
    HomeActivityPresenter homeActivityPresenter;
    HomeActivityModel homeActivityModel;
    @Nullable
    BottomSheetDialog bottomSheetDialog;
    /**
     * Single worker thread: the logout work queued by ReLogin events runs one job at a time, in
     * arrival order, off the main thread.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    @Nullable
    AboutBookView aboutBookView;
    public boolean syncing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangHelper.setLanguage(this);
        // The model is handed to the presenter, so both must exist before any getBookDetail call
        // reaches the presenter.
        homeActivityModel = new HomeActivityModel(this);
        homeActivityPresenter = new HomeActivityPresenter(this,homeActivityModel);
    }

    /**
     * A null or empty message falls back to the unsuccess string, and digits pass through
     * UiUtils.convertNumbers before display; the text view is restyled to black on white, one
     * line, 72 dp tall and vertically centered.
     */
    public void showSnackBar(@Nullable String msg) {
        if (msg == null || msg.length() < 1)
            msg = getString(R.string.unsuccess);
        View parentLayout = findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(parentLayout, UiUtils.convertNumbers(this,msg), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.WHITE);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(UiUtils.getTypeface(this));
        tv.setTextSize(12);
        tv.setMaxLines(1);
        tv.setHeight(UiUtils.dpToPx(this, 72));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        snackbar.show();
    }

    /**
     * Same empty-message fallback as showSnackBar, but the text is shown as given, with no number
     * conversion, for the long duration.
     */
    public void showToast(@Nullable String msg) {
        if (msg == null || msg.length() < 1)
            msg = getString(R.string.unsuccess);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReLogin event) {
        if (aboutBookView != null)
            aboutBookView.checkLoginState();

        service.submit(() -> {
            LoginUtil.logout(this);

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseBottomSheet event) {
        if (event.isDone() && bottomSheetDialog != null)
            bottomSheetDialog.dismiss();
    }

    /**
     * When no sheet is showing, a new one is built around a fresh AboutBookView; when one is
     * showing, the existing view just receives the new detail, which is how the empty sheet opened
     * by getBookDetail gets filled. A null detail is passed straight through to setBookDetail.
     */
    public void showAboutBook(@Nullable BookDetail bookDetail, CartIface cartIface) {

        // Handler() binds to the calling thread's looper, so this method must run on the main
        // thread. The keyboard is hidden after 500 ms here and, for a new sheet, again at once and
        // after 1000 ms.
        new Handler().postDelayed(() -> UiUtils.hideKeyboard(this), 500);

        if (bottomSheetDialog == null || !bottomSheetDialog.isShowing()) {
            bottomSheetDialog = new BottomSheetDialog(this);
            // Removing all views from the sheet frame on dismiss detaches the AboutBookView, so
            // the next sheet starts from an empty frame.
            bottomSheetDialog.setOnDismissListener(dialog -> {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.removeAllViews();
            });


            // getSize gives the usable area and getRealSize the whole panel; getIdentifier returns
            // 0 when the platform has no such dimen, which leaves that bar at 0.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Resources resources = this.getResources();
            int navBar = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0)
                navBar = resources.getDimensionPixelSize(resourceId);
            @SuppressLint("InternalInsetResource") int statusBar = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusBar = resources.getDimensionPixelSize(resourceId);
            Point realSize = new Point();
            display.getRealSize(realSize);

            // the status bar is not counted when the display already reports the full real height
            if (navBar + statusBar + size.y == realSize.y)
                statusBar = 0;

            // Example: real height 2400, reported 2232, nav bar 120, status bar 48 gives 120 + 48
            // + 2232 = 2400, so statusBar becomes 0 and height is 2232; with a reported 2184 the
            // sum is 2352, statusBar stays, and height is 2184 - 48 = 2136.
            int height = size.y - (statusBar > 0 ? statusBar : 0);
            // This new view replaces any earlier one, so the ReLogin handler and the show listener
            // below both act on this instance.
            aboutBookView = new AboutBookView(this);
        UiUtils.hideKeyboard(this);
        new Handler().postDelayed(() -> UiUtils.hideKeyboard(this), 1000);

            aboutBookView.setBookDetail(this, bookDetail, cartIface, bottomSheetDialog);
            bottomSheetDialog.setContentView(aboutBookView);
            // Runs once the sheet is on screen, when the frame's bottom and height and the pin's
            // measured height can be read.
            bottomSheetDialog.setOnShowListener(dialog -> {
                FrameLayout bottomSheet3 = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                // Retrieve the current behavior and adjust using the desired value in px
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet3);
                View pinView = aboutBookView.getPinView();
                // Bottom minus height is the sheet's top edge, so the pin lands 12 px above the
                // visible bottom; for height 2136, a pin 150 tall and a sheet top of 1000, y =
                // 2136 - 150 - 1000 - 12 = 974 inside the sheet, which is 1974 on screen.
                pinView.setY(height - pinView.getMeasuredHeight() - (bottomSheet3.getBottom() - bottomSheet3.getHeight()) - 12);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    GradientDrawable gradient = new GradientDrawable();
                    @Override
                    public void onSlide(@NonNull View bottomSheet2, float slideOffset) {
                        // An offset of -1 means the sheet is fully hidden, so the dialog is closed
                        // rather than left open with nothing visible.
                        if (slideOffset == -1) {
                            bottomSheetDialog.dismiss();
                        }
                        gradient.setColor(Color.parseColor("#ffffff"));
                        // Above the collapsed state the radius shrinks linearly: at offset 0.6 it
                        // is 0.4 × 25 dp = 10 dp, at full expansion 0; at or below collapsed it
                        // stays 25 dp. setCornerRadius rounds all four corners.
                        if (slideOffset > 0) {
                            float rad = (1 - slideOffset) * UiUtils.dpToPx(ParentActivity.this, 25);
                            gradient.setCornerRadius(rad);
                        } else
                            gradient.setCornerRadius(UiUtils.dpToPx(ParentActivity.this, 25));
                        // Recomputed on every slide so the pin follows the sheet's moving top edge
                        // and stays at the visible bottom.
                        pinView.setY(height - pinView.getMeasuredHeight() - (bottomSheet2.getBottom() - bottomSheet3.getHeight()) - 12);
                        bottomSheet3.setBackground(gradient);
                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet2, int newState) {
                    }

                });
            });

            bottomSheetDialog.show();


        } else {
            // Reached while a sheet is showing, so the existing view is refreshed with the new
            // detail and cart callback instead of a second sheet being opened.
            if (aboutBookView == null)
                aboutBookView = new AboutBookView(this);
            aboutBookView.setBookDetail(this, bookDetail, cartIface, bottomSheetDialog);
        }

    }

    /**
     * Opens the sheet with no detail and a wait toast first, then asks the presenter; its answer
     * returns through BookDetailResponse, which finds the sheet still showing and fills it in
     * place.
     */
    public void getBookDetail(@Nullable String pocketId, @NonNull CartIface iface) {
        showAboutBook(null, iface);
        showToast(getString(R.string.wait));
        homeActivityPresenter.getBookDetail(pocketId,iface);
    }

    @SuppressLint("StaticFieldLeak")
    public void showBasketDialog(@NonNull PopupMenu.OnDismissListener onDismissListener) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.hide();
            bottomSheetDialog.dismiss();
        }else {
            bottomSheetDialog = new BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_basket, null);
            bottomSheetDialog.setContentView(view);

            TextViewEx order = view.findViewById(R.id.order);
            TextViewEx last_price = view.findViewById(R.id.last_price);
            TextViewEx price = view.findViewById(R.id.price);
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ParentActivity.this));

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Resources resources = this.getResources();
            int navBar = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0)
                navBar = resources.getDimensionPixelSize(resourceId);
            @SuppressLint("InternalInsetResource") int statusBar = 0;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusBar = resources.getDimensionPixelSize(resourceId);
            Point realSize = new Point();
            display.getRealSize(realSize);

            // the status bar is not counted when the display already reports the full real height
            if (navBar + statusBar + size.y == realSize.y)
                statusBar = 0;
            // The order button is the pin here, held at the visible bottom by the same formula as
            // the book sheet but without the 12 px gap.
            View pinView = view.findViewById(R.id.order);

            int height = size.y - (statusBar > 0 ? statusBar : 0);

            // The basket is fetched off the main thread; the adapter, the order action and the
            // show all wait for onResponse.
            new Task(this, true, new WebServiceResultBack() {
                @Override
                public void onResponse(@NonNull Object object) {
                    if (((ResultModel)object).isStatus()) {
                        Type listType = new TypeToken<List<BasketItem>>() {
                        }.getType();
                        ArrayList<BasketItem> result = GsonBuilder.getInstance().fromJson(((ResultModel)object).getData().toString(), listType);
                        // Defaults to 1 so a missing or unreadable meta leaves the order button
                        // active; only a total_pay_price of exactly 0 makes it do nothing.
                        // Example: a meta of {"total_pay_price":0} gives 0, while an empty meta or
                        // a parse error keeps 1.
                        int totalPrice = 1;

                        if (((ResultModel)object).getMeta().length() > 0) {
                            try {
                                JSONObject meta = new JSONObject(((ResultModel)object).getMeta());
                                if (meta.has("total_pay_price"))
                                    totalPrice = meta.getInt("total_pay_price");
                            } catch (Exception ignored) {
                            }

                        }
                        // Only items whose sum price is not 0.0 are passed to addToBasket, while
                        // the adapter below still lists every returned item.
                        G.getInstance().clearBasket();
                        for (BasketItem item:result)
                            if (item.getSumPrice()!=0.0)
                                G.getInstance().addToBasket(item.getId());

                        // Each removal click first expands the sheet, then passes this same
                        // listener to removeFromBasket so the rebuilt adapter keeps using it.
                        ClickIFace clickIFace = new ClickIFace() {
                            @Override
                            public void click(String id) {
                                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                                removeFromBasket(id, recyclerView, this,onDismissListener);
                                bottomSheetDialog.show();
                            }
                        };

                        BasketAdapter basketAdapter = new BasketAdapter(ParentActivity.this, result, clickIFace);
                        recyclerView.setAdapter(basketAdapter);


                        // A final copy is needed for the lambda; the value is fixed when this
                        // response arrives.
                        int finalTotalPrice = totalPrice;
                        order.setOnClickListener(view -> {
                            // G.reload is set on every click, even when the total is 0 and nothing
                            // else happens.
                            G.reload = true;

                            if(finalTotalPrice ==0) {
                                return;
                            }

                            // The cart page opens only when the observed basket meta value is
                            // nonzero and this sheet still shows, and the sheet is dismissed after it.
                            BottomSheetDialog sheet = bottomSheetDialog;
                            homeActivityModel.getBasketMeta().observe(ParentActivity.this, (value)->{

                            if(value == 0 || !sheet.isShowing()){
                                return;
                            }
                            String url = "https://store.example/cart?token=" + PrefManager.getInstance(ParentActivity.this).getToken() + "&device=1";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            sheet.dismiss();
                            });


                        });
                        // With an empty list the sheet is never shown and only the empty-basket
                        // message appears.
                        runOnUiThread(() -> {
                            if (result.size() > 0) {
                                bottomSheetDialog.show();
                                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                            }else
                                showSnackBar(ParentActivity.this.getResources().getString(R.string.empty_basket));

                        });
                    }else{
                        // A false status closes the sheet, notifies the caller directly and shows
                        // the server message.
                        bottomSheetDialog.dismiss();
                        onDismissListener.onDismiss(null);
                        showSnackBar(((ResultModel)object).getMessage());

                    }
                }

                @Override
                public void onError(@NonNull Exception exception) {
                    // A transport error only shows its message; the sheet has not been shown and
                    // the caller's listener is not called here.
                    showSnackBar(exception.getMessage());
                }
            }
            ){
                @Override
                public Object backgroundWork() {
                   // Runs on the thread pool; its return value is the object onResponse casts to
                   // ResultModel.
                   return WebService.getInstance(ParentActivity.this).getBasket();
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);

            // Same slide handling as the book sheet, except only the top corners are rounded: the
            // first four radii are the top-left and top-right x/y pairs, the last four, for the
            // bottom corners, are 0.
            bottomSheetDialog.setOnShowListener(dialog -> {
                FrameLayout bottomSheet3 = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                // Retrieve the current behavior and adjust using the desired value in px
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet3);
                pinView.setY(height - pinView.getMeasuredHeight() - (bottomSheet3.getBottom() - bottomSheet3.getHeight()));
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    GradientDrawable gradient = new GradientDrawable();

                    @Override
                    public void onSlide(@NonNull View bottomSheet2, float slideOffset) {
                        if (slideOffset == -1) {
                            bottomSheetDialog.dismiss();
                        }
                        gradient.setColor(Color.parseColor("#ffffff"));
                        if (slideOffset > 0) {
                            float rad = (1 - slideOffset) * UiUtils.dpToPx(ParentActivity.this, 25);
                            gradient.setCornerRadii(new float[]{rad, rad, rad, rad, 0, 0, 0, 0});
                        } else {
                            float rad = UiUtils.dpToPx(ParentActivity.this, 25);
                            gradient.setCornerRadii(new float[]{rad, rad, rad, rad, 0, 0, 0, 0});
                        }
                        pinView.setY(height - pinView.getMeasuredHeight() - (bottomSheet2.getBottom() - bottomSheet3.getHeight()));
                        bottomSheet3.setBackground(gradient);
                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet2, int newState) {
                    }

                });
            });
            // Clears the frame and tells the caller each time this basket sheet is dismissed,
            // including by the toggle branch of a later call.
            bottomSheetDialog.setOnDismissListener(dialog -> {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                bottomSheet.removeAllViews();
                onDismissListener.onDismiss(null);
            });

        }

    }

    /**
     * On success the sheet is closed, the message shown, a sync forced when a token is stored, and
     * CloseBottomSheet(true) plus OpenLib are posted; on a false status only a toast appears and
     * the sheet stays open. bottomSheetDialog must be non-null when a success arrives.
     */
    public void buyFreeBooks(String id) {
        new Task(this, true, new WebServiceResultBack() {
            @Override
            public void onResponse(@NonNull Object object) {
                if (((ResultModel) object).isStatus()) {
                    bottomSheetDialog.dismiss();
                    showSnackBar(((ResultModel) object).getMessage());
                    PrefManager prefManager = PrefManager.getInstance(ParentActivity.this);
                    // Sync starts only when a token is stored, and init must come before
                    // forceRefresh.
                    if (prefManager.getToken().length() > 0) {
                        SyncAdapterManager.init( ParentActivity.this);
                        SyncAdapterManager.forceRefresh(false);
                    }
                    EventBus.getDefault().post(new CloseBottomSheet(((ResultModel)object).isStatus()));
                    EventBus.getDefault().post(new OpenLib());
                }else
                    showToast(((ResultModel) object).getMessage());

            }

            @Override
            public void onError(@NonNull Exception exception) {
                showSnackBar(exception.getMessage());
                EventBus.getDefault().post(new CloseBottomSheet(false));
            }
        }){

            @Override
            public Object backgroundWork() {
                return WebService.getInstance(ParentActivity.this).buyFrees(id);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @SuppressLint("StaticFieldLeak")
    private void removeFromBasket(String id, @NonNull RecyclerView recyclerView, @NonNull ClickIFace clickIFace, @NonNull PopupMenu.OnDismissListener onDismissListener) {
        new Task(this, true, new WebServiceResultBack() {
            @Override
            public void onResponse(@NonNull Object array) {
                     ParentActivity.this.runOnUiThread(() -> {
                         // Responses that are not a ResultModel change nothing.
                         if (array instanceof ResultModel) {
                             if (((JSONArray) ((ResultModel) array).getData()).length() > 0) {
                                 Type listType = new TypeToken<List<BasketItem>>() {
                                 }.getType();
                                 ArrayList<BasketItem> result = GsonBuilder.getInstance().fromJson(((ResultModel) array).getData().toString(), listType);
                                 G.getInstance().clearBasket();
                                 for (BasketItem item : result)
                                     G.getInstance().addToBasket(item.getId());

                                 BasketAdapter basketAdapter = new BasketAdapter(ParentActivity.this, result, clickIFace);
                                 recyclerView.setAdapter(basketAdapter);

                             } else {
                                 G.getInstance().removeFromBasket(id);
                                 bottomSheetDialog.dismiss();
                                 onDismissListener.onDismiss(null);
                             }
                         }
                });
            }

            @Override
            public void onError(@NonNull Exception exception) {
                showSnackBar(exception.getMessage());
            }
        }){
            @Override
            public Object backgroundWork() {
                // The id is removed from the list returned by getBasketItem and what is left is
                // sent as the whole basket; an id not in the list leaves it unchanged.
                ArrayList<String> basketItem = G.getInstance().getBasketItem();
                basketItem.remove(id);
                return  WebService.getInstance(ParentActivity.this).addBasket(basketItem);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    // region implements methods

    @Override
    public void BookDetailResponse(BookDetail response, CartIface cartIface) {
        // Presenter callback; because getBookDetail already opened a sheet, this normally lands in
        // showAboutBook's update branch.
        showAboutBook(response, cartIface);
    }
    // endregion implements methods

    @Override
    public void click() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public void onBackPressed() {
        // When this screen is the task's root and not HomeActivity, back opens HomeActivity and
        // finishes this one instead of closing the task; in every other case normal back handling
        // runs.
        if (isTaskRoot()) {
            if (this instanceof HomeActivity) {
                super.onBackPressed();

            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        } else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Locale locale;
            // The stored short language code is uppercased and used as the locale language, set on
            // newConfig through both setLocale and the locale field before super handles the
            // change.
            locale = new Locale(PrefManager.getInstance(this).getLanguageShort().toUpperCase());
        newConfig.setLocale(locale);
        newConfig.locale = locale;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // Language is reapplied before super.onResume on every return to the screen.
        LangHelper.setLanguage(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard stops a second register on repeated onStart, which EventBus rejects; the
        // subscription lasts until onDestroy, so events still arrive while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here ends the subscription begun in onStart.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
