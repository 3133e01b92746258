/*
 * Shares a book either as plain text through the system chooser or as an image through a
 * background task. Each text overload builds a message from the book's name, a localized string
 * and a web link, then sends it with ACTION_SEND. The image path first checks storage permission
 * and only then starts the task. The BookInLib image overload copies fields into a BookDetail and
 * delegates to the BookDetail one.
 */
package com.elviro.Kawsar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.BookInLib;

public class ShareUtil {

    public static void ShareBookText(Activity activity, BookInLib book) {
        String dataToShare = book.getName() + " " + activity.getString(R.string.moarefi2);
        // Spaces in the name become hyphens in the link, so id 12 and name "Book One" give
        // .../document/12-Book-One; no other characters are changed.
        dataToShare += "\nhttps://library.example/document/" + book.getRealID() + "-" + book.getName().replaceAll(" ", "-");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    public static void ShareBookText(Context activity, BookDetail book) {
        String dataToShare = book.getTitle() + " " + activity.getString(R.string.moarefi2);
        // Same link shape as the BookInLib overload, but built from the web id and the title.
        dataToShare += "\nhttps://library.example/document/" + book.getWeb_id() + "-" + book.getTitle().replaceAll(" ", "-");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }


    public static void ShareBookImage(Activity activity, boolean isPhoto, BookDetail book) {
        if (UiUtils.checkPermission(activity)) {
            ShareBookImage shareBookImage = new ShareBookImage(activity);
            // The task runs on the shared thread pool rather than the serial default executor, and
            // receives isPhoto and the book as its two parameters.
            shareBookImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isPhoto, book);
        } else {
            // No share starts in this branch; only the storage permission request is made.
            UiUtils.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void ShareBookImage(Activity activity, boolean isPhoto, BookInLib book) {
        // Description is set to empty, the id comes from getID and the web id from getWebID, while
        // the BookInLib text overload links with getRealID instead.
        BookDetail bookDetail = new BookDetail();
        bookDetail.setDescription("");
        bookDetail.setId(book.getID());
        bookDetail.setTitle(book.getName());
        bookDetail.setImage(book.getImage());
        bookDetail.setWeb_id(book.getWebID());
        bookDetail.setProducer(book.getProducer());
        bookDetail.setPublisher(book.getPublisher());
        ShareBookImage(activity, isPhoto, bookDetail);
    }
}
