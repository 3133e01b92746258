/*
 * Checks the launch path of a fresh install: the language screen, then Home, then Home directly on
 * the next launch. It also checks that each of Home's tabs puts its own fragment into the frame
 * container. Each test starts from a reset process and a running server.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.home.HomeFragment;
import com.elviro.Kawsar.view_presenter.home.frag.more.EmptyFragment;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.LibFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.ShopFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** The start from the launcher, and Home's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    /**
     * Returns the visible fragment in the frame container, where the tabs swap their screens, or
     * null if none is there.
     */
    static Fragment shown(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (f.isVisible() && f.getId() == R.id.frame) return f;
        return null;
    }

    @Test
    public void aFreshInstallShowsLangThenHomeOnceALanguageIsPicked() throws Exception {
        AppHost.launch();
        Activity lang = AppHost.follow();
        assertEquals(Lang.class, lang.getClass());

        AppHost.click(lang, "en");
        assertEquals(HomeActivity.class, AppHost.follow().getClass());

        // Once a language is picked, closing the app and launching it again skips the language
        // screen.
        AppHost.closeAll();
        AppHost.launch();
        assertEquals(HomeActivity.class, AppHost.follow().getClass());
    }

    @Test
    public void homeShowsItsFourTabsAndEachTabItsScreen() throws Exception {
        AppHost.launch();
        AppHost.click(AppHost.follow(), "fa");
        Activity home = AppHost.follow();
        // Picking a language lands on Home with LibFragment shown first.
        assertTrue(shown(home) instanceof LibFragment);

        // Each tab id is paired by index with the fragment its click should show. settle() lets
        // the fragment transaction finish before the check.
        String[] tabs = {"l_item_my_lib", "l_item_shop", "l_item_more", "l_item_home"};
        Class<?>[] screens = {HomeFragment.class, ShopFragment.class, EmptyFragment.class, LibFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            AppHost.click(home, tabs[i]);
            AppHost.settle();
            assertEquals(tabs[i], screens[i], shown(home).getClass());
        }
    }
}
