/*
 * Turns app links and notification items into screen launches. startActivity routes a link by the
 * words it contains, to the book list, home, or producer screen, and otherwise opens it in a
 * browser. handelNotification builds links in those same forms, so its result can be fed to
 * startActivity. startBookReader picks the PDF reader or the text reader and passes the page and
 * search term.
 */
package com.elviro.Kawsar.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.IntroNotifItem;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.more_books.MoreBooksActivity;
import com.elviro.Kawsar.view_presenter.pdf_view.PdfReader;
import com.elviro.Kawsar.view_presenter.producer.ProducerActivity;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;

public class ActivityManager {
    public static void startActivity(Activity activity, String link, String title) {
        // Order matters: every "documents" link also contains "document", so the plural check must
        // come first.
        if (link.contains("documents")) {
            Intent intent = new Intent(activity, MoreBooksActivity.class);
            intent.putExtra("link", link);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        } else if (link.contains("document")) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("link", link);
            activity.startActivity(intent);
        }
        else if( link.contains("authors") || link.contains("publishers") || link.contains("producers") ) {
            Intent intent = new Intent(activity, ProducerActivity.class);
            intent.putExtra("link", link);
            activity.startActivity(intent);
        } else {

            String url = link;
            // A relative link gets the site host, with a slash added only when the link lacks one.
            if (!url.startsWith("http")) {
                url = "https://books.example" + (link.startsWith("/") ? "" : "/") + link;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tries Chrome first. If Chrome is missing, the same intent goes to any viewer; if
            // that also fails, the exception propagates.
            i.setPackage("com.android.chrome");
            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException ex) {
                i.setPackage(null);
                activity.startActivity(i);
            }
        }
    }

    public static void openBrowser(Activity activity,String url)
    {
        // Any failure, including no app to handle the URL, shows a short toast instead of
        // crashing.
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browse);
        }
        catch (Exception e){
            Toast.makeText(activity,activity.getString(R.string.unsuccess),Toast.LENGTH_SHORT).show();
        }

    }

    public static void startBookReader(Activity activity, String bookID, int page,boolean isPdf){
        startBookReader(activity,bookID,page,isPdf,"");
    }

    public static void startBookReader(Activity activity, String bookID, int page,boolean isPdf,String search){
        Intent intent;
        if( isPdf ){
            intent = new Intent(activity, PdfReader.class);
        }
        else
            intent = new Intent(activity, ShowBookActivity.class);

        intent.putExtra("book_id", bookID);
        // The page travels as a string and only when positive, so 0 or less leaves the reader's
        // default page.
        if( page > 0 )
            intent.putExtra("page", "" + page);

        // search must not be null; the empty default adds no extra.
        if( search.length() > 0 )
            intent.putExtra("search", search );

        activity.startActivity(intent);
    }

    /**
     * Maps a notification type to a link; an unknown type returns the empty string. The type must
     * not be null, since switching on a null String throws.
     */
    public static String handelNotification(IntroNotifItem item) {
        String link = "";
        switch (item.getType()) {
            case "link":
                link = item.getData();
                break;
            case "publisher":
                link = "https://books.example/publishers/" + item.getData();
                break;
            case "doc":
                link = "https://books.example/document/" + item.getData();
                break;
            case "docs":
                link = "https://books.example/documents/" + item.getData();
                break;
            case "producer":
                link = "https://books.example/producers/" + item.getData();
                break;
            case "author":
                link = "https://books.example/authors/" + item.getData();
                break;
        }

        return link;
    }
}
