/*
 * Loads, filters, searches and sorts the library's books and shelves off the main thread and hands
 * results back as LiveData. Each public method creates a fresh MutableLiveData, submits its work
 * to one single-thread executor and delivers the result with postValue, so tasks run one at a time
 * in submission order. Sorting always goes through internalChangeSort, which builds a Persian
 * collator into a shared field that the name, producer and publisher comparators then read.
 * updateLibrary posts twice: first from local data, then again after replacing stored favourites
 * with the web service's list.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookShelvesJoin;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.home.view.HomeSortItemType;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeModel {

    /**
     * Used to reach the databases, the web service, string resources and the PDF check in UiUtils.
     */
    private Context context;
    /**
     * Single worker thread, so a sort submitted after a load always runs after that load finishes,
     * and the collator field is only touched from this thread.
     */
    private ExecutorService service;
    /**
     * Null until the first internalChangeSort call, which replaces it before every sort; the
     * comparators below read it.
     */
    Collator collator;

    public HomeModel(@NotNull Context context) {
        this.context = context;
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * Reads every stored book, reverses the database order, sorts it with the given option and
     * posts it. Collections.sort is stable, so books that compare equal keep the reversed database
     * order.
     */
    public LiveData<ArrayList<ServerBookData>> getAllBooks(HomeSortItemType homeSortItemType) {
        MutableLiveData<ArrayList<ServerBookData>> data = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<ServerBookData> serverBookData = (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();
            Collections.reverse(serverBookData);

            for (int i = 0; i < serverBookData.size(); i++) {
                BookDatabase bookDatabase = BookDatabase.getInstance(context);
                bookDatabase.GetBookHighliteCount(serverBookData.get(i).getId(), "");
            }
            internalChangeSort(serverBookData, homeSortItemType);
            data.postValue(serverBookData);

            Log.e("tag789", serverBookData.size() + "");
        });
        return data;
    }


    /**
     * Posts only books present on the device, sorted with the given option.
     */
    public LiveData<ArrayList<ServerBookData>> getAllDownloadedBooks(HomeSortItemType homeSortItemType) {
        MutableLiveData<ArrayList<ServerBookData>> data = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<ServerBookData> serverBookData = (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();
            ArrayList<String> downloadedId = EnBookDatabase.getInstance(context).GetAllBookID();
            // keep only books that are available on the device as PDF or downloaded book
            for (int i = 0; i < serverBookData.size(); ) {
                // A book is removed only when neither its id nor its real id opens as a PDF and
                // neither appears in the downloaded id list; any one match keeps it.
                if (!(UiUtils.canOpenPDFBook(context, serverBookData.get(i).getId()) ||
                        UiUtils.canOpenPDFBook(context, serverBookData.get(i).getRealID())) && !(downloadedId.contains(serverBookData.get(i).getId()) || downloadedId.contains(serverBookData.get(i).getRealID()))) {
                    // The index is not advanced after a removal because the next book shifts into
                    // position i; with [A, B, C] and A removed, B is at index 0 and is checked
                    // next.
                    serverBookData.remove(i);
                } else {
                    i++;
                }
            }

            internalChangeSort(serverBookData, homeSortItemType);
            data.postValue(serverBookData);
        });
        return data;
    }


    /**
     * Matches with String.contains, so the search is case-sensitive and an empty text keeps every
     * book. Results go into a new list, leaving allBooks unchanged.
     */
    public LiveData<ArrayList<ServerBookData>> searchInBooks(ArrayList<ServerBookData> allBooks,
                                                             HomeSortItemType homeSortItemType,
                                                             String text) {
        MutableLiveData<ArrayList<ServerBookData>> data = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<ServerBookData> serverBookDataZBase = new ArrayList<>();
            for (ServerBookData userBook : allBooks) {
                if (userBook.getName().contains(text)) {
                    serverBookDataZBase.add(userBook);
                }
            }
            internalChangeSort(serverBookDataZBase, homeSortItemType);
            data.postValue(serverBookDataZBase);
        });
        return data;
    }


    /**
     * Sorts the caller's list in place on the executor thread and posts that same instance back.
     */
    public LiveData<ArrayList<ServerBookData>> changeSort(ArrayList<ServerBookData> allBooks,
                                                          HomeSortItemType homeSortItemType) {
        MutableLiveData<ArrayList<ServerBookData>> data = new MutableLiveData<>();
        service.submit(() -> {
            internalChangeSort(allBooks, homeSortItemType);
            data.postValue(allBooks);
        });
        return data;
    }

    /**
     * Sorts the books inside each shelf in place; the order of the shelves themselves is left as
     * given.
     */
    public LiveData<List<ShelveListItem>> changeSort(List<ShelveListItem> allBooks,
                                                     HomeSortItemType homeSortItemType) {
        MutableLiveData<List<ShelveListItem>> data = new MutableLiveData<>();
        service.submit(() -> {
            for (ShelveListItem shelveLisItem : allBooks)
                internalChangeSort(shelveLisItem.getServerBookData(), homeSortItemType);
            data.postValue(allBooks);
        });
        return data;
    }

    /**
     * Orders books by ascending add-to-library value; internalChangeSort wraps it in reverseOrder
     * so larger values come first.
     */
    private class DateComparator implements Comparator<ServerBookData> {
        @Override
        public int compare(ServerBookData t1, ServerBookData t2) {
            return Integer.compare(t1.getAddToLibraryDate(), t2.getAddToLibraryDate());
        }
    }

    /**
     * Like the other two name-based comparators, this depends on the collator field, so it is only
     * valid after internalChangeSort has set it.
     */
    private class AlphabetComparator implements Comparator<ServerBookData> {
        @Override
        public int compare(ServerBookData t1, ServerBookData t2) {
            return collator.compare(t1.getName(), t2.getName());
        }
    }

    private class ProducerComparator implements Comparator<ServerBookData> {
        @Override
        public int compare(ServerBookData t1, ServerBookData t2) {
            return collator.compare(t1.getProducer(), t2.getProducer());
        }
    }

    private class PublisherComparator implements Comparator<ServerBookData> {
        @Override
        public int compare(ServerBookData t1, ServerBookData t2) {
            return collator.compare(t1.getPublisher(), t2.getPublisher());
        }
    }

    public LiveData<List<Shelves>> getAllUserShelves() {
        MutableLiveData<List<Shelves>> data = new MutableLiveData<>();
        service.submit(() -> {
            Database database = Database.getInstance(context);
            data.postValue(database.DaoAccess().getAllUserShelves());
        });
        return data;
    }

    /**
     * Posts whatever Long the DAO insert returns for the new shelf.
     */
    public LiveData<Long> addShelve(Shelves shelve) {
        MutableLiveData<Long> data = new MutableLiveData<>();
        service.submit(() -> {
            Database database = Database.getInstance(context);
            data.postValue(database.DaoAccess().insertShelves(shelve));
        });
        return data;
    }

    /**
     * Deletes every shelf link of the book and then inserts the given links, so the list replaces
     * the book's memberships rather than adding to them. True is posted only after both calls
     * return; if either throws, submit keeps the exception in its Future and the LiveData never
     * gets a value.
     */
    public LiveData<Boolean> changeBookShelves(String bookId, ArrayList<BookShelvesJoin> bookShelves) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        service.submit(() -> {
            Database database = Database.getInstance(context);
            database.DaoAccess().deleteAllBookShelves(bookId);
            database.DaoAccess().insertBookShelves(bookShelves);
            data.postValue(true);
        });
        return data;
    }

    public LiveData<List<Shelves>> getBookShelves(String bookId) {
        MutableLiveData<List<Shelves>> data = new MutableLiveData<>();
        service.submit(() -> {
            Database database = Database.getInstance(context);
            List<Shelves> shelvesList = database.DaoAccess().getBookShelves(bookId);
            data.postValue(shelvesList);
        });
        return data;
    }

    /**
     * Builds one ShelveListItem per visible shelf and posts only those that have at least one
     * book.
     */
    public LiveData<List<ShelveListItem>> getBooksFilterShelve() {
        MutableLiveData<List<ShelveListItem>> data = new MutableLiveData<>();
        service.submit(() -> {
            List<ShelveListItem> shelveListItems = new ArrayList<>();
            List<Shelves> shelvesList;
            Database database = Database.getInstance(context);
            shelvesList = database.DaoAccess().getAllVisibleShelves();
            for (Shelves shelve : shelvesList) {
                ShelveListItem shelveListItem = null;
                // Passed to each of the four system-shelf DAO queries.
                int NUM = 10;
                // System shelves are recognised by name against the first four entries of
                // R.array.system_shelves, which must therefore hold at least four items. The
                // checks run in order, so a name matching entry 0 never reaches the others.
                if (!shelve.isByUser()) {
                    String[] shelves = context.getResources().getStringArray(R.array.system_shelves);
                    if (shelve.getName().equals(shelves[0])) {
                        shelveListItem = new ShelveListItem(shelve, database.DaoAccess().getStartReadingBookData(NUM));
                    } else if (shelve.getName().equals(shelves[1])) {
                        shelveListItem = new ShelveListItem(shelve, database.DaoAccess().getContinuousBookData(NUM));
                    } else if (shelve.getName().equals(shelves[2])) {
                        shelveListItem = new ShelveListItem(shelve, database.DaoAccess().getFinishBookData(NUM));
                    } else if (shelve.getName().equals(shelves[3])) {
                        // Favourites come back as FavBook rows, so create converts each one into
                        // ServerBookData.
                        shelveListItem = new ShelveListItem().create(shelve, database.DaoAccess().getAllAvlivableFavBook(NUM));
                    }
                } else {
                    // User shelves get every book linked to the shelf id, with no count passed.
                    shelveListItem = new ShelveListItem(shelve, database.DaoAccess().getBookInShelves(shelve.getId()));
                    if (shelveListItem.getServerBookData().size() <= 0)
                        continue;
                }
                // The null check covers a system shelf whose name matches none of the four
                // entries; such a shelf is left out.
                if (shelveListItem != null && shelveListItem.getServerBookData().size() > 0) {
                    shelveListItems.add(shelveListItem);
                }
            }
            data.postValue(shelveListItems);
        });
        return data;
    }

    /**
     * Observers may see two values: the sorted local list, then the list re-read after the
     * favourites sync. postValue keeps only the latest pending value, so if both posts land before
     * the main thread runs, only the second is delivered.
     */
    public LiveData<ArrayList<ServerBookData>> updateLibrary(HomeSortItemType homeSortItemType) {
        MutableLiveData<ArrayList<ServerBookData>> data = new MutableLiveData<>();
        service.submit(() -> {
            try {
                ArrayList<ServerBookData> serverBookDataZBase= (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();
                internalChangeSort(serverBookDataZBase, homeSortItemType);
                data.postValue(serverBookDataZBase);
                Object obj = WebService.getInstance(context).updateFavList();
                // Any result other than a JSONArray leaves the stored favourites untouched.
                if (obj instanceof JSONArray) {
                    // All favourites are deleted before parsing starts, and the insert happens
                    // only after the loop; if parsing throws midway, the catch below runs and no
                    // favourites are stored.
                    Database.getInstance(context).DaoAccess().deleteAllBookFav();
                    ArrayList<FavBook> listOfData = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) obj).length(); i++) {
                        JSONObject jsonObject = ((JSONArray) obj).getJSONObject(i);
                        FavBook favBookZbase = new FavBook();
                        favBookZbase.setBookDetail(jsonObject.getString("document"));
                        // The local ID is taken from the parsed document itself, while the
                        // element's id field is kept separately as the server id.
                        favBookZbase.setID(favBookZbase.convertBookDetail().getID());
                        favBookZbase.setServerId(jsonObject.getString("id"));
                        favBookZbase.setStatus(1);
                        favBookZbase.setSynced(1);
                        listOfData.add(favBookZbase);
                    }
                    Database.getInstance(context).DaoAccess().insertFavBook(listOfData);
                }

            } catch (Exception e) {e.printStackTrace();}
            // Runs whether or not the sync succeeded, so a failed network call still yields a
            // fresh local list.
            ArrayList<ServerBookData> serverBookDataZBase= (ArrayList<ServerBookData>) Database.getInstance(context).DaoAccess().getAllBookData();
            internalChangeSort(serverBookDataZBase, homeSortItemType);
            data.postValue(serverBookDataZBase);

        });
        return data;
    }

    /**
     * Sorts allBooks in place by the chosen key, then reverses the whole list unless isAtoZ is
     * set. For example, Date with isAtoZ false first orders the largest dates first, and the final
     * reverse turns that into smallest first. A sort type matching none of the cases leaves the
     * order alone but is still reversed when isAtoZ is false.
     */
    private void internalChangeSort(List<ServerBookData> allBooks, HomeSortItemType homeSortItemType) {
        collator = Collator.getInstance(new Locale("fa", "IR"));
        // At primary strength only base letters are compared, so case and accent differences do
        // not affect the name, producer or publisher order.
        collator.setStrength(Collator.PRIMARY);

        switch (homeSortItemType.getHomeSortType()) {
            case Alphabet:
                Collections.sort(allBooks, new AlphabetComparator());
                break;
            case Date:
                Collections.sort(allBooks, Collections.reverseOrder(new DateComparator()));
                break;
            case Producer:
                Collections.sort(allBooks, new ProducerComparator());
                break;
            case Publisher:
                Collections.sort(allBooks, new PublisherComparator());
                break;
        }
        if (!homeSortItemType.isAtoZ()) {
            Collections.reverse(allBooks);
        }
    }


}
