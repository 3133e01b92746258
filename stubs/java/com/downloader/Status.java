/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): the states
 * PRDownloader.getStatus reports. */
package com.downloader;

public enum Status {
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    UNKNOWN
}
