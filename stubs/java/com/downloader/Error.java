/* Stand-in for the PRDownloader library (com.downloader; not served by any registry): why a
 * download failed, as OnDownloadListener.onError gets it. */
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;

    Error(boolean serverError, boolean connectionError, int responseCode) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
    }

    /** The server answered with a status outside 2xx; getResponseCode tells which. */
    public boolean isServerError() {
        return serverError;
    }

    /** The connection or the transfer failed before the file was complete. */
    public boolean isConnectionError() {
        return connectionError;
    }

    /** The HTTP status of a server error, 0 otherwise. */
    public int getResponseCode() {
        return responseCode;
    }
}
