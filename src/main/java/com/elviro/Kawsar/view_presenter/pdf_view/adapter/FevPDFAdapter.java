/*
 * Shows a grid of a book's favourite pages, each cell drawn from a shared MuPDFCore. Pages holds
 * the page numbers as 1-based strings, and mItems is kept the same length and caches one bitmap
 * per entry, with null meaning not drawn yet. When a core is present, binding an uncached cell
 * shows a placeholder and starts a Loader, whose result fills that slot and refreshes the list.
 * Every draw on the core in this adapter holds the core's lock, so a destroy made under the same
 * lock waits for it. Tapping a cell stores its page as the last page and calls goToPage.
 */
package com.elviro.Kawsar.view_presenter.pdf_view.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdf.viewer.MuPDFCore;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.pdf_view.PdfFragment;

import java.util.ArrayList;

public class FevPDFAdapter extends RecyclerView.Adapter<FevPDFAdapter.ViewHolder> {

    private MuPDFCore core;
    private String bookid;
    private PdfFragment mActivity;
    private ArrayList<Bitmap> mItems = new ArrayList<>();
    private Loader loader;
    private ArrayList<String> Pages = new ArrayList<>();
    BookDatabase mBookDatabase;

    int width;
    int height;
    int spanCount;
    private String realid;

    public FevPDFAdapter(PdfFragment activity, ArrayList<String> items, MuPDFCore core, String bookID, String realID) {
        mActivity = activity;
        Pages = items;
        this.core = core;
        bookid = bookID;
        realid = realID;
        // One null slot per page keeps mItems aligned with Pages.
        for (int i = 0; i < items.size(); i++) {
            mItems.add(null);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        spanCount = activity.getResources().getInteger(R.integer.pdf_grid_item);
        mBookDatabase = BookDatabase.getInstance(mActivity.getActivity());
    }

    /**
     * The page and its empty cache slot are inserted at the same index so both lists stay aligned.
     */
    public void add(int position, String item) {
        Pages.add(position, item);
        mItems.add(position, null);
        notifyItemInserted(position);
    }

    public void ReBind(ArrayList<String> items) {
        Pages.clear();
        Pages.addAll(items);
        mItems.clear();
        for (int i = 0; i < Pages.size(); i++) {
            mItems.add(null);
        }
        notifyDataSetChanged();
    }

    /**
     * Emptying the cache makes the next bind of each cell draw again.
     */
    public void CancleTask() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.set(i, null);
        }
        if (loader != null)
            loader.cancel(true);
    }


    @Override
    public int getItemCount() {
        return Pages.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {
        if (mItems.get(position) == null) {

            view.download_img.setImageResource(R.drawable.logo);
            view.download_img.setBackgroundColor(Color.parseColor("#cccccc"));
            // Only one Loader runs at a time: binding another uncached item cancels the previous
            // one, so its page can stay blank until bound again. Without a core the placeholder stays.
            if (core != null) {
                if (loader != null)
                    loader.cancel(true);
                loader = new Loader();
                loader.execute("" + Integer.valueOf(Pages.get(position)));
            }
        } else {
            view.download_img.setImageBitmap(mItems.get(position));
        }
        // Whichever branch ran, a small 50 by 73 draw is then stored in the cache under the core's
        // lock, so the next bind of this cell shows it directly.
        if (core != null && core.countPages() > 0) {
            synchronized (core) {
                // Pages entries are 1-based and the core is 0-based, so page "5" draws index 4.
                mItems.set(position, core.drawPage(Integer.valueOf(Pages.get(position)) - 1, 50, 73, 0, 0, 50, 73));
            }
        }

        view.title.setText(mActivity.getString(R.string.page) + " " + (UiUtils.convertNumbers(mActivity.getActivity(), Pages.get(position))));
        view.download_img.setOnClickListener(v -> {
            // The position is read when the cell is tapped, so a cell shifted by add or Clear
            // records its current page.
            int p = view.getAdapterPosition();
            if (p == RecyclerView.NO_POSITION)
                return;
            mBookDatabase.UpdateLastPage(Pages.get(p), realid, bookid);
            mActivity.goToPage();
        });
        // Cell width is the screen width over the column count, and the height is 1.3 times that,
        // so 1080 pixels over 3 columns gives 360 by 468.
        int w = width / spanCount;
        int h = (int) (w * 1.3);
        view.download_img.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    }

    @Override
    public FevPDFAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.li_pdf_fehrest_item, viewGroup, false);
        return new FevPDFAdapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextViewEx title;
        protected ImageView download_img;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.page_number);
            download_img = itemView.findViewById(R.id.list_pic);

        }
    }

    public void Clear() {
        mItems.clear();
        // Entries are removed from the front one at a time, and each removal sends its own notice.
        while (Pages.size() > 0) {
            Pages.remove(0);
            notifyItemRemoved(0);
        }
    }

    public android.graphics.Bitmap GetItem(int pos) {
        // An out-of-range position returns null, the same as an undrawn page.
        if (pos < mItems.size() && pos >= 0)
            return mItems.get(pos);
        return null;
    }

    public class Loader extends AsyncTask<String, String, String> {

        public void onPreExecute() {

        }

        private Bitmap mBitmap;

        @Override
        protected String doInBackground(String... mItem) {
            synchronized (core) {
                // A loader cancelled before it got the core draws nothing: the core may be destroyed.
                if (!isCancelled())
                    mBitmap = core.drawPage(Integer.valueOf(mItem[0]) - 1, 100, 146, 0, 0, 100, 146);
            }
            // The page string is returned to onPostExecute, which maps it back to a position.
            return mItem[0];
        }

        @Override
        protected void onPostExecute(String json) {
            // The slot is filled only while it is still empty, so a bitmap already cached is kept,
            // and then the whole list is refreshed.
            int pos = Pages.indexOf(json);
            if (pos >= 0 && pos < mItems.size() && mItems.get(pos) == null)
                mItems.set(pos, mBitmap);
            notifyDataSetChanged();

        }
    }

}
