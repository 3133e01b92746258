/*
 * Drives the app through Home's start and checks what it does at once: the version check with its
 * update dialog or forced download, the intro notices dialog, the shelves in the database, the
 * basket badge, and the alarm that posts bar notifications. Each test starts from a reset process
 * and a running server. home() picks English on the language screen and follows the app to Home.
 * The dialog, APK and alarm helpers then read what the app left behind.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.view_presenter.deepLink.DeepLinkActivity;
import com.elviro.Kawsar.view_presenter.producer.ProducerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import apphost.AppHost;

/** Home's start-up checks, the bar notifications and the app update. */
@RunWith(RobolectricTestRunner.class)
public class StartChecksJobsTest {

    /**
     * Reset before each test so Home meets a fresh install and the language screen comes first.
     * The server is started before any launch, so its address property is set when the app first
     * calls out.
     */
    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        ApiServer.setAppVersion("5.1.0.0", false);
    }

    /**
     * Launches the app, taps "en" on the first screen follow() settles on (the language screen of
     * a fresh install), and returns the activity the app then rests on. That is null when every
     * activity has finished.
     */
    static Activity home() throws Exception {
        AppHost.launch();
        AppHost.click(AppHost.follow(), "en");
        return AppHost.follow();
    }

    /** The shown dialog that has this view. */
    static Dialog dialogWith(int id) {
        // Scans every dialog shown so far but keeps only one still showing, so a dismissed dialog
        // that had the view doesn't count. The first match wins, and the result is null if none
        // matches.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    static String text(Dialog d, int id) {
        // Fails with a cast or null error if the dialog has no such view or it is not a TextView.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void homeChecksTheVersionShowsTheIntroNoticesAndMakesTheSystemShelves() throws Exception {
        Activity home = home();
        assertNull(dialogWith(R.id.download));  // the server's version is not newer
        // The count is read on its own thread and get() blocks until it returns; four shelves
        // exist right after the start.
        assertEquals(4, (int) Executors.newSingleThreadExecutor()
                .submit(() -> Database.getInstance(home).DaoAccess().getAllShelves(0).size()).get());

        // The intro dialog is found by its Next button, and it opens on notice 1 of 2.
        Dialog intro = dialogWith(R.id.next);
        assertEquals("1/2", text(intro, R.id.count));
        intro.findViewById(R.id.next).performClick();
        assertEquals("Notes on Light", text(intro, R.id.title));
        // Dismissing the shown notice drops it from the set, so the one left counts as 1/1, not
        // 2/2.
        intro.findViewById(R.id.box2).performClick();  // dismiss this one
        assertEquals("کتاب‌های رایگان", text(intro, R.id.title));
        assertEquals("1/1", text(intro, R.id.count));
        // Following a notice's link closes the dialog and starts the producer screen with that
        // link.
        intro.findViewById(R.id.box1).performClick();  // follow its link: the publisher
        assertFalse(intro.isShowing());
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProducerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("link").endsWith("/publishers/pbrosh"));
    }

    @Test
    public void homeShowsTheBasketBadgeOfASignedInUser() throws Exception {
        MoreJobsTest.signIn();
        // One product is put in the basket through the web service. The app is then closed and
        // launched again so Home shows the basket from its start.
        com.elviro.Kawsar.model.web_service.WebService.getInstance(AppHost.app())
                .addBasket(new ArrayList<>(java.util.Arrays.asList("p3n8v5r1")));
        AppHost.closeAll();
        AppHost.launch();
        Activity home = AppHost.follow();
        TextView badge = home.findViewById(R.id.top_search_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhoseDownloadFetchesTheApk() throws Exception {
        ApiServer.setAppVersion("5.2.0.0");
        Activity home = home();
        Dialog update = dialogWith(R.id.download);
        // The title is also the failure message, so a mismatch shows what the dialog said.
        assertTrue(text(update, R.id.title), text(update, R.id.title).contains("5.2.0.0"));
        update.findViewById(R.id.download).performClick();
        // settle() waits until the download's background work and the main looper are quiet before
        // the file is checked.
        AppHost.settle();
        assertApkFetchedAndInstallerAsked();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aForcedUpdateDownloadsAtOnceAndClosesTheScreen() throws Exception {
        ApiServer.setAppVersion("5.2.0.0", true);
        // follow() returns null here because Home finished and closeFinished() emptied the task.
        assertNull(home());  // Home closed itself
        assertApkFetchedAndInstallerAsked();
    }

    static void assertApkFetchedAndInstallerAsked() throws Exception {
        File apk = new File(AppHost.app().getExternalFilesDir(null), "paj.apk");
        assertTrue(apk.exists() && Files.size(apk.toPath()) > 0);
        Intent started;
        // Skips other activities started earlier. If no VIEW intent was started, started ends null
        // and the type check fails the test.
        do started = shadowOf(AppHost.app()).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    /** Fires the alarm that the app armed, at this local hour, and runs what it started. */
    static void fireAt(int hour, ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        TimeZone was = TimeZone.getDefault();
        // The default zone becomes a fixed offset that turns the current UTC hour into the wanted
        // hour. With UTC at 20 and hour 12, (12 - 20 + 24) % 24 = 16, so the zone is 16 hours
        // ahead and the local clock reads 12.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 24) % 24) * 3600000, "at" + hour));
        try {
            // Sending the alarm's PendingIntent runs what it targets, and settle() lets that work
            // finish under the shifted zone.
            alarm.operation.send();
            AppHost.settle();
        } finally {
            // The old zone comes back even when the alarm's work throws, so later tests keep the
            // real zone.
            TimeZone.setDefault(was);
        }
    }

    @Test
    public void theAlarmArmedAtStartPostsTheServersBarNoticesBetween8And23AndATapOpensTheLink() throws Exception {
        home();
        AlarmManager am = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm counts on the elapsed clock, so its trigger is compared with elapsedRealtime,
        // not wall time.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime());  // due now, on the clock of its type
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);

        // At 23 nothing is posted, and the alarm is armed again for a later time.
        fireAt(23, alarm);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        alarm = shadowOf(am).getNextScheduledAlarm();  // armed again
        assertTrue(alarm.triggerAtTime > SystemClock.elapsedRealtime());  // due later, not at once

        fireAt(12, alarm);
        // At 12 the server's notice is posted. Its tap intent opens the deep link screen with the
        // notice's link.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://books.example/document/1003-notes-on-light", tap.getStringExtra("link"));
    }
}
