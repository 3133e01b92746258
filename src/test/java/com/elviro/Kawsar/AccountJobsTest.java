/*
 * Drives the whole app under Robolectric through its account flows: phone login with a wrong
 * number and a wrong code, login from the empty library, sign-in with a device account, a rejected
 * token, logout, profile edits and avatar upload, birth dates across calendars, gift codes and the
 * balance link. Each test starts after FreshProcess.reset and AppHost.startServer, launches the
 * app, and acts only on views found by their id names. ApiServer records purchases and issues the
 * confirmation codes the tests type. Every wait goes through until, which starts requested
 * activities, closes finished ones and runs requested syncs while the main looper advances, so
 * answers and screen changes land before a check reads them.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.profile.ProfileActivity;
import com.elviro.Kawsar.view_presenter.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apphost.AppHost;

/** Phone and Google sign-in, re-login on 401 and logout, profile, gift code and balance. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    /** Runs the app as the host does (starting and closing activities, syncing) until c holds; no waiting for
     *  quiet, since a focused field's cursor and the code page's timer never let the app be quiet. */
    static void until(BooleanSupplier c) throws Exception {
        // The deadline is 30 seconds of wall-clock time and is checked only after c fails, so a
        // condition that already holds returns on the first pass without idling.
        for (long end = System.currentTimeMillis() + 30000; ; ) {
            // Robolectric records activities the app starts but does not create them. Each round
            // takes the next recorded one and passes it, with its request code, to
            // AppHost.startActivity.
            ShadowActivity.IntentForResult next = shadowOf(AppHost.app()).getNextStartedActivityForResult();
            if (next != null) AppHost.startActivity(next.intent, next.requestCode);
            AppHost.closeFinished();
            AppHost.runRequestedSyncs();
            // Checked after the round of starting, closing and syncing, so c sees their effects.
            if (c.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused main looper's clock on by 50 ms and runs the main-thread
            // work that falls due. The 20 ms real sleep gives background threads time between
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The shown view with this id name in the activity's window or its latest dialog, or null. */
    static View view(Activity a, String id) {
        // Ids are looked up by resource name at run time, and getIdentifier returns 0 for a name
        // that is not in the resources.
        int n = a.getResources().getIdentifier(id, "id", a.getPackageName());
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a view in the dialog wins over one with the same
        // id name in the activity beneath it. A latest dialog that is no longer showing is
        // skipped.
        View v = d != null && d.isShowing() ? shown(d.getWindow().getDecorView(), n) : null;
        return v != null ? v : shown(a.getWindow().getDecorView(), n);
    }

    private static View shown(View v, int id) {
        // Any subtree that is not shown is pruned, so hidden views and the children of hidden
        // parents are never returned.
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        // Depth-first in child order: the first shown match wins.
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = shown(((ViewGroup) v).getChildAt(k), id);
                if (f != null) return f;
            }
        return null;
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    static void click(Activity a, String id) {
        // If no shown view has the id, this throws NullPointerException, which fails the test at
        // the step that expected the view.
        view(a, id).performClick();
    }

    /** Whether a snackbar on the activity shows this text. */
    static boolean snack(Activity a, String text) {
        View v = view(a, "snackbar_text");
        // Uses contains rather than equals, so the check holds even when the snackbar shows more
        // text around the message.
        return v != null && ((TextView) v).getText().toString().contains(text);
    }

    /** The spinner of a profile row (an empty one while the row is hidden). */
    static Spinner spinner(Activity a, String row) {
        View v = view(a, row);
        // An empty Spinner has getCount 0, so until can keep polling a row that is still hidden
        // without a null check.
        return v != null ? v.findViewById(R.id.profile_row_spinner) : new Spinner(a);
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Starts the app from the launcher (picking Farsi on a first start) and returns Home. */
    static Activity home() throws Exception {
        return home("fa");
    }

    static Activity home(String lang) throws Exception {
        AppHost.launch();
        Activity a = AppHost.follow();
        // The language page is clicked only when it is the first screen followed. follow is then
        // called again to reach the next screen.
        if (a instanceof Lang) AppHost.click(a, lang);
        a = AppHost.follow();
        // String.valueOf puts the unexpected activity, or null, into the failure message.
        assertTrue(String.valueOf(a), a instanceof HomeActivity);
        return a;
    }

    /** Runs this on a worker thread, as the app reads its databases. */
    static <T> T off(java.util.concurrent.Callable<T> c) throws Exception {
        // Runs c on a new single-thread executor and blocks on get, so an exception thrown by c
        // comes back wrapped in ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(c).get();
    }

    /** Logs a known user (one who has bought a book) in by phone in the More tab; returns Home showing MoreFragment. */
    static Activity loginInMoreTab(String phone) throws Exception {
        return loginInMoreTab(phone, "fa");
    }

    static Activity loginInMoreTab(String phone, String lang) throws Exception {
        // The server keys users by the number with the 98 prefix, the same key lastCode is given
        // below.
        ApiServer.markBought("98" + phone, "p3n8v5r1");
        Activity home = home(lang);
        AppHost.click(home, "l_item_more");
        // Each screen change is awaited before typing, since the tab and the code page appear
        // asynchronously.
        until(() -> view(home, "phone_edit") != null);
        type(home, "phone_edit", phone);
        click(home, "login");
        until(() -> view(home, "confirm_code") != null);
        // The code typed is the last one ApiServer issued for this number.
        type(home, "confirm_code", ApiServer.lastCode("98" + phone));
        click(home, "confirm");
        until(() -> view(home, "more_row_profile") != null);
        return home;
    }

    @Test
    public void phoneLoginInTheMoreTabChecksNumberAndCodeThenBringsTheLibrary() throws Exception {
        ApiServer.markBought("989120000001", "p3n8v5r1");  // the user exists and has bought one book
        Activity home = home();
        AppHost.click(home, "l_item_more");
        until(() -> view(home, "phone_edit") != null);
        assertTrue(((Spinner) view(home, "country_code")).getCount() > 0);  // from city.db

        // Nine digits are rejected with a snackbar, and no code page opens.
        type(home, "phone_edit", "912000000");
        click(home, "login");
        until(() -> snack(home, home.getString(R.string.login_phone_number_incorrect)));

        type(home, "phone_edit", "9120000001");
        click(home, "login");
        until(() -> view(home, "confirm_code") != null);
        // A code the server never issued, so confirmation fails.
        type(home, "confirm_code", "00000");
        click(home, "confirm");
        until(() -> snack(home, "The code is wrong."));

        click(home, "change_phone");  // a second visit to the code page
        until(() -> view(home, "phone_edit") != null);
        // The phone field is not retyped, so the login click reuses the number still in it.
        click(home, "login");
        until(() -> view(home, "confirm_code") != null);
        type(home, "confirm_code", ApiServer.lastCode("989120000001"));
        click(home, "confirm");
        until(() -> view(home, "more_row_profile") != null);

        // After confirmation a token is stored and the bought book is in the local library. The
        // library is read on a worker thread, as the app reads it.
        assertTrue(PrefManager.getInstance(home).getToken().length() > 0);
        assertEquals(1, (int) off(() -> Database.getInstance(home).DaoAccess().isBookInLibExist("p3n8v5r1")));
        // The task holds only Home, so no separate login screen was left stacked over it.
        assertEquals(1, AppHost.task.size());
    }

    @Test
    public void loginActivityFromTheEmptyLibraryRegistersANewPhoneInTheProfile() throws Exception {
        Activity home = home();
        AppHost.click(home, "l_item_my_lib");
        until(() -> view(home, "open_login") != null);
        click(home, "open_login");
        // Waits for both the activity and its field, because the fragment's views arrive after the
        // activity itself.
        until(() -> AppHost.top() instanceof LoginActivity && view(AppHost.top(), "phone_edit") != null);
        AppHost.task.get(AppHost.task.size() - 1).controller.recreate();  // the system makes the page again (e.g. night mode)
        until(() -> view(AppHost.top(), "phone_edit") != null);
        // Read again after recreate, because the recreated page is a new activity instance.
        Activity login = AppHost.top();
        type(login, "phone_edit", "9120000002");
        click(login, "login");
        until(() -> view(login, "confirm_code") != null);
        type(login, "confirm_code", ApiServer.lastCode("989120000002"));
        click(login, "confirm");

        // A number unknown to the server leads on to the profile page, which shows the full number
        // with its prefix.
        until(() -> AppHost.top() instanceof ProfileActivity && view(AppHost.top(), "profile_row_phone") != null);
        Activity profile = AppHost.top();
        assertTrue(((TextView) view(profile, "profile_row_phone").findViewById(R.id.profile_row_value)).getText().toString().contains("989120000002"));
        click(profile, "back");
        until(() -> AppHost.top() instanceof HomeActivity);
    }

    @Test
    public void googleSignInSendsTheAccountsTokenToTheServer() throws Exception {
        Activity home = home();
        AppHost.click(home, "l_item_more");
        until(() -> view(home, "root_google") != null);
        click(home, "root_google");  // no Google account on the device: the sign-in fails
        until(() -> home.getString(R.string.unsuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt leaves the token as an empty string.
        assertEquals("", PrefManager.getInstance(home).getToken());

        // Robolectric's AccountManager shadow now holds one account of the Google type for the
        // second attempt.
        shadowOf(AccountManager.get(home)).addAccount(new Account("reader@mail.example", "com.google"));
        click(home, "root_google");
        until(() -> AppHost.top() instanceof ProfileActivity);  // a first sign-in registers
        assertTrue(PrefManager.getInstance(home).getToken().length() > 0);
        assertEquals("reader@mail.example", PrefManager.getInstance(home).getUserAccount().getEmail());
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreenOnceAndLogoutGoesBackToSplash() throws Exception {
        home();
        // Closes every activity, so the next launch starts cold with the planted token.
        AppHost.closeAll();
        PrefManager.getInstance(AppHost.app()).setToken("expired");  // a token the server no longer knows
        AppHost.launch();
        until(() -> AppHost.top() instanceof LoginActivity);
        // uptimeMillis is the Robolectric clock that idleFor moves on. At 50 ms per round, the
        // wait below takes about 100 rounds of until.
        long t = SystemClock.uptimeMillis();
        until(() -> SystemClock.uptimeMillis() > t + 5000);  // every call that needs the user has answered 401
        int logins = 0;
        // Counts LoginActivity records in the task: several 401 answers must still open only one
        // login screen.
        for (AppHost.Rec r : AppHost.task) if (r.controller.get() instanceof LoginActivity) logins++;
        assertEquals(1, logins);
        assertEquals("", PrefManager.getInstance(AppHost.app()).getToken());
        AppHost.closeAll();

        Activity home = loginInMoreTab("9120000003");
        click(home, "more_row_support_logout");
        click(home, "btn_pos");
        // Logout is complete once the task holds a single Home that is not the old one.
        until(() -> AppHost.task.size() == 1 && AppHost.top() != home && AppHost.top() instanceof HomeActivity);
        assertEquals("", PrefManager.getInstance(home).getToken());
        // The bought book's library row is gone after logout.
        assertEquals(0, (int) off(() -> Database.getInstance(home).DaoAccess().isBookInLibExist("p3n8v5r1")));
        AppHost.settle();  // the new Home's requests end here, not in the next test's fresh process
    }

    /** The More tab's profile row, tapped once the profile has loaded. */
    static void openProfile(Activity home) throws Exception {
        // The row is tapped on every round until the profile page shows, since an early tap may
        // come before the profile has loaded.
        until(() -> {
            View row = view(home, "more_row_profile");
            if (row != null) row.performClick();
            return view(home, "profile_row_phone") != null;
        });
    }

    /** A turn of a date wheel to this index. */
    static void turn(NumberPicker wheel, int index) throws Exception {
        // setValueInternal is private in NumberPicker. Calling it with notify true fires the
        // value-change listener as a user scroll would, which setValue does not do.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(wheel, index, true);
    }

    @Test
    public void profileShowsEditsSavesAndUploadsTheAvatar() throws Exception {
        Activity home = loginInMoreTab("9120000004");
        openProfile(home);
        // The balance is read in Persian digits, and ۰ is zero, as expected for a new account.
        assertTrue(text(home, "more_top_profile_balance_title").startsWith("۰"));

        click(home, "profile_row_birth_date");  // Jalali: Shahrivar has 31 days, Mehr 30
        NumberPicker month = (NumberPicker) view(home, "month_selector"), day = month.getRootView().findViewById(R.id.day_selector);
        // Wheel indices count from 0, so index 5 is the sixth month and index 6 the seventh. Their
        // day wheels end at 30 and 29, giving 31 and 30 days.
        turn(month, 5);
        assertEquals(31, day.getMaxValue() + 1);
        turn(month, 6);
        assertEquals(30, day.getMaxValue() + 1);
        click(home, "ok");

        ((TextView) view(home, "profile_row_name").findViewById(R.id.profile_row_value)).setText("Sara");
        click(home, "ll_more_info");
        // Waits until both spinners hold more than one entry, so index 1 is in range.
        until(() -> spinner(home, "profile_row_country").getCount() > 1 && spinner(home, "profile_row_job").getCount() > 1);
        // Choosing index 1 sets the job row's chosen id, which the saved profile must then carry
        // as non-null.
        spinner(home, "profile_row_job").setSelection(1);
        click(home, "btn_save");
        until(() -> home.getString(R.string.operation_complete).equals(ShadowToast.getTextOfLatestToast()));
        String saved = PrefManager.getInstance(home).getProfile().replace("\\/", "/");  // the server's answer
        // Month index 6 with an untouched day wheel gives 1331/7/1. The year wheel was not turned.
        assertTrue(saved, saved.contains("\"name\":\"Sara\"") && saved.contains("\"birthday\":\"1331/7/1\"") && !saved.contains("\"job\":null"));

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();  // the picture the system picker gives
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // openInputStream on this content Uri now returns the PNG bytes, with a new stream made
        // for each call.
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        // Clears the save's toast, so the wait below needs a new one from the upload.
        ShadowToast.reset();
        click(home, "btn_camera");
        Intent pick = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker's result to the activity, as the system would after a pick.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        until(() -> home.getString(R.string.operation_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBirthDateSavedInEnglishShowsAgainAsTheJalaliDate() throws Exception {
        Activity home = loginInMoreTab("9120000006", "en");
        openProfile(home);
        click(home, "profile_row_birth_date");  // Gregorian wheels: 1954/2/5
        NumberPicker year = (NumberPicker) view(home, "year_selector"), month = year.getRootView().findViewById(R.id.month_selector);
        // Indices 3, 1 and 4 give 1954, February and day 5. In the Jalali calendar, 1954/2/5 is
        // day 16 of month 11 of 1332.
        turn(year, 3);
        turn(month, 1);
        turn(year.getRootView().findViewById(R.id.day_selector), 4);
        click(home, "ok");
        click(home, "btn_save");
        until(() -> home.getString(R.string.operation_complete).equals(ShadowToast.getTextOfLatestToast()));

        click(home, "back");
        // The profile page closes first, so the date shown after reopening is read from the saved
        // profile.
        until(() -> view(home, "profile_row_phone") == null);
        openProfile(home);
        assertEquals("1332/11/16", ((TextView) view(home, "profile_row_birth_date").findViewById(R.id.profile_row_value)).getText().toString());
    }

    @Test
    public void giftCodesCreditTheAccountAndIncreaseBalanceOpensTheStore() throws Exception {
        Activity home = loginInMoreTab("9120000005");
        click(home, "more_row_gift_code");
        home.sendBroadcast(new Intent("SYNC_FINISHED"));  // a sync ends while the dialog is open
        // idle runs the broadcast's receivers now, while the gift dialog is still open.
        shadowOf(Looper.getMainLooper()).idle();
        type(home, "edt_gift_code", "NOPE");
        click(home, "btn_pos");
        until(() -> snack(home, "This gift code is not valid."));

        click(home, "more_row_gift_code");
        type(home, "edt_gift_code", "GIFT1000");
        click(home, "btn_pos");
        until(() -> snack(home, home.getString(R.string.operation_complete)));
        // ۱۰۰۰ is 1000 in Persian digits: the gift's credit reaches the balance header.
        until(() -> text(home, "more_top_profile_balance_title").startsWith("۱۰۰۰"));

        click(home, "more_row_increase_account_balance");
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store opens outside the app as a VIEW intent, and its link carries the user's token.
        assertTrue(store.getDataString().contains("cart?token=" + PrefManager.getInstance(home).getToken()));
    }
}
