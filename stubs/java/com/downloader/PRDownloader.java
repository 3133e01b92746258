/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): only what
 * the app calls. Each download runs over HttpURLConnection on a background thread; its callbacks
 * come on the main looper. */
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    static final ExecutorService executor = Executors.newCachedThreadPool();
    static final Map<Integer, Status> statuses = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();

    private PRDownloader() {
    }

    /** Sets the timeouts a request gets when it sets none of its own. */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    /** The file is written to dirPath/fileName; the directory is made when missing. */
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /**
     * RUNNING from start until the last callback, COMPLETED while onDownloadComplete runs, and
     * UNKNOWN for an id never started or already finished or failed.
     */
    public static Status getStatus(int downloadId) {
        Status status = statuses.get(downloadId);
        return status == null ? Status.UNKNOWN : status;
    }

    static int nextId() {
        return lastId.incrementAndGet();
    }
}
