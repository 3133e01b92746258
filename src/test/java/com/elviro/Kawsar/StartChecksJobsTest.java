package com.elviro.Kawsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.producer.ProducerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import apphost.AppHost;

/** J3, J39, J40: Home's start-up checks, the bar notifications and the app update. */
@RunWith(RobolectricTestRunner.class)
public class StartChecksJobsTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        ApiServer.setAppVersion("5.1.0.0", false);
    }

    static Activity home() throws Exception {
        AppHost.launch();
        AppHost.click(AppHost.follow(), "en");
        return AppHost.follow();
    }

    /** The shown dialog that has this view. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void homeChecksTheVersionShowsTheIntroNoticesAndMakesTheSystemShelves() throws Exception {
        Activity home = home();
        assertNull(dialogWith(R.id.download));  // the server's version is not newer
        assertEquals(4, (int) Executors.newSingleThreadExecutor()
                .submit(() -> Database.getInstance(home).DaoAccess().getAllShelves(0).size()).get());

        Dialog intro = dialogWith(R.id.next);
        assertEquals("1/2", text(intro, R.id.count));
        intro.findViewById(R.id.next).performClick();
        assertEquals("Notes on Light", text(intro, R.id.title));
        intro.findViewById(R.id.box2).performClick();  // dismiss this one
        assertEquals("کتاب‌های رایگان", text(intro, R.id.title));
        assertEquals("1/1", text(intro, R.id.count));
        intro.findViewById(R.id.box1).performClick();  // follow its link: the publisher
        assertFalse(intro.isShowing());
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProducerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("link").endsWith("/publishers/pbrosh"));
    }

    @Test
    public void homeShowsTheBasketBadgeOfASignedInUser() throws Exception {
        MoreJobsTest.signIn();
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
        assertTrue(text(update, R.id.title), text(update, R.id.title).contains("5.2.0.0"));
        update.findViewById(R.id.download).performClick();
        AppHost.settle();
        assertApkFetchedAndInstallerAsked();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aForcedUpdateDownloadsAtOnceAndClosesTheScreen() throws Exception {
        ApiServer.setAppVersion("5.2.0.0", true);
        assertNull(home());  // Home closed itself
        assertApkFetchedAndInstallerAsked();
    }

    static void assertApkFetchedAndInstallerAsked() throws Exception {
        File apk = new File(AppHost.app().getExternalFilesDir(null), "paj.apk");
        assertTrue(apk.exists() && Files.size(apk.toPath()) > 0);
        Intent started;
        do started = shadowOf(AppHost.app()).getNextStartedActivity();
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
        assertEquals("application/vnd.android.package-archive", started.getType());
    }
}
