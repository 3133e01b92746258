/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): bytes done
 * and bytes in all, as the progress listener gets them. */
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
