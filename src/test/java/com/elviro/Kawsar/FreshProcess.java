package com.elviro.Kawsar;

import java.lang.reflect.Field;

/**
 * Android runs each start in a new process; Robolectric keeps the app's statics from one test to
 * the next. This clears the app's singletons that hold a context, a database or the token.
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
    };

    public static void reset() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        G.Token = "";
        // G's storage path is a constant of the process; each test has its own external storage.
        Field dir = G.class.getDeclaredField("DIR_SDCARD");
        Field u = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        u.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
        unsafe.putObject(unsafe.staticFieldBase(dir), unsafe.staticFieldOffset(dir),
                android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        G.DIR_APP = G.DIR_SDCARD;
        G.createFolder(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
