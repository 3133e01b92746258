package com.elviro.Kawsar;

import java.lang.reflect.Field;

/**
 * Android runs each start in a new process; Robolectric keeps the app's statics from one test to
 * the next. This clears the app's singletons that hold a context, a database or the token, and
 * the event bus (which holds the screens of the last test).
 */
public final class FreshProcess {
    private static final String[][] SINGLETONS = {
            {"com.elviro.Kawsar.model.web_service.WebService", "webService"},
            {"com.elviro.Kawsar.model.db.BookDatabase", "mBookDatabase"},
            {"com.elviro.Kawsar.model.db.CityDatabase", "mBookDatabase"},
            {"com.elviro.Kawsar.model.db.Database", "database"},
            {"com.elviro.Kawsar.showbook.EnBookDatabase", "enBookDatabase"},
            {"com.elviro.Kawsar.showbook.EnBookDatabase", "sqLiteDatabase"},
            {"com.elviro.Kawsar.sync.SyncService", "syncAdapter"},
            {"com.elviro.Kawsar.utils.PrefManager", "prefManager"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    public static void reset() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the roots of the files dirs it met first; each test has new ones
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        G.Token = "";
        G.reload = false;
        // G.DIR_SDCARD is fixed when G first loads; a process keeps that external storage directory
        java.io.File sd = new java.io.File(G.DIR_SDCARD);
        sd.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        G.createFolder(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
