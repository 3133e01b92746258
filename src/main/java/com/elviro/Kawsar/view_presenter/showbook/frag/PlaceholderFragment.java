/*
 * Builds one tab of a book's side panel, chosen by the section number in its arguments: 0 lists
 * highlights filtered by a word, 1 lists saved pages, 2 loads the contents tree in a background
 * task, and 4 lists attachments for one of four categories picked with buttons. Sections 0 and 2
 * publish a handler through the static mSearchListener, so a search elsewhere re-filters the most
 * recently created of them. Sections 0 and 1 bind the static select, deselect and delete buttons
 * of FehrestBookView to their multi-select adapter. Deleting marks the chosen rows, reloads the
 * list and posts a DownHList event.
 */
package com.elviro.Kawsar.view_presenter.showbook.frag;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davidecirillo.multichoicerecyclerview.MultiChoiceAdapter;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.button.ButtonEx;
import com.elviro.Kawsar.custom_view.recycler.RecyclerViewWithEmptyView;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.DialogIFace;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.adapter.MultiSelectNoteListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.adapter.NoteListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.adapter.PeyvastListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.adapter.TreeListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.iFace.FavClickListener;
import com.elviro.Kawsar.view_presenter.showbook.iFace.SearchListener;
import com.elviro.Kawsar.view_presenter.showbook.model.DownHList;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.IconTreeItemHolder;
import com.elviro.Kawsar.view_presenter.showbook.model.PeyvastItem;
import com.elviro.Kawsar.view_presenter.showbook.model.TreeItem;
import com.elviro.Kawsar.view_presenter.showbook.view.FehrestBookView;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment showing one of the book's lists (highlights, favourite pages, contents or attachments).
 */
public class PlaceholderFragment extends Fragment {
    /**
     * Store for highlights and saved pages; it is fetched in onCreateView before any section reads
     * it.
     */
    BookDatabase db;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public RecyclerViewWithEmptyView mRecyclerView;
    public ProgressBar progressBar;
    String bookID;
    /**
     * Contents store, fetched in onPreExecute on the UI thread and then read by doInBackground.
     */
    EnBookDatabase bookDatabase;
    public FavClickListener clickListener;
    ArrayList<String> ID = new ArrayList<>();
    ArrayList<String> Title = new ArrayList<>();
    ArrayList<String> Parent = new ArrayList<>();
    ArrayList<String> Fav = new ArrayList<>();
    /**
     * Filled by nodeClickListener; only its first entry is read there.
     */
    ArrayList<String> pageArray = new ArrayList<>();
    int level=1;
    /**
     * Static, so one handler serves every instance. Whichever section 0 or 2 fragment ran
     * onCreateView last receives the searches; section 1 and 4 fragments leave the handler as it
     * was.
     */
    public static SearchListener mSearchListener;



    /**
     * The contents load currently in flight, if any; onPause and onResume use it to stop and
     * restart loading.
     */
    public LoadFehrest mLoadFehrest;
    ArrayList<HighlightItem> mPageFavItem = new ArrayList<>();
    ArrayList<HighlightItem> mHighlitItem = new ArrayList<>();
   /**
    * The last searched word, starting as the "word" argument or "". It is reused when a paused
    * load restarts and when the highlight list reloads after a delete.
    */
   public String SearchWord="";

    public PlaceholderFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber,String book_id) {
        // Only the section and book_id are stored here. The "word", "rtl" and "wbook_id" keys that
        // onCreateView reads are not set, and a key absent from a Bundle reads as null, or false
        // for "rtl".
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("book_id",book_id);


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the task, and a cancelled AsyncTask never calls onPostExecute.
        // The spinner therefore stays visible, which onResume takes as its sign to reload.
        if (mLoadFehrest !=null) mLoadFehrest.cancel(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it posted (its spinner still shows) starts again
        // with the current word.
        if (mLoadFehrest != null && mLoadFehrest.isCancelled()
                && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            mLoadFehrest = new LoadFehrest();
            mLoadFehrest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SearchWord);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Sections 0, 1 and 4 inflate their own layout below and replace this view; any section
        // number other than 0, 1, 2 and 4 returns this view with nothing bound.
        if(UiUtils.isRTLLang(getActivity())) {
            rootView = inflater.inflate(R.layout.fragment_lists, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_lists_ltr, container, false);
        }
        db=BookDatabase.getInstance(getActivity());
        EnBookDatabase.getInstance(getActivity());

        bookID=getArguments().getString("book_id");
        // An absent word becomes "", since doInBackground calls length() on the word it is given.
        SearchWord = getArguments().getString("word") == null ? "":getArguments().getString("word");


        boolean isRtl=getArguments().getBoolean("rtl",false);

        if(getArguments().getInt(ARG_SECTION_NUMBER)==2) {
            mRecyclerView = (RecyclerViewWithEmptyView) rootView.findViewById(R.id.list);
            // Pull-to-refresh only clears its own indicator here and in sections 0 and 1; nothing
            // is reloaded.
            mRecyclerView.setOnRefreshListener(() -> mRecyclerView.setRefreshing(false));
            LinearLayoutManager mLayoutManager= new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(mLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(mLayoutManager, false);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progres);

            // The thread-pool executor lets this load run beside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            mLoadFehrest = new LoadFehrest();
            mLoadFehrest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (getArguments().getString("word") == null ? "":getArguments().getString("word")));

            mSearchListener = (searchword) -> {
                progressBar.setVisibility(View.VISIBLE);
                SearchWord = searchword;

                // Cancelling first keeps an older, slower load from overwriting the newer word's
                // results, because a cancelled task skips onPostExecute.
                if (mLoadFehrest !=null) mLoadFehrest.cancel(true);
                mLoadFehrest = new LoadFehrest();
                mLoadFehrest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchword);
            };
        }
        else  if(getArguments().getInt(ARG_SECTION_NUMBER)==1) {
            rootView = inflater.inflate(R.layout.note_list, container, false);
            mRecyclerView = (RecyclerViewWithEmptyView) rootView.findViewById(R.id.r_list);
            mRecyclerView.setOnRefreshListener(() -> mRecyclerView.setRefreshing(false));

           GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
            mLayoutManager.setOrientation(mLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(mLayoutManager, true);


            db=BookDatabase.getInstance(getActivity());
            mPageFavItem = db.getPageFav(getArguments().getString("wbook_id"));
            // Saved pages are not filtered by any word, hence the empty word given to the adapter.
            mPageFavAdapter=new MultiSelectNoteListAdapter(getActivity(),mPageFavItem,"",bookID,isRtl);
            mRecyclerView.setAdapter(mPageFavAdapter);
            mRecyclerView.setSubText("");
            mRecyclerView.setEmptyText(getResources().getString(R.string.empty_text));
            mRecyclerView.setEmptyTypeface(UiUtils.getTypeface(getActivity()));
            // true makes the delete button remove saved pages rather than highlights.
            SetChooseListener(mPageFavAdapter,true);
        } else if(getArguments().getInt(ARG_SECTION_NUMBER)==0) {
            rootView = inflater.inflate(R.layout.note_list, container, false);
            mRecyclerView = (RecyclerViewWithEmptyView) rootView.findViewById(R.id.r_list);
            mRecyclerView.setOnRefreshListener(() -> mRecyclerView.setRefreshing(false));
            mRecyclerView.setSubText("");
            mRecyclerView.setEmptyText(getResources().getString(R.string.empty_text));
            mRecyclerView.setEmptyTypeface(UiUtils.getTypeface(getActivity()));

            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
            mLayoutManager.setOrientation(mLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(mLayoutManager, true);
            // The query receives the raw word, which may be null, while the adapter receives "" in
            // that case.
            mHighlitItem = db.GetBookHighlite(getArguments().getString("wbook_id"),getArguments().getString("word"));
            mHighliteAdapter=new MultiSelectNoteListAdapter(getActivity(),mHighlitItem,getArguments().getString("word")==null?"":getArguments().getString("word"),bookID,isRtl);
            mRecyclerView.setAdapter(mHighliteAdapter);

            mSearchListener = (searchword) -> {
                // Unlike section 2, this search queries on the UI thread and swaps in a new
                // selectable adapter, which then takes over the selection and delete buttons.
                SearchWord = searchword;
                ArrayList<HighlightItem>   mItems = db.GetBookHighlite(getArguments().getString("wbook_id"),searchword);
                mHighliteAdapter=new MultiSelectNoteListAdapter(getActivity(),mItems,searchword,bookID,isRtl);
                mRecyclerView.setAdapter(mHighliteAdapter);
                SetChooseListener(mHighliteAdapter,false);
            };
            SetChooseListener(mHighliteAdapter,false);
        } else if(getArguments().getInt(ARG_SECTION_NUMBER)==4) {
            if(UiUtils.isRTLLang(getActivity())) {
                rootView = inflater.inflate(R.layout.peyvast_list, container, false);
            }else{
                rootView = inflater.inflate(R.layout.peyvast_list_ltr, container, false);
            }

            ButtonEx pavaragh=(ButtonEx)rootView.findViewById(R.id.pavaraghi);
            ButtonEx ayat=(ButtonEx)rootView.findViewById(R.id.ayat);
            ButtonEx revayat=(ButtonEx)rootView.findViewById(R.id.revayat);
            ButtonEx ashar=(ButtonEx)rootView.findViewById(R.id.ashar);

            // A category button stays visible only if HasChild reports entries for this book under
            // that category id.
            if(!EnBookDatabase.getInstance(getActivity()).HasChild(bookID,"1")){
                pavaragh.setVisibility(View.GONE);
            }
            if(!EnBookDatabase.getInstance(getActivity()).HasChild(bookID,"2")){
                ayat.setVisibility(View.GONE);
            }
            if(!EnBookDatabase.getInstance(getActivity()).HasChild(bookID,"3")){
                revayat.setVisibility(View.GONE);
            }
            if(!EnBookDatabase.getInstance(getActivity()).HasChild(bookID,"4")){
                ashar.setVisibility(View.GONE);
            }



            // The first visible button, in the order pavaragh, ayat, revayat, ashar, is
            // preselected: its items are loaded and it gets the selected look of size 16 text on
            // #f2f2f2. If no button is visible, the list stays empty.
            ArrayList<PeyvastItem> items = new ArrayList<>();
            if(pavaragh.getVisibility()==View.VISIBLE) {
                items = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "1");
                pavaragh.setTextSize(16);
                pavaragh.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }else if (ayat.getVisibility()==View.VISIBLE){
                items = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "2");
                ayat.setTextSize(16);
                ayat.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }else if (revayat.getVisibility()==View.VISIBLE){
                items = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "3");
                revayat.setTextSize(16);
                revayat.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }else if (ashar.getVisibility()==View.VISIBLE){
                items = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "4");
                ashar.setTextSize(16);
                ashar.setBackgroundColor(Color.parseColor("#f2f2f2"));
            }
            // This local hides the mRecyclerView field, which section 4 never sets; attachments
            // use a plain RecyclerView with no empty text.
            RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.r_list);



            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
            mLayoutManager.setOrientation(mLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            PeyvastListAdapter mAdapter=new PeyvastListAdapter(getActivity(),items,"",bookID,isRtl);
            mRecyclerView.setAdapter(mAdapter);



            // Final copies for the click lambdas below. Each click reloads its own category, swaps
            // a new adapter into the list, and restyles the buttons so that only the clicked one
            // has the selected look while the others return to size 14 on white.
            final ButtonEx ashar1 = ashar;
            final ButtonEx revayat1 = revayat;
            final RecyclerView view = mRecyclerView;
            final ButtonEx ayat1 = ayat;
            final ButtonEx pavaragh1 = pavaragh;
            final boolean isRtl1 = isRtl;
            pavaragh1.setOnClickListener(v -> {
                ArrayList<PeyvastItem> items12 = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "1");

                PeyvastListAdapter mAdapter12=new PeyvastListAdapter(getActivity(),items12,"",bookID,isRtl);
                view.setAdapter(mAdapter12);
                pavaragh.setTextSize(16);
                pavaragh.setBackgroundColor(Color.parseColor("#f2f2f2"));
                ayat1.setTextSize(14);
                ayat1.setBackgroundColor(Color.WHITE);
                ashar1.setTextSize(14);
                ashar1.setBackgroundColor(Color.WHITE);
                revayat1.setTextSize(14);
                revayat1.setBackgroundColor(Color.WHITE);
            });

            ayat1.setOnClickListener(v -> {
                ArrayList<PeyvastItem> items1 = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "2");

                PeyvastListAdapter mAdapter1=new PeyvastListAdapter(getActivity(),items1,"",bookID,isRtl1);
                view.setAdapter(mAdapter1);
                ayat1.setTextSize(16);
                ayat1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                pavaragh1.setTextSize(14);
                pavaragh1.setBackgroundColor(Color.WHITE);
                ashar1.setTextSize(14);
                ashar1.setBackgroundColor(Color.WHITE);
                revayat1.setTextSize(14);
                revayat1.setBackgroundColor(Color.WHITE);
            });

            revayat1.setOnClickListener(v -> {
                ArrayList<PeyvastItem> items1 = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "3");

                PeyvastListAdapter mAdapter1=new PeyvastListAdapter(getActivity(),items1,"",bookID,isRtl1);
                view.setAdapter(mAdapter1);
                revayat1.setTextSize(16);
                revayat1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                ayat1.setTextSize(14);
                ayat1.setBackgroundColor(Color.WHITE);
                ashar1.setTextSize(14);
                ashar1.setBackgroundColor(Color.WHITE);
                pavaragh1.setTextSize(14);
                pavaragh1.setBackgroundColor(Color.WHITE);
            });

            ashar1.setOnClickListener(v -> {
                ArrayList<PeyvastItem> items1 = EnBookDatabase.getInstance(getActivity()).GetPeyvast(bookID, "4");

                PeyvastListAdapter mAdapter1=new PeyvastListAdapter(getActivity(),items1,"",bookID,isRtl1);
                view.setAdapter(mAdapter1);
                ashar1.setTextSize(16);
                ashar1.setBackgroundColor(Color.parseColor("#f2f2f2"));
                ayat1.setTextSize(14);
                ayat1.setBackgroundColor(Color.WHITE);
                pavaragh1.setTextSize(14);
                pavaragh1.setBackgroundColor(Color.WHITE);
                revayat1.setTextSize(14);
                revayat1.setBackgroundColor(Color.WHITE);
            });
        }

        return rootView;
    }
    MultiSelectNoteListAdapter mHighliteAdapter;
    MultiSelectNoteListAdapter mPageFavAdapter;
    /**
     * The lookup uses only this fragment's book_id argument and TitleID.
     */
    public boolean HaveChild(SQLiteDatabase mydb, String book_id, String TitleID){
        return EnBookDatabase.getInstance(getActivity()).HaveChild(getArguments().getString("book_id"),TitleID);
    }


    /**
     * Loads the contents tree for one word. onPreExecute, on the UI thread, shows the spinner and
     * fetches the store; doInBackground runs the query; onPostExecute swaps a TreeListAdapter into
     * the list and hides the spinner. AsyncTask makes mItems, written in the background, visible
     * to onPostExecute.
     */
    public class LoadFehrest extends AsyncTask<String, String, String> {

        ArrayList<TreeItem> mItems;

        public LoadFehrest() {

        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            bookDatabase=EnBookDatabase.getInstance(getActivity());
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // The pause comes before the query, so a quick new search cancels the older task
                // here. cancel(true) interrupts the sleep and the exception is only logged, so the
                // query still runs, but its result is never shown.
                Thread.sleep(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (arg0[0].length() < 1) {
                mItems= bookDatabase.getTreeViewRoot(bookID, "1", 0,"");
            } else {
                mItems= bookDatabase.getTreeViewRoot(bookID, "1",  0,arg0[0]);
            }

            // The word is returned so onPostExecute can pass it to TreeListAdapter together with
            // the loaded items.
            return arg0[0];
        }

        @Override
        protected void onPostExecute(final String json) {
            // Relies on progressBar, which only section 2 sets up, and on the mRecyclerView field.
            TreeListAdapter mAdapter=new TreeListAdapter(getActivity(),mItems,bookID,json);
            mRecyclerView.setAdapter(mAdapter);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Asks first, then deletes the selected bookmarks (pageFav) or highlights and notes, as the
     * reader's own buttons do, and shows the list again.
     */
    public void showDeleteDialog(boolean pageFav) {
        // The adapter is captured now, and its selected positions are read only when the user
        // confirms.
        MultiSelectNoteListAdapter adapter = pageFav ? mPageFavAdapter : mHighliteAdapter;
        DialogClass.showDialogBottomSheet((ParentActivity) getActivity(), "", getString(R.string.delete_selected), "", "", new DialogIFace() {
            @Override
            public void posClickList() {
                // Neither branch deletes a row here. Saved pages get an InsertPageFev call with
                // action "delete" and 0; highlights get Action "delete" and Uploaded 0 before
                // UpdateHighlite.
                for (int position : adapter.getSelectedItemList()) {
                    HighlightItem item = adapter.GetItem(position);
                    if (pageFav) {
                        db.InsertPageFev(item.bookID, item.PageNumber + "", "delete", 0);
                    } else {
                        item.Action = "delete";
                        item.Uploaded = 0;
                        db.UpdateHighlite(item);
                    }
                }
                // The list is read again from the store, and highlights keep the current
                // SearchWord filter.
                ArrayList<HighlightItem> items = pageFav ? db.getPageFav(getArguments().getString("wbook_id")) : db.GetBookHighlite(getArguments().getString("wbook_id"), SearchWord);
                MultiSelectNoteListAdapter fresh = new MultiSelectNoteListAdapter(getActivity(), items, pageFav ? "" : SearchWord, bookID, getArguments().getBoolean("rtl", false));
                if (pageFav) mPageFavAdapter = fresh;
                else mHighliteAdapter = fresh;
                mRecyclerView.setAdapter(fresh);
                // The static FehrestBookView buttons still point at the old adapter until they are
                // rebound here; without this, select all and delete would act on a list no longer
                // on screen.
                SetChooseListener(fresh, pageFav);
                FehrestBookView.hideExport();
                // Posts DownHList on the default EventBus so its subscribers learn that the list
                // changed.
                EventBus.getDefault().post(new DownHList());
            }

            @Override
            public void negClickList() {
            }
        });
    }




    /**
     * Wires selection to the export bar: any selection shows it, and it hides once the count falls
     * below one or everything is deselected. selectAll, deSelectAll and delete are static fields
     * of FehrestBookView, so each call replaces the handlers a previous call set. b is passed on
     * to showDeleteDialog as pageFav.
     */
    public void SetChooseListener(MultiSelectNoteListAdapter adapter, boolean b) {

        adapter.setMultiChoiceSelectionListener(new MultiChoiceAdapter.Listener() {

            @Override

            public void OnItemSelected(int selectedPosition, int itemSelectedCount, int allItemCount) {

                FehrestBookView.showExport();
            }

            @Override

            public void OnItemDeselected(int deselectedPosition, int itemSelectedCount, int allItemCount) {

                if (itemSelectedCount < 1)
                    FehrestBookView.hideExport();

            }
            // Nothing is needed here, because the selectAll button shows the export bar itself.
            @Override
            public void OnSelectAll(int itemSelectedCount, int allItemCount) {
            }


            @Override
            public void OnDeselectAll(int itemSelectedCount, int allItemCount) {
                FehrestBookView.hideExport();
            }
        });

        FehrestBookView.selectAll.setOnClickListener(v1 -> {
            adapter.selectAll();
            FehrestBookView.showExport();
        });
        FehrestBookView.deSelectAll.setOnClickListener(v1 -> {
            adapter.deselectAll();
            FehrestBookView.hideExport();

        });

        FehrestBookView.delete.setOnClickListener(v -> {

            showDeleteDialog(b);
        });


    }

    /**
     * Opens or creates the private database "pajohan.db" on each click. Only items without
     * children go further: their page number p is capped by the first entry of pageArray. With a
     * first entry of "300", p "450" gives mPage 301 and p "120" gives 120. A non-numeric value
     * throws NumberFormatException, and an empty pageArray throws on get(0).
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = (node, value) -> {

        SQLiteDatabase mydb = getActivity().openOrCreateDatabase("pajohan.db", 0, null);
        IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
        if (HaveChild(mydb,getArguments().getString("book_id"),item.id)){

        }else{
            pageArray = EnBookDatabase.getInstance(getActivity()).GetPageNumbers(getArguments().getString("book_id"));

            String p=   EnBookDatabase.getInstance(getActivity()).getPageNumber(getArguments().getString("book_id"),item.id);

            int mPage=0;
            if(Integer.valueOf(p)>Integer.valueOf(pageArray.get(0))){
               mPage =Integer.valueOf(pageArray.get(0))+1;
            }else{
                mPage=Integer.valueOf(p);
            }


        }
    };
}
