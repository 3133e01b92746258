package com.elviro.Kawsar.model.web_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.ReLogin;
import com.elviro.Kawsar.utils.PrefManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/** The app's WebService against the stand-in server, reached through the kawsar.api setting. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    Context context;
    WebService ws;
    int reLogins;

    @Before
    public void setUp() {
        System.setProperty("kawsar.api", ApiServer.start());
        context = RuntimeEnvironment.getApplication();
        ws = WebService.getInstance(context);
    }

    /** Logs in by phone as LoginFragment does; returns the confirm answer's first object. */
    JSONObject logIn(String phone) throws Exception {
        assertEquals(Boolean.TRUE, ws.getPhoneCode(phone));
        Object confirmed = ws.confirmPhone(phone, ApiServer.lastCode(phone));
        JSONObject answer = ((JSONArray) confirmed).getJSONObject(0);
        PrefManager.getInstance(context).setToken(answer.getString("access_token"));
        return answer;
    }

    @Test
    public void phoneCodeThenConfirmGivesATokenAndAUser() throws Exception {
        JSONObject answer = logIn("9121110001");
        assertTrue(answer.getString("access_token").length() > 0);
        assertTrue(answer.getJSONObject("user").has("name"));
        assertTrue(ws.confirmPhone("9121110001", "00000") instanceof String);
    }

    @Test
    public void theLibraryAndABooksDetailComeBackParsed() throws Exception {
        logIn("9121110002");
        assertTrue(((ResultModel) ws.buyFrees("x7k2m9q4")).isStatus());

        JSONArray library = (JSONArray) ws.updateLibrary();
        assertEquals(1, library.length());
        assertEquals("x7k2m9q4", library.getJSONObject(0).getString("id"));
        BookDetail detail = (BookDetail) ws.getBookDetail("x7k2m9q4");
        assertEquals("1001", detail.getRealID());
        assertTrue(detail.isBought());
        assertTrue(detail.getTitle().length() > 0);
    }

    @Subscribe
    public void onReLogin(ReLogin event) {
        reLogins++;
    }

    @Test
    public void aCallWithAStaleTokenPostsReLogin() {
        PrefManager.getInstance(context).setToken("stale-token");
        EventBus.getDefault().register(this);
        try {
            ws.updateLibrary();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, reLogins);
    }
}
