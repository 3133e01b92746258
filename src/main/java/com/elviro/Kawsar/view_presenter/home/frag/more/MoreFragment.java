/*
 * Shows the account screen: a collapsing header with avatar, name and balance, plus rows that open
 * settings, profile, bookmarks, history, notes, help pages, gift-code entry, balance top-up and
 * logout. Profile data arrives in two steps: cached profile JSON from preferences is painted
 * first, then the presenter's getProfile reply comes through the getProfile callback, which
 * replaces the header text and keeps the list for the profile screen. An app bar offset listener,
 * added in onResume and removed in onStop, turns scrolling into a 0–100 expansion value that
 * transitionTitle uses to resize the avatar and slide the title block. init needs the presenter to
 * exist already, because it calls getProfile on it.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.Splash;
import com.elviro.Kawsar.model.view_model.UserClass;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.DialogGiftCodeIFace;
import com.elviro.Kawsar.utils.DialogIFace;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.about.AboutActivity;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.BookMarkFragment;
import com.elviro.Kawsar.view_presenter.home.frag.more.iFace.MoreIFace;
import com.elviro.Kawsar.view_presenter.home.frag.more.model.MoreModel;
import com.elviro.Kawsar.view_presenter.home.frag.more.presenter.MorePresenter;
import com.elviro.Kawsar.view_presenter.home.frag.note.NoteFragment;
import com.elviro.Kawsar.view_presenter.home.frag.profile.ProfileFragment;
import com.elviro.Kawsar.view_presenter.home.frag.setting.SettingFragment;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.StudyHistoryFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MoreIFace, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Set by the one-argument constructor; it stays null when the no-argument constructor builds
     * the fragment.
     */
    Activity parentActivity;

    /**
     * Created in onViewCreated; click handlers, dialog callbacks and onRefresh all call it, and
     * onRefresh checks it for null first.
     */
    @NonNull
    MorePresenter morePresenter;

    private UserClass userInfo;
    /**
     * Stays null until the first non-empty profile result arrives; the profile row checks it and
     * shows a wait message while it is null.
     */
    private List<Object> userInfoList;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private TextView txtBalance, txtName;
    private LinearLayout llTitle;
    private CircleImageView imgTitle;

    /**
     * Pixel sizes converted from dp in init; transitionTitle interpolates between them.
     */
    private float dp56, dp48, dp32;
    private float margin20, margin10;
    private AppBarLayout appBarLayout;
    /**
     * startTop is the title's Y when fully expanded, (192dp − 48dp) / 2 = 72dp in pixels;
     * lastTopMargin is the avatar's top margin when collapsed, 56dp / 2 − 32dp / 2 = 12dp.
     */
    private float startTop, lastTopMargin;
    /**
     * Avatar side length at full expansion, 128dp in pixels; it shrinks to dp32 when collapsed.
     */
    private float imgFirstHeight;
    /**
     * Screen width in pixels, read once in init; RTL placement measures back from this right edge.
     */
    private float baseWidth;
    private float startXPosition;
    private boolean isRtl;

    public MoreFragment() {
    }

    public MoreFragment(Activity activity) {
        parentActivity = activity;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater layoutInflater,
                      @Nullable ViewGroup viewGroup,
                      @Nullable Bundle savedInstance) {
        return layoutInflater.inflate(R.layout.fragment_more, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws if the fragment has no activity; the presenter must exist before
        // init, which calls getProfile on it.
        morePresenter = new MorePresenter(this, new MoreModel(Objects.requireNonNull(getActivity())));
        init(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header animation runs only while the fragment is resumed; onStop removes the same
        // listener.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        appBarLayout.removeOnOffsetChangedListener(this);
    }


    @Override
    public void onClick(View view) {
        // An empty fragName means the switch handled the click itself; a case that sets it is
        // routed to AboutActivity after the switch.
        String fragName = "";
        String fragTitle = "";
        Intent intent;
        switch (view.getId()) {
            case R.id.more_row_support_about:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://info.example/page/about"));
                startActivity(intent);
                break;
            // Only this case sets fragName, so only it reaches the AboutActivity launch below.
            case R.id.more_row_support_contact_us:
                fragTitle = MoreFragment.this.getActivity().getResources().getString(R.string.more_support_contact_us);
                fragName = "contactUs";
                break;
            case R.id.more_row_support_tutorial:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/help"));
                startActivity(intent);
                break;
            case R.id.more_top_profile_setting:
                // Navigation rows do nothing unless the host is HomeActivity, which provides
                // replaceFragmentMain.
                if (getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).replaceFragmentMain(SettingFragment.newInstance());
                break;
            case R.id.more_row_gift_code:
                showGiftCode();
                break;
            case R.id.more_row_increase_account_balance:
                // The stored token is placed straight into the top-up URL's query string.
                ActivityManager.openBrowser(getActivity(), "https://shop.example/cart?token=" + PrefManager.getInstance(getActivity()).getToken() + "&just_sharj=1&header=0&footer=0");
                break;
            case R.id.more_row_profile:
                if (getActivity() instanceof HomeActivity) {
                    // userInfoList is filled only by a non-empty getProfile result, so before that
                    // the user sees a wait message instead.
                    if (userInfoList != null)
                        ((HomeActivity) getActivity()).replaceFragmentMain(new ProfileFragment(userInfoList));
                    else
                        ((HomeActivity) getActivity()).showSnackBar(getString(R.string.wait));
                }
                break;
            case R.id.more_row_study_bookmark:
                if (getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).replaceFragmentMain(new BookMarkFragment());
                break;
            case R.id.more_row_study_history:
                if (getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).replaceFragmentMain(new StudyHistoryFragment());
                break;
            case R.id.more_row_study_note:

                // Unlike the other study rows, this one launches NoteFragment through an Intent
                // rather than replaceFragmentMain.
                if (getActivity() instanceof HomeActivity)
                    getActivity().startActivity(new Intent(getActivity(), NoteFragment.class));
                break;
            case R.id.more_row_support_faq:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/faq?header=0&footer=0"));
                startActivity(browserIntent);
                break;
            case R.id.more_row_support_logout:
                // Only the positive button acts: it asks the presenter to log out, and the answer
                // comes back through logoutFinished.
                DialogIFace dialogIFace = new DialogIFace() {
                    @Override
                    public void posClickList() {
                        morePresenter.logout();
                    }

                    @Override
                    public void negClickList() {
                    }
                };
                // The cast requires the host activity to be a ParentActivity.
                DialogClass.showDialogBottomSheet((ParentActivity) MoreFragment.this.getActivity(), getString(R.string.warning),
                        getString(R.string.account_logout_title), "", "", dialogIFace);
                break;

        }
        // userInfo starts as the blank UserClass from init and is replaced by the profile result,
        // so these extras carry whatever that object holds at click time.
        if (!fragName.equals("")) {
            intent = new Intent(getActivity(), AboutActivity.class);
            intent.putExtra("fragment", fragName);
            intent.putExtra("title", fragTitle);
            intent.putExtra("name", userInfo.getName());
            intent.putExtra("phone", userInfo.getPhone());
            intent.putExtra("email", userInfo.getEmail());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // verticalOffset runs from 0 when expanded to minus the scroll range when collapsed, so
        // percentage is the collapsed fraction: an offset of −120 with a range of 160 gives 0.75.
        // With a zero range and zero offset the float division gives NaN, which casts to 0.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        int perc = (int) (percentage * 100);

        // At 85% collapsed or more both texts shrink to 13sp; below that they return to 17sp.
        if (percentage >= .85f) {
            txtBalance.setTextSize(13);
            txtName.setTextSize(13);
        } else {
            txtBalance.setTextSize(17);
            txtName.setTextSize(17);
        }

        // Converts the collapsed percent into an expansion percent: 75 collapsed becomes |75 −
        // 100| = 25.
        transitionTitle(Math.abs(perc - 100));
    }

    private void showGiftCode() {
        DialogGiftCodeIFace dialogGiftCodeIFace = new DialogGiftCodeIFace() {
            @Override
            public void posClickList(String text) {
                // The entered text goes to the presenter, whose answer arrives in giftCodeResult.
                morePresenter.submitGiftCode(text);
            }

            @Override
            public void negClickList() {

            }
        };
        DialogClass.showGiftCodeDialog((ParentActivity) getActivity(), dialogGiftCodeIFace);
    }

    private void init(View view) {
        mySwipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reuses onRefresh, which repaints from the cached prefs and reloads the
        // profile.
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            onRefresh();
        });

        view.findViewById(R.id.more_row_support_about).setOnClickListener(this);
        view.findViewById(R.id.more_row_support_contact_us).setOnClickListener(this);
        view.findViewById(R.id.more_row_support_tutorial).setOnClickListener(this);
        view.findViewById(R.id.more_top_profile_setting).setOnClickListener(this);
        view.findViewById(R.id.more_row_gift_code).setOnClickListener(this);
        view.findViewById(R.id.more_row_increase_account_balance).setOnClickListener(this);
        view.findViewById(R.id.more_row_profile).setOnClickListener(this);
        view.findViewById(R.id.more_row_study_bookmark).setOnClickListener(this);
        view.findViewById(R.id.more_row_study_note).setOnClickListener(this);
        view.findViewById(R.id.more_row_study_history).setOnClickListener(this);
        view.findViewById(R.id.more_row_support_faq).setOnClickListener(this);
        view.findViewById(R.id.more_row_support_logout).setOnClickListener(this);

        // A blank UserClass stands in until getProfile delivers data, so the contact-us path has
        // an object to read before then.
        userInfo = new UserClass();
        morePresenter.getProfile();

        llTitle = view.findViewById(R.id.ll_title);
        imgTitle = view.findViewById(R.id.more_top_profile_img);
        txtBalance = view.findViewById(R.id.more_top_profile_balance_title);
        txtName = view.findViewById(R.id.more_top_profile_name);
        appBarLayout = view.findViewById(R.id.appbar);
        try {
            // Paints the cached profile at once: the stored string is parsed as a JSON array and
            // its first object is read. Any parse failure or missing entry leaves the header text
            // as it is.
            JSONObject json = new JSONArray(PrefManager.getInstance(getActivity()).getProfile()).getJSONObject(0);
            if (json.has("name"))
                txtName.setText(json.get("name").toString());

            // Missing credit shows " - "; a unit, when present, is appended after a space, so
            // credit 500 with unit U shows "500 U".
            if (json.has("credit"))
                txtBalance.setText(json.get("credit").toString());
            else
                txtBalance.setText(" - ");

            if (json.has("unit"))
                txtBalance.setText(txtBalance.getText().toString() + " " + json.get("unit").toString());
        } catch (Exception ignored) {
        }

        // Every size below is a pixel value for the current display density.
        isRtl = UiUtils.isRTLLang(getActivity());
        margin10 = UiUtils.convertDpToPixel(getActivity(), 10f);
        margin20 = UiUtils.convertDpToPixel(getActivity(), 20f);
        margin20 = UiUtils.convertDpToPixel(getActivity(), 16f);
        dp32 = UiUtils.convertDpToPixel(getActivity(), 32f);
        dp48 = UiUtils.convertDpToPixel(getActivity(), 48f);
        dp56 = UiUtils.convertDpToPixel(getActivity(), 56f);
        lastTopMargin = dp56 / 2f - dp32 / 2f;
        imgFirstHeight = UiUtils.convertDpToPixel(getActivity(), 128f);
        startTop = (UiUtils.convertDpToPixel(getActivity(), 192f) - dp48) / 2f;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        baseWidth = metrics.widthPixels;

        // RTL mirrors the header: the title is placed left of the avatar, measured back from the
        // screen width, and the avatar is pinned to the right with a right margin.
        if (isRtl) {
            startXPosition = baseWidth - imgFirstHeight - dp32 - margin10 - llTitle.getWidth();
            llTitle.setX(startXPosition);
            llTitle.setY(startTop);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) txtName.getLayoutParams();
            txtName.setLayoutParams(llp);
            txtBalance.setLayoutParams(llp);

            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) imgTitle.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            lp.rightMargin = (int) margin20;
            imgTitle.setLayoutParams(lp);
        } else {
            // The title starts after the 128dp avatar plus margins; at density 1 that is 128 + 16
            // + 10 = 154 pixels, because margin20 holds the 16dp value set last above.
            startXPosition = imgFirstHeight + margin20 + margin10;
            llTitle.setX(startXPosition);
            llTitle.setY(startTop);
        }
    }

    // Interpolates avatar size/position and title position between the collapsed (0) and expanded (100) toolbar states
    private void transitionTitle(float percentage) {


        // Avatar side interpolates linearly from dp32 at 0 to imgFirstHeight at 100; at 50 with
        // density 1, (128 − 32) × 0.5 + 32 = 80 pixels.
        int width = (int) ((imgFirstHeight - dp32) * percentage / 100 + dp32);
        // Top margin moves from lastTopMargin (12dp) when collapsed to dp32 when expanded.
        int marginTop = (int) ((dp32 - lastTopMargin) * percentage / 100 + lastTopMargin);

        int x;
        if (isRtl) {
            // A zero screen width leaves every position untouched for this update.
            if (baseWidth == 0)
                return;
            // The avatar's right edge sits between margin10 (collapsed) and dp32 (expanded) from
            // the screen's right edge, and the title ends margin10 to the left of the avatar.
            x = (int) (baseWidth - (margin10 + (dp32 - margin10) * percentage / 100) - width);
            llTitle.setX(x - (margin10 + llTitle.getWidth()));
        } else {
            // The avatar's left margin moves from margin10 when collapsed to dp32 when expanded,
            // and the title starts right at the avatar's right edge.
            x = (int) (margin10 + (dp32 - margin10) * percentage / 100);
            llTitle.setX(x + width);
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) imgTitle.getLayoutParams();
        // The app bar reports its offset on every layout: new params only when they change, or
        // the layout they request reports the offset again and never ends.
        if (lp.width != width || lp.leftMargin != x || lp.topMargin != marginTop) {
            lp.width = width;
            // Height follows width so the avatar stays square.
            lp.height = width;
            lp.leftMargin = x;
            lp.topMargin = marginTop;
            imgTitle.setLayoutParams(lp);
        }

        // a is the title's collapsed Y, which centres it in a 56dp bar; y slides from a at 0 to
        // startTop at 100.
        int a = (int) (dp56 / 2f) - llTitle.getHeight() / 2;
        int y = (int) ((startTop - a) * percentage / 100 + a);
        llTitle.setY(y);
    }

    @Override
    public void giftCodeResult(String msg) {
        // A null message skips the snackbar, but the profile is still reloaded so the header shows
        // the updated balance.
        if (msg != null)
            ((ParentActivity) getActivity()).showSnackBar(msg);
        morePresenter.getProfile();

        // With a non-empty token, the sync adapter is initialised and a forced refresh is
        // requested after every gift-code result.
        if (PrefManager.getInstance(getActivity()).getToken().length() > 0) {
            SyncAdapterManager.init(getActivity());
            SyncAdapterManager.forceRefresh(true);
        }
    }

    @Override
    public void goToIncreaseBalance(String url) {
        // Opens the URL handed over by the presenter with an ACTION_VIEW intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void getProfile(List<Object> list) {
        // The spinner stops first, so an empty or null result still ends the refresh; such a
        // result changes nothing else.
        mySwipeRefreshLayout.setRefreshing(false);
        if ((list == null) || (list.size() == 0))
            return;
        userInfo = ((UserClass) list.get(0));
        // Credit passes through UiUtils.convertNumbers before the unit is appended after a space.
        txtBalance.setText(UiUtils.convertNumbers(getContext(), userInfo.getCredit()) + " " + userInfo.getUnit());

        // Falls back to the phone number when the name is null or empty.
        if (userInfo.getName() != null && userInfo.getName().length() > 0) {
            txtName.setText(UiUtils.convertNumbers(getContext(), userInfo.getName()));
        } else {
            txtName.setText(UiUtils.convertNumbers(getContext(), userInfo.getPhone()));
        }
        if (userInfo.getImage() != null && !userInfo.getImage().equals(""))
            UiUtils.loadImage(getActivity(), imgTitle, userInfo.getImage());

        // Stored last, so the profile row opens the profile screen only after a non-empty result
        // has been painted.
        userInfoList = list;
    }

    @Override
    public void logoutFinished(boolean isLogout) {
        // On a true result the host activity finishes and the splash screen starts; a false result
        // leaves the screen as it is.
        if (isLogout) {
            getActivity().finish();
            startActivity(new Intent(getContext(), Splash.class));
        }
    }

    @Override
    public void onRefresh() {
        // Does nothing until onViewCreated has built the presenter.
        if (morePresenter != null) {
            try {
                // Same cached repaint as in init, run before the presenter reload so the stored
                // values show at once.
                JSONObject json = new JSONArray(PrefManager.getInstance(getActivity()).getProfile()).getJSONObject(0);
                if (json.has("name"))
                    txtName.setText(json.get("name").toString());

                if (json.has("credit"))
                    txtBalance.setText(json.get("credit").toString());
                else
                    txtBalance.setText(" - ");

                if (json.has("unit"))
                    txtBalance.setText(txtBalance.getText().toString() + " " + json.get("unit").toString());
            } catch (Exception ignored) {
            }
            // The presenter answers through getProfile, which also stops the refresh spinner.
            morePresenter.getProfile();
        }
    }
}
