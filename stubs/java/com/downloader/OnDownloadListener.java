/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): the
 * completion listener; both methods are called on the main thread. */
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
