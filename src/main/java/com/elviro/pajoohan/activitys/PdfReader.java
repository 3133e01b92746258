/*
 * Opens a downloaded book's PDF in a PdfFragment, records when it was opened, and notifies
 * SyncService on opening and on closing. The "book_id" extra forms the file path under G.booksPath
 * and the id sent in the sync intents, which carry action "get" on open and "send" when leaving
 * for the home screen.
 */
package com.elviro.pajoohan.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.io.File;

import HelperClass.LocalDatabase;
import effects.PdfFragment;
import service.SyncService;

public class PdfReader extends BaseActivity{

    private static final String KEY_FILEPATH = "filepath";
    private static String currentFileName = "2.pdf";
    /**
     * Static, so onBackPressed reads the id set by the most recent onCreate of any instance.
     */
    private static String bookId = "";

    LocalDatabase dbHelper;


    @Override
    public void onBackPressed() {
        System.gc();
        // Returning to the list passes only the file name, the id plus ".pdf", rather than the
        // full path, and sends no sync intent; only the home-screen branch sends "send".
        if(G.openedFromList) {
            Intent intent = new Intent(
                    this, ListsPdf.class);
            intent.putExtra("book_id", bookId);
            intent.putExtra("filepath", bookId + ".pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{
            Intent intent = new Intent(
                    this, FirstPageColected.class);
            intent.putExtra("select_tab",
                    G.selectedTab);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

            Intent intentSync = new Intent(PdfReader.this,
                    SyncService.class);
            intentSync.putExtra("book_id", bookId);
            intentSync.putExtra("action", "send");
            sendBroadcast(intentSync);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(G.getThemeResId());
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_pdf);
        } else {
            setContentView(R.layout.activity_pdf_ltr);
        }

        dbHelper = new LocalDatabase(this);

        // show pdf file
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        // getExtras() is dereferenced directly, so the activity must be started with extras; a
        // missing "book_id" yields the name ".pdf".
        currentFileName = getIntent().getExtras().getString("book_id", "") + ".pdf";
        bookId = getIntent().getExtras().getString("book_id", "");
        args.putString(KEY_FILEPATH,
                G.booksPath + File.separator +
                        getIntent().getExtras().getString("book_id", "") + ".pdf");
        args.putString("book_id",getIntent().getExtras().getString("book_id", ""));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.pdf_frame, fragment).commit();

        long millis = System.currentTimeMillis();
        // The open time is stored as epoch milliseconds in text form against the book id.
        dbHelper.saveOpenTime(String.valueOf(millis), bookId);


        File f = new File(
                G.booksPath + File.separator +
                        getIntent().getExtras().getString("book_id", "") + ".pdf");
        if(f.exists()){
            // file size in KB
            int file_size = Integer.parseInt(String.valueOf(f.length()/1024));
            // Size bands in KB: below 50000 gives level 0, below 100000 gives level 1, and
            // anything larger gives 2. A 60000000-byte file is 58593 KB, so level 1. A missing
            // file leaves G.pdfSizeLevel unchanged.
            if(file_size < 50000){
                G.pdfSizeLevel = 0;
            }
            else if(file_size < 100000){
                G.pdfSizeLevel = 1;
            }
            else {
                G.pdfSizeLevel = 2;
            }
        }


        Intent intent = new Intent(PdfReader.this,
                SyncService.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("action", "get");
        sendBroadcast(intent);
    }
}
