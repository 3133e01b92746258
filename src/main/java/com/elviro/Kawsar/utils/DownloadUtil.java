/*
 * Downloads book files with PRDownloader into the shared download directory, then imports a
 * downloaded non-PDF book into the encrypted book database on a background thread. The import
 * reads the file as a series of SQL-like statements. downloadFile returns the download id, and
 * callers pass that id to inDownloadQueue and downloadComplete to query PRDownloader's status.
 * insertBookToDB opens the file by the same name in the same directory, so the download must have
 * finished first. Both steps report progress through a listener, and the import reports -1 on
 * failure.
 */
package com.elviro.Kawsar.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.showbook.EnBookDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

public class DownloadUtil {
    private static boolean downloading = false;
    /**
     * Returns PRDownloader's id for the request. The bearer token header and the 60 s timeouts
     * apply to every download. The start, pause and cancel hooks are empty, so only
     * downloadListener learns of completion or error.
     */
    public static int downloadFile(final Context context, final String url, final String fileName, final ProgressBar progressBar, OnDownloadListener downloadListener) throws Exception {
        downloading = true;
        return PRDownloader.download(WebService.toServer(url), G.DownloadPath, fileName)
                .setHeader("Authorization", "Bearer " + PrefManager.getInstance(context).getToken())
                .setConnectTimeout(60000).setReadTimeout(60000)
                .setHeader("Cache-Control", "no-cache")
                .setHeader("accept", "application/json")
                .build()
                .setOnStartOrResumeListener(() -> {

                })
                .setOnPauseListener(() -> {

                })
                .setOnCancelListener(() -> {

                })
                .setOnProgressListener((Progress progress) -> {
                    if(progressBar!=null){
                        if(progressBar.getVisibility()!=View.VISIBLE)
                            progressBar.setVisibility(View.VISIBLE);
                        // An unknown size (totalBytes zero or negative) shows an indeterminate
                        // bar. Otherwise the bar shows a percentage; for example, 512 of 2048
                        // bytes gives 512*100/2048 = 25.
                        progressBar.setIndeterminate(progress.totalBytes <= 0);

                        if (progress.totalBytes > 0)
                            progressBar .setProgress( (int) ((progress.currentBytes* 100) / progress.totalBytes)) ;
                    }

                })
                 .start(downloadListener);
    }
    public static boolean inDownloadQueue(int downloadID){
        Status status = PRDownloader.getStatus(downloadID);
        // COMPLETED counts as present, along with queued and running downloads; only unknown,
        // cancelled and paused ids count as absent.
        return status != Status.UNKNOWN && status != Status.CANCELLED && status != Status.PAUSED;
    }
    public static boolean downloadComplete(int downloadID){
        Status status = PRDownloader.getStatus(downloadID);
        return status == Status.COMPLETED;
    }
    public static void insertBookToDB(Context context, String fileName, String bookID, OnProgressListener onProgressListener){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // PDFs are used as downloaded without an import, so this path reports 100 and
                // returns before the try block. As a result, the finally cleanup does not delete a
                // PDF file.
                if(fileName.endsWith(".pdf") || fileName.endsWith(".PDF")) {
                    if(onProgressListener!=null)
                        onProgressListener.onProgress(new Progress(100,100));
                    return;
                }
                final File mFile = new File(G.DownloadPath, fileName);
                BufferedReader br = null;
                EnBookDatabase db = null;
                boolean inTransaction = false;
                try {
                    SQLiteDatabase.loadLibs(context);
                    db = EnBookDatabase.getInstance(context);
                    db.createTable(context);
                    // The book's existing rows are removed first, so a re-import replaces its
                    // extra text, content and titles instead of duplicating them.
                    db.DeleteExtraText(bookID);
                    db.DeleteContent(bookID);
                    db.DeleteTitels(bookID);
                    String line;
                    br = new BufferedReader(new FileReader(mFile));
                    // Progress compares characters read with the file's byte length and leaves out
                    // line terminators, so it is approximate. For example, a 2000-byte file
                    // reports 500 * 0.05 = 25 after 500 characters.
                    final double lengthPerPercent = 100.0 / mFile.length();
                    long readLength = 0;
                    Progress progress = new Progress(0, 100);
                    db.BeginTransaction(context);
                    inTransaction = true;
                    StringBuilder RunnableText = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        readLength += line.length();
                        progress.currentBytes = (int) Math.round(readLength * lengthPerPercent);
                        if(onProgressListener!=null)
                            onProgressListener.onProgress(progress);

                        // Lines build up until one ends a statement (it contains "');") or holds
                        // the extra_text table definition. At that point the buffer is normalised
                        // and stored as one record; other lines are joined onto it with newlines.
                        if (line.contains("');") || line.contains("CREATE TABLE IF NOT EXISTS extra_text")) {
                            RunnableText.append(line);
                            // Arabic kaf and yeh letter forms are unified to their Persian
                            // equivalents before storing.
                            StringBuilder RunnableText1 = replaceAll(RunnableText, String.valueOf('ك'), String.valueOf('ک'));
                            RunnableText1 = replaceAll(RunnableText1, String.valueOf('ي'), String.valueOf('ی'));
                            RunnableText1 = replaceAll(RunnableText1, String.valueOf('ي'), String.valueOf('ی'));
                            RunnableText1 = replaceAll(RunnableText1, String.valueOf('ى'), String.valueOf('ی'));
                            // Each img tag gets a "<img:" marker that the loop below searches for.
                            // Every "/>", not only those of images, is followed by a line break.
                            RunnableText1 = replaceAll(RunnableText1, "<img", "<br> <img:");
                            RunnableText1 = replaceAll(RunnableText1, "/>", "/> <br>");

                            // Each marked span, from "<img:" to its "/>", is cleaned by
                            // UiUtils.normalImage, stored through insertImage and replaced by
                            // "img:" plus the returned value. The replacement has no "<", so the
                            // next search from index + 4 finds only unprocessed tags.
                            for (int index = RunnableText1.indexOf("<img:");
                                 index >= 0;
                                 index = RunnableText1.indexOf("<img:", index + 4)) {
                                int last = RunnableText1.indexOf("/>", index + 4);
                                if (last > index) {
                                    RunnableText1 = new StringBuilder(RunnableText1.substring(0, index) + "img:" + db.insertImage(UiUtils.normalImage(RunnableText1.substring(index, last + 2)), bookID, context) + " />" + RunnableText1.substring(last + 2, RunnableText1.length()));

                                }
                            }
                            db.InsertToDB(
                                    UiUtils.PageConvert(RunnableText1.toString()),
                                    context);
                            RunnableText = new StringBuilder();
                        } else RunnableText.append("\n").append(line);
                    }
                    // Cleared before the transaction ends, so after a normal finish the finally
                    // block neither deletes the imported rows nor ends the transaction again.
                    inTransaction = false;
                    db.EndTransaction(context);
                    br.close();
                    progress.currentBytes = 100;
                    if(onProgressListener!=null)
                        onProgressListener.onProgress(progress);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A currentBytes of -1 tells the listener that the import failed.
                    Progress progress = new Progress(-1, 100);
                    if(onProgressListener!=null)
                        onProgressListener.onProgress(progress);
                } finally {
                    if (inTransaction) {
                        // EndTransaction always commits, so the half-imported rows are removed
                        // first.
                        try { db.DeleteExtraText(bookID); db.DeleteContent(bookID); db.DeleteTitels(bookID); } catch (Exception ignored) { }
                        try { db.EndTransaction(context); } catch (Exception ignored) { }
                    }
                    if (br != null) {
                        try { br.close(); } catch (Exception ignored) { }
                    }
                    // The downloaded file is removed after every import attempt, successful or
                    // not, so a failed import needs a new download.
                    mFile.delete();
                    downloading = false;
                }
            }


        };
        thread.start();
    }

    /**
     * find is compiled as a regular expression, so it must not hold regex metacharacters unless
     * they are escaped. The calls in this class pass literal text without any.
     */
    private static StringBuilder replaceAll(StringBuilder sb, String find, String replace) {
        return new StringBuilder(Pattern.compile(find).matcher(sb).replaceAll(replace));
    }
}
