/*
 * Application subclass that stores itself as a static singleton in onCreate, sets up PRDownloader
 * with database persistence and 30-second connect and read timeouts, then creates the book and
 * thumbnail folders. It also keeps an in-memory basket of barcodes without duplicates, which
 * callers reach through getInstance; getInstance returns null until onCreate has run.
 */
package com.elviro.Kawsar;

import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.File;
import java.util.ArrayList;

public class G extends MultiDexApplication {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public static String DIR_APP = DIR_SDCARD;

    public static String DownloadPath = "Books";
    public static String TumbPath = "tumb";
    public static String Token = "";
    public static boolean reload = false;
    private ArrayList<String> basketItem = new ArrayList<>();
    public static G getInstance() {
        return sInstance;
    }

    private static G sInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
        createFolder(this);
    }

    public static void createFolder(Context context) {

        // For package name p this sets DownloadPath to DIR_SDCARD + "/Android/data/p/Books" and
        // nests thumbnails inside it at ".../Books/tumb", replacing the starting values "Books"
        // and "tumb".
        DownloadPath = DIR_SDCARD + "/Android/data/" + context.getPackageName() + "/Books";
        TumbPath = DownloadPath + "/tumb";
        File books = new File(DownloadPath);
        File tumb = new File(TumbPath);
        books.mkdirs();
        tumb.mkdirs();

    }
    public void addToBasket(String barcode)
    {
        // indexOf compares with equals, so a barcode already present is not added again.
        if(basketItem.indexOf(barcode) < 0)
            basketItem.add(barcode);
    }

    /**
     * Removes the first equal entry; an absent barcode leaves the list unchanged.
     */
    public void removeFromBasket(String barcode)
    {
        basketItem.remove(barcode);
    }

    public void clearBasket()
    {
        basketItem.clear();
    }

    public ArrayList<String> getBasketItem()
    {
        // Returns a new list so callers cannot change the basket through it.
        ArrayList<String> target = new ArrayList<>();
        for (String source:basketItem) {
            target.add(source);
        }
        return target;
    }


}
