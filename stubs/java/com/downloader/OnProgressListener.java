/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): the
 * progress listener. */
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
