/*
 * Shows a grid with one cell per page of an open MuPDFCore, each with its page thumbnail and page
 * number. Thumbnails are cached as files named bookid_page.jpg under G.TumbPath. A cached file is
 * loaded with Glide. Otherwise loadPages renders the page on the executor and posts the page
 * number back, and the observer rebinds that cell so the new file is found. Tapping a cell stores
 * that page as the book's last page, stops the executor and calls the fragment's goToPage.
 */
package com.elviro.Kawsar.view_presenter.pdf_view.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdf.viewer.MuPDFCore;
import com.bumptech.glide.Glide;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.pdf_view.PdfFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FehrestPDFAdapter extends RecyclerView.Adapter<FehrestPDFAdapter.ViewHolder> {

    public MuPDFCore core;
    private String bookid;
    public int pos = 0;
    private PdfFragment mActivity;
    private int width;
    private int height;
    private int QueueItem = 0;
    /**
     * Thumbnail renders run here, and QueueItem in onBindViewHolder caps how many are pending at
     * once.
     */
    private ExecutorService service = Executors.newFixedThreadPool(Integer.MAX_VALUE);
    private BookDatabase mBookDatabase;

    private String realID;

    public FehrestPDFAdapter(PdfFragment activity, ArrayList<Bitmap> items, MuPDFCore core, String bookID, String realID) {
        mActivity = activity;
        this.core = core;
        this.bookid = bookID;
        this.realID = realID;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
        // Cell width is the screen width over the column count, and the height is 1.3 times that,
        // so a 1080-pixel screen with 3 columns gives 360 by 468.
        this.width /= activity.getResources().getInteger(R.integer.pdf_grid_item);
        height = (int) (width * 1.3);
        mBookDatabase = BookDatabase.getInstance(mActivity.getActivity());
    }

    /**
     * After this the executor takes no new renders, and it returns once the renders already
     * running have finished, so the core they draw with may be destroyed next.
     */
    public void CancelTask() {
        service.shutdown();
        try {
            // The wait has no practical limit, and an interrupt ends it early and is swallowed.
            service.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
    }


    @Override
    public int getItemCount() {
        // No core means no pages to show.
        return core == null ? 0 : core.countPages();
    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {
        // The placeholder is set first so a recycled cell never shows another page's thumbnail
        // while it waits.
        view.download_img.setImageResource(R.drawable.logo);
        view.download_img.setBackgroundColor(Color.parseColor("#cccccc"));
        File f = new File(G.TumbPath + "/" + bookid + "_" + position + ".jpg");
        if (f.exists())
            Glide.with(mActivity.getActivity()).asBitmap().load(Uri.fromFile(f)).into(view.download_img);
        else {
            // at most four thumbnails are rendered at the same time
            if (QueueItem < 4) {
                // A cell bound while four renders are pending gets no render and keeps the
                // placeholder until it is bound again.
                QueueItem++;
                // The observer runs on the main thread once the render is saved, and
                // notifyItemChanged rebinds the cell, which now finds the file.
                loadPages(position).observe((LifecycleOwner) mActivity.getActivity(), new Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer response) {
                        --QueueItem;
                        notifyItemChanged(response);
                    }
                });
            }
        }

        view.title.setText(UiUtils.convertNumbers(mActivity.getActivity(), (mActivity.getString(R.string.page) + " " + (position + 1))));
        view.download_img.setOnClickListener(v -> {
            // The stored page is 1-based, so position 0 is saved as page 1.
            mBookDatabase.UpdateLastPage((position + 1) + "", realID, bookid);
            CancelTask();
            mActivity.goToPage();

        });
        view.download_img.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public FehrestPDFAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_pdf_fehrest_item, viewGroup, false);
        return new FehrestPDFAdapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextViewEx title;
        public ImageView download_img;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextViewEx) itemView.findViewById(R.id.page_number);
            download_img = (ImageView) itemView.findViewById(R.id.list_pic);
        }
    }

    private LiveData<Integer> loadPages(int pageNumber) {
        final MutableLiveData<Integer> liveData = new MutableLiveData<>();
        service.submit(() -> {
            File f = new File(G.TumbPath + "/" + bookid + "_" + pageNumber + ".jpg");
            // The file is checked again on the worker, in case it was written after the cell was
            // bound.
            if (!f.exists()) {
                // Page numbers here are 0-based and match the adapter position.
                Bitmap mBitmap = FehrestPDFAdapter.this.core.drawPage(pageNumber, 100, 146, 0, 0, 100, 146);
                saveToInternalStorage(mBitmap, G.TumbPath + "/" + bookid + "_" + pageNumber + ".jpg");
            }
            // postValue hands the page number to the main thread, where the observer reads it.
            liveData.postValue(pageNumber);
        });
        return liveData;
    }

    /**
     * Writes the bitmap to the given path at full quality, only logs a write failure, and closes
     * the stream either way.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String fileName) {
        File mypath = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
