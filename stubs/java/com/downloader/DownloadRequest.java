/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): the request
 * builder and the request that DownloadUtil starts. The body is read over HttpURLConnection on a
 * background thread into "<fileName>.temp", which is renamed to fileName when complete. Progress,
 * completion and error are delivered on the main looper. */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Map<String, String> headers;
    private final int connectTimeout;
    private final int readTimeout;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int downloadId;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        headers = builder.headers;
        connectTimeout = builder.connectTimeout > 0 ? builder.connectTimeout : PRDownloader.config.connectTimeout;
        readTimeout = builder.readTimeout > 0 ? builder.readTimeout : PRDownloader.config.readTimeout;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Accepted for the caller: this stand-in offers no pause, so the listener is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Accepted for the caller: this stand-in offers no cancel, so the listener is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    /** Called each time the whole percent changes, and only when the server sends a length. */
    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Queues the download and returns its id for PRDownloader.getStatus. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Each start takes the next number from a running counter, so starting the same url,
        // directory and file name twice gives two different ids. PRDownloader instead derives the
        // id from those three values, so it gives the same id each time.
        downloadId = PRDownloader.nextId();
        PRDownloader.statuses.put(downloadId, Status.RUNNING);
        if (onStartOrResumeListener != null)
            mainHandler.post(onStartOrResumeListener::onStartOrResume);
        PRDownloader.executor.execute(this::run);
        return downloadId;
    }

    private void run() {
        File temp = new File(dirPath, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                deliverError(new Error(true, false, code));
                return;
            }
            long total = connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (onProgressListener != null && total > 0 && done * 100 / total != lastPercent) {
                        lastPercent = done * 100 / total;
                        Progress progress = new Progress(done, total);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            File target = new File(dirPath, fileName);
            target.delete();
            if (!temp.renameTo(target))
                throw new IOException("cannot rename " + temp + " to " + target);
            mainHandler.post(() -> {
                PRDownloader.statuses.put(downloadId, Status.COMPLETED);
                if (onDownloadListener != null)
                    onDownloadListener.onDownloadComplete();
                PRDownloader.statuses.remove(downloadId);
            });
        } catch (IOException e) {
            temp.delete();
            deliverError(new Error(false, true, 0));
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private void deliverError(Error error) {
        mainHandler.post(() -> {
            PRDownloader.statuses.remove(downloadId);
            if (onDownloadListener != null)
                onDownloadListener.onError(error);
        });
    }

    public static class Builder {
        final String url;
        final String dirPath;
        final String fileName;
        final Map<String, String> headers = new LinkedHashMap<>();
        int connectTimeout;
        int readTimeout;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /** Sent as a request header; a later value for the same name replaces the earlier one. */
        public Builder setHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
