/*
 * Opens a downloaded book's PDF in a PdfFragment. onCreate hands the book_id extra to a
 * ShowPdfPresenter, and bookInfoReceive, given the looked-up BookInLib, builds the fragment's
 * arguments and places the fragment in pdf_frame. The shared flag G.reload is cleared on entry and
 * is set again only when the back button leaves the activity.
 */
package com.elviro.Kawsar.view_presenter.pdf_view;

import android.app.FragmentManager;
import android.os.Bundle;

import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.view_presenter.pdf_view.model.ShowPdfModel;
import com.elviro.Kawsar.view_presenter.pdf_view.presenter.ShowPdfPresenter;

import java.io.File;

public class PdfReader extends ParentActivity {

    private final String FILE_PATH = "filepath";
    private String BookID = "";
    ShowPdfPresenter showPdfPresenter;
    BookInLib bookInLib;
    PdfFragment fragment;
    BookDatabase mBookDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        G.reload = false;
        mBookDatabase = BookDatabase.getInstance(this);

        // A missing book_id extra gives an empty id rather than null, but the intent must carry an
        // extras bundle.
        BookID = getIntent().getExtras().getString("book_id", "");
        showPdfPresenter = new ShowPdfPresenter(this, new ShowPdfModel(this));
        showPdfPresenter.getBookInfo(BookID);
    }


    public void bookInfoReceive(BookInLib info) {
        // A book with no stored row can't be opened.
        if (info == null) {
            showToast(getString(R.string.pdf_not_open));
            finish();
            return;
        }
        bookInLib = info;
        fragment = new PdfFragment();
        Bundle mBundle = new Bundle();
        // The file name is the stored ID plus .pdf, so ID 42 gives DownloadPath/42.pdf.
        mBundle.putString(FILE_PATH, G.DownloadPath + File.separator + bookInLib.getID() + ".pdf");
        mBundle.putString("book_id", getIntent().getExtras().getString("book_id", ""));
        // Concatenating with an empty string turns each value into text, and a null getter result
        // becomes the text "null".
        mBundle.putString("realID", bookInLib.getRealID() + "");
        mBundle.putString("name", bookInLib.getName() + "");
        mBundle.putBoolean("lang", bookInLib.isRtl());


        fragment.setArguments(mBundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.pdf_frame, fragment)
                .commit();
    }


    @Override
    public void onBackPressed() {
        System.gc();
        // While the fragment's fehrest panel is open, back only closes it, and a second press
        // leaves the activity.
        if (fragment != null && fragment.fehrestIsOpen)
            fragment.closeFerhrest();
        else {
            G.reload = true;
            finish();
        }
    }


}
