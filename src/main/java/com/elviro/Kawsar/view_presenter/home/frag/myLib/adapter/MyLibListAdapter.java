/*
 * Shows the horizontal carousel of recently seen library books inside LibMainAdapter's first row,
 * one card per LastSeenInLib, where a tap either opens the book or starts its download.
 * onBindViewHolder pads the first and last cards so they can sit at screen center, draws progress
 * and cover, and wires the taps. A book already on the device gets its last-read time stored on a
 * worker thread and the reader started; otherwise the static downloadBook queues the file, and the
 * download callbacks go back to the LastLib holder. A long press, or a tap on the menu icon, posts
 * the holder to the default EventBus.
 */
package com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.helper.LastSeenInLib;

import io.github.armcha.coloredshadow.ShadowImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyLibListAdapter extends RecyclerView.Adapter<MyLibListAdapter.ViewHolder> {
    /**
     * Screen size in pixels, used to compute the edge padding of the first and last cards.
     */
    int width, height;
    ProgressDialog mProgressDialog;
    BookDatabase mBookDatabase;
    public int h, w;

    /**
     * The given list itself is kept, not a copy, so add, ReBind and Empty change the list held by
     * the caller's LastSeenInLib owner.
     */
    public MyLibListAdapter(ParentActivity parentActivity, ArrayList<LastSeenInLib> mLastSeenInLibs) {
        mActivity = parentActivity;
        mItems = mLastSeenInLibs;
        DisplayMetrics dm = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.height = dm.heightPixels;
        this.width = dm.widthPixels;
        mBookDatabase = BookDatabase.getInstance(mActivity);

    }

    /**
     * Field initializers run before the constructor body, so this empty list is always replaced by
     * the constructor's argument.
     */
    private ArrayList<LastSeenInLib> mItems = new ArrayList<>();
    private ParentActivity mActivity;


    public void add(int pos, LastSeenInLib item) {
        mItems.add(pos, item);
        notifyItemInserted(pos);
    }


    /**
     * Because mItems may be the caller's list, passing that same list here clears it before
     * copying and leaves it empty.
     */
    public void ReBind(ArrayList<LastSeenInLib> p) {
        mItems.clear();
        mItems.addAll(p);
        notifyDataSetChanged();
    }

    public void Empty() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder view, int pos) {
        LastSeenInLib item = mItems.get(pos);
        LastLib holder = ((LastLib) view);
        holder.setItem(item);
        // Column count is the grid_item resource minus one, never below 2: grid_item 4 gives 3,
        // while 3 or 2 both give 2.
        int c = 2;
        if (mActivity.getResources().getInteger(R.integer.grid_item) - 1 > 1) {
            c = mActivity.getResources().getInteger(R.integer.grid_item) - 1;
        } else {
            c = 2;
        }
        // Card width estimate; e.g. width 1080 with c = 3 gives pr = 360 and an edge padding of
        // 540 - 180 = 360, placing the card's middle at screen center.
        int pl = width / c;
        int pr = pl - 0;
        // pad the first and last items so they can be centered
        if (pos == 0) {
            if (UiUtils.isRTLLang(mActivity)) {
                ((LastLib) view).mRoot.setPadding(0, 0, (width / 2) - (pr / 2), 0);
            } else {
                ((LastLib) view).mRoot.setPadding((width / 2) - (pr / 2), 0, 0, 0);
            }
        } else if (pos == mItems.size() - 1) {
            if (UiUtils.isRTLLang(mActivity)) {
                ((LastLib) view).mRoot.setPadding((width / 2) - (pr / 2), 0, 0, 0);
            } else {
                ((LastLib) view).mRoot.setPadding(0, 0, (width / 2) - (pr / 2), 0);
            }
        } else {
            ((LastLib) view).mRoot.setPadding(0, 0, 0, 0);
        }

        // Flips the bar so it fills from the right in RTL languages.
        if (UiUtils.isRTLLang(mActivity)) {
            ((LastLib) view).progressBar.setRotation(180);
        }

        ((LastLib) view).progressBar.setVisibility(View.VISIBLE);
        ((LastLib) view).progressBar.setProgress(item.getProgress());
        // The cast must agree with onCreateViewHolder, which picks a layout by the same SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UiUtils.loadImageRound(mActivity, (ShadowImageView) (((LastLib) view).Img), item.getBookInLib().getImage());
        } else {
            UiUtils.loadImage(mActivity, (ImageView) (((LastLib) view).Img), item.getBookInLib().getImage());
        }

        ((LastLib) view).Img.setOnClickListener(v -> {
            // The file is looked up first by real ID, then by ID; either way the reader is started
            // with getID().
            if (UiUtils.canOpenBook(mActivity, item.getBookInLib().getRealID())) {
                // A one-off single-thread executor keeps the database write off the main thread.
                // shutdown() still lets the submitted task run and then frees the thread.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(() -> {
                    ServerBookData data = item.getBook();
                    // Last-read time is stored in whole seconds since the epoch.
                    data.setLastTimeRead((int) (System.currentTimeMillis() / 1000));
                    Database.getInstance(mActivity).DaoAccess().updateBookData(data);
                    ActivityManager.startBookReader(mActivity, item.getBookInLib().getID(), 0, item.getBookInLib().isPDF());
                });
                executorService.shutdown();

            } else if (UiUtils.canOpenBook(mActivity, item.getBookInLib().getID())) {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(() -> {
                    ServerBookData data = item.getBook();
                    data.setLastTimeRead((int) (System.currentTimeMillis() / 1000));
                    Database.getInstance(mActivity).DaoAccess().updateBookData(data);
                    ActivityManager.startBookReader(mActivity, item.getBookInLib().getID(), 0, item.getBookInLib().isPDF());
                });
                executorService.shutdown();
            } else {
                // Neither file can be opened, so the book is downloaded instead.
                downloadBook(mActivity, holder, item.getBookInLib());
            }
        });

        ((LastLib) view).Img.setOnLongClickListener(v -> {
            // The holder itself is posted, so subscribers can reach its bound book through
            // getBookInLib().
            EventBus.getDefault().post(view);
            return true;
        });
        ((LastLib) view).menu.setOnClickListener(v -> ((LastLib) view).Img.performLongClick());

        if (item.getBookInLib().isPDF()) {
            ((LastLib) view).pdfIcon.setVisibility(View.VISIBLE);
        } else {
            ((LastLib) view).pdfIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every card uses the same view type.
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                itemView = LayoutInflater.from(viewGroup.getContext())
                       .inflate(R.layout.mylib_list_item_grid_test, viewGroup, false);
                return new MyLibListAdapter.LastLib(itemView);
            } else {
                itemView = LayoutInflater.from(viewGroup.getContext())
                       .inflate(R.layout.mylib_list_item_grid_test_5, viewGroup, false);
                return new MyLibListAdapter.LastLib(itemView);
            }
    }

    /**
     * Downloads a book's file into the app folder, or asks for storage permission when it is
     * missing. Nothing happens if the book's download ID is already queued. The file is named ID
     * plus extension, e.g. ID 42 non-PDF gives "42.txt", matching the name onDownloadComplete
     * inserts into the database.
     */
    public static void downloadBook(ParentActivity mActivity, LastLib holder, BookInLib book) {
        if (UiUtils.checkPermission(mActivity)) {
            G.createFolder(mActivity);
            if (!DownloadUtil.inDownloadQueue(book.getDownloadID())) {
                try {
                    int downloadID = DownloadUtil.downloadFile(
                            mActivity, book.getDownloadLink(), book.getID() + "." + (book.isPDF() ? "pdf" : "txt"), holder.progressBar, new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    holder.onDownloadComplete(book);
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    holder.onError(error);
                                }
                            });

                    // Storing the new ID on the book makes later taps see it as queued.
                    book.setDownloadID(downloadID);
                    mActivity.showSnackBar(mActivity.getString(R.string.download_start));
                    // The cover is disabled for one second so a quick second tap does not start
                    // another download.
                    holder.Img.setEnabled(false);
                    new Handler().postDelayed(() -> holder.Img.setEnabled(true), 1000);

                } catch (Exception ignored) {
                    mActivity.showSnackBar(mActivity.getString(R.string.download_queue_error));
                }
            }
        } else {
            UiUtils.getPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");

        }

    }

    /**
     * Holder for one book card. It is also a download listener, whose no-argument completion uses
     * the book currently bound to it.
     */
    public class LastLib extends ViewHolder implements OnDownloadListener {
        protected View Img;
        protected ImageViewEx pdfIcon, menu, dlComplete;
        ProgressBar progressBar;
        protected FrameLayout mRoot;
        private boolean downlading = false;

        LastSeenInLib bookInLib;

        public LastLib(View v) {
            super(v);
            Img = v.findViewById(R.id.item_img);
            pdfIcon = (ImageViewEx) v.findViewById(R.id.pdf_icon);
            menu = (ImageViewEx) v.findViewById(R.id.menu);
            dlComplete = (ImageViewEx) v.findViewById(R.id.download_img);
            progressBar = (ProgressBar) v.findViewById(R.id.ppp1);
            mRoot = (FrameLayout) v.findViewById(R.id.root);
        }

        /**
         * The check mark shows when the file exists under either ID. Its circle is green when the
         * stored JSON has is_bought true and dark when it is false. If parsing fails or the key is
         * missing, the previous background stays, which a recycled holder may carry over from
         * another book.
         */
        public void setItem(LastSeenInLib book) {
            bookInLib = book;
            if (UiUtils.canOpenBook(mActivity, bookInLib.getBookInLib().getRealID())) {
                dlComplete.setVisibility(View.VISIBLE);
            } else if (UiUtils.canOpenBook(mActivity, bookInLib.getBookInLib().getID())) {
                dlComplete.setVisibility(View.VISIBLE);

            } else {
                dlComplete.setVisibility(View.GONE);
            }

            try {
                JSONObject mJsonObject = new JSONObject(book.getBook().getData());
                if (!mJsonObject.getBoolean("is_bought")) {
                    dlComplete.setBackgroundResource(R.drawable.dark_circle);
                } else {
                    dlComplete.setBackgroundResource(R.drawable.green_circle);
                }
            } catch (Exception e) {
            }
        }

        public BookInLib getBookInLib() {
            return bookInLib.getBookInLib();
        }

        /**
         * Both helpers keep the progress bar visible and differ only in the check mark.
         */
        void showComplete() {
            progressBar.setVisibility(View.VISIBLE);
            dlComplete.setVisibility(View.VISIBLE);
        }


        void showNonComplete() {
            progressBar.setVisibility(View.VISIBLE);
            dlComplete.setVisibility(View.GONE);
        }

        @Override
        public void onDownloadComplete() {
            onDownloadComplete(bookInLib.getBookInLib());
        }

        // Each download hands on the book it was started for.
        void onDownloadComplete(final BookInLib book) {
            // Registers the downloaded file under the book's real ID. Each progress report is
            // moved to the UI thread; the book is marked downloaded once the current bytes reach
            // the total.
            DownloadUtil.insertBookToDB(mActivity, book.getID() + "." + (book.isPDF() ? "pdf" : "txt"),
                    book.getRealID(), progress -> mActivity.runOnUiThread(() -> {
                        if (progress.currentBytes == progress.totalBytes) {
                            dlComplete.setVisibility(View.VISIBLE);
                            book.setDownloaded(true);
                        }
                        progressBar.setProgress(bookInLib.getProgress());
                        dlComplete.setVisibility(View.VISIBLE);
                    }));

        }

        /**
         * Hides progress and check mark for any error, but only connection and server errors show
         * a message.
         */
        @Override
        public void onError(com.downloader.Error error) {
            progressBar.setVisibility(View.GONE);
            dlComplete.setVisibility(View.GONE);
            if (error.isConnectionError()) {
                mActivity.showSnackBar(mActivity.getResources().getString(R.string.connection_error));
            } else if (error.isServerError()) {
                mActivity.showSnackBar(mActivity.getResources().getString(R.string.server_error));

            }


        }
    }

    public class ViewHolder extends
            RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }


    }
}
