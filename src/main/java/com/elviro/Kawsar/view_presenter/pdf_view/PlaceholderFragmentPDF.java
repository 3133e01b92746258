/*
 * Fills one tab of a PDF's side list. Section 2 shows a thumbnail cell for every page, and section
 * 1 lists the pages saved as favourites. onViewCreated reads the arguments, opens the file into a
 * MuPDFCore and hands that core to a FehrestPDFAdapter or FevPDFAdapter, which draw from it.
 * setFragment must be called before the view is created, because each adapter's constructor
 * reaches the activity through the stored PdfFragment. onDestroy stops both adapters' rendering
 * before it destroys the core they share.
 */
package com.elviro.Kawsar.view_presenter.pdf_view;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdf.viewer.MuPDFCore;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.Code;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.pdf_view.adapter.FehrestPDFAdapter;
import com.elviro.Kawsar.view_presenter.pdf_view.adapter.FevPDFAdapter;
import com.elviro.Kawsar.view_presenter.pdf_view.iface.PDFFehrestListener;

import java.util.ArrayList;

public class PlaceholderFragmentPDF extends Fragment {

    private String mFilePath;
    private String book_id;
    private String realID;
    public FehrestPDFAdapter mAdapter;
    public FevPDFAdapter mFevAdapter;
    private MuPDFCore core;
    int position;
    public PDFFehrestListener mPdfFehrestListener;
    public LinearLayout empty;
    RecyclerView mFehrestItem;
    PdfFragment fragment;

    Bundle args = new Bundle();

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler mHandler = new Handler();
        mHandler.postDelayed(() -> {
            if (mFehrestItem != null) {
                mFehrestItem.scrollTo(0,10);
            }
        }, 1000);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdf_fehrest_list, container, false);
        return rootView;
    }

    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The default listener releases the core, and it is kept only when no listener was set
        // from outside before the view was created.
        if (mPdfFehrestListener == null)
            mPdfFehrestListener = () -> {
                if (core != null) {
                    core.onDestroy();
                }
                core = null;
            };

        args = getArguments();
        mFilePath = G.DownloadPath + "/" + args.getString("filepath");
        book_id = args.getString("book_id");
        // realID must be read before openFile runs, because the password is derived from it.
        realID = args.getString("real_id");


        // A null core, from a missing file or a failed open, leaves section 2 with no pages and
        // section 1 with placeholder images.
        core = openFile(mFilePath);
        empty = (LinearLayout) rootView.findViewById(R.id.empty);
        mFehrestItem = (RecyclerView) rootView.findViewById(R.id.r_list);


        // The column count comes from the pdf_grid_item resource, and the adapters divide the
        // screen width by the same value.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.pdf_grid_item));
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mFehrestItem.setLayoutManager(mLayoutManager);
        mFehrestItem.setHasFixedSize(true);

        if (getArguments().getInt("section_number") == 2) {
            // The list holds one null per page and only decides whether the empty view is hidden,
            // since the adapter counts pages from the core.
            ArrayList<Bitmap> bitmaps = new ArrayList<>();

            if (core != null && core.countPages() > 0) {

                for (int i = 0; i < core.countPages(); i++) {
                    Bitmap bmp = null;
                    bitmaps.add(bmp);
                }

            }

            if (bitmaps.size() > 0)
                empty.setVisibility(View.GONE);

            mAdapter = new FehrestPDFAdapter(fragment, bitmaps, core, book_id, realID);
            mFehrestItem.setAdapter(mAdapter);
        } else if (getArguments().getInt("section_number") == 1) {

            ArrayList<String> mItems = new ArrayList<>();
            SQLiteDatabase mydb = getActivity().openOrCreateDatabase("pajohan.db", Context.MODE_PRIVATE, null);
            // Selects this book's favourite rows whose Metod is 'add', ordered by page_id, and
            // each page_id string becomes one item.
            Cursor allrows1 = mydb.rawQuery("SELECT * FROM pages_fav where book_id like ? And Metod like'add' Order By page_id ASC", new String[]{String.valueOf(book_id)});
            if (allrows1.moveToFirst()) {
                do {
                    mItems.add(allrows1.getString(allrows1.getColumnIndex("page_id")));
                } while (allrows1.moveToNext());
            }
            allrows1.close();
            mydb.close();

            // With no favourites, the empty view and its text stay visible.
            if (mItems.size() > 0)
                empty.setVisibility(View.GONE);
            TextViewEx mTextViewEx = (TextViewEx) rootView.findViewById(R.id.empty_txt);
            mTextViewEx.setTypeface(UiUtils.getTypeface(getActivity()));
            mFevAdapter = new FevPDFAdapter(fragment, mItems, core, book_id, realID);
            mFehrestItem.setAdapter(mFevAdapter);
        }
    }

    /**
     * Any failure while opening or authenticating returns null instead of throwing.
     */
    private MuPDFCore openFile(String path) {
        int lastSlashPos = path.lastIndexOf('/');
        String mPath = lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos + 1);
        try {
            // The new core is stored in the field before the password check runs.
            core = new MuPDFCore(path);
            if (core.needsPassword()) {
                Code code = new Code();
                // The password is Code.Rebase applied to realID.
                core.authenticatePassword(code.Rebase(realID));
            }
        } catch (Exception e) {
            return null;
        }
        return core;
    }


    public Handler mHandler;
    public Runnable mRunnable;

    public void onDestroy() {
        // Order matters here: the handler task, the thumbnail executor and the favourite loader
        // are stopped before the core is destroyed, and the lock below waits out a favourite draw
        // already in progress.
        if (mHandler != null)
            if (mRunnable != null)
                mHandler.removeCallbacks(mRunnable);
        if (mAdapter != null)
            mAdapter.CancelTask();
        if (mFevAdapter != null)
            mFevAdapter.CancleTask();
        if (core != null)
            synchronized (core) {  // a favourite-page loader draws while it holds the core
                core.onDestroy();
            }
        // Clearing the field makes the later null checks here and in the listener skip the
        // destroyed core.
        core = null;
        super.onDestroy();
    }

    public void setFragment(PdfFragment fragment) {
        this.fragment = fragment;
    }

}
