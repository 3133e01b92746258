/*
 * A bottom bar for an in-book search, showing the keyword, a counter in the form "n from total",
 * and close, next and previous buttons. findMatches gets from BookLoader the pages that contain
 * the keyword and the number of matches on each, and turns them into SearchMatch entries with
 * running positions. findNextMatch and findPrevMatch scan the loaded PageList for the next page
 * containing the keyword and report it through onPageSelected; when no loaded page matches, they
 * ask for a page beyond the list through onSearch. Navigation callbacks are passed on to the
 * listener given to setInterFace. The expected order is init, then setup, then refreshMatches
 * before navigating.
 */
package zalleNo.view;

import HelperClass.BookDao;
import HelperClass.BookLoader;
import HelperClass.FontTextView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elviro.pajoohan.G;
import com.elviro.pajoohan.R;
import com.elviro.pajoohan.activitys.Showbook2;

import book.PageList;

import java.util.ArrayList;

public class SearchBottemBookView extends FrameLayout implements SearchNavigationListener {

    FontTextView numberText;
    FontTextView searchTextView;
    ImageView closeButton;
    ImageView nextButton;
    ImageView prevButton;
    BookDao dataHelper;
    LinearLayout bottomLayout1;
    Context context;
    Activity activity;
    String keyword;
    String bookId;
    /**
     * In BookLoader's order; each entry's position is the 1-based number of its first match across
     * the book.
     */
    ArrayList<SearchMatch> matches = new ArrayList<SearchMatch>();
    PageList pageList;
    /**
     * With searchForward set, this counts from the end of pageList, so the current list index is
     * size - pageIndex - 1; otherwise it is the list index itself.
     */
    int pageIndex;
    String currentPage;
    boolean searchForward = true;
    /**
     * The running match number shown in the counter.
     */
    int currentMatch = 0;
    SearchNavigationListener listener;

    public SearchBottemBookView(Context context) {
        super(context);
    }

    public SearchBottemBookView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Only this constructor inflates the views; the other two leave every view field null.
     */
    public SearchBottemBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Runs before init, so the keyword is still null here; init sets the search text later.
        initViews();

    }

    public ArrayList<SearchMatch> findMatches(String bookId, String keyword) {
        ArrayList<SearchMatch> matches2 = new ArrayList<SearchMatch>();
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Integer> count = new ArrayList<Integer>();
        BookLoader.init(G.context);
        // BookLoader fills two parallel lists: page names in result, and the number of matches on
        // each page in count.
        BookLoader.search(bookId, keyword, result, count);
        for (int i = 0; i < result.size(); i++) {
            SearchMatch sm = new SearchMatch(this);
            sm.pageNumber = result.get(i);
            if (i > 0) {
                // The position is a running total: counts of 3, 2 and 4 give positions 1, 4 and 6.
                sm.position = matches2.get(i - 1).position + count.get(i - 1);
            } else sm.position = 1;
            matches2.add(sm);
        }
        return matches2;
    }

    public void refreshMatches() {
        this.matches = findMatches(bookId, keyword);
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) listener.onPageSelected(position);

    }

    @Override
    public void onSearch(String pageName) {
        if (listener != null) listener.onSearch(pageName);
    }

    public void updatePosition(int index, String pageName) {
        this.pageIndex = index;
        // The counter is recomputed only when the page name changes, compared without case.
        if (currentPage == null || (!currentPage.equalsIgnoreCase(pageName))) {
            currentPage = pageName;
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).pageNumber.equalsIgnoreCase(pageName)) {
                    currentMatch = matches.get(i).position;
                    // The loop does not break, so the last entry with this page name decides the
                    // result. The total shown is the last entry's position.
                    numberText.setText(G.formatText("" + matches.get(i).position + " " + G.context.getString(R.string.from) + " " + matches.get(matches.size() - 1).position));
                }
            }
        }
    }

    public void init(Activity activity, String bookId, String keyword, boolean forward) {
        this.activity = activity;
        this.context = activity;
        dataHelper = BookDao.getInstance(activity);
        this.bookId = bookId;
        this.keyword = keyword;
        this.searchForward = forward;
        // Guards against views that were never inflated.
        if (searchTextView != null) searchTextView.setText(keyword);
    }

    public void setup(PageList pageList, int pageIndex, String currentPageName) {
        this.pageList = pageList;
        this.pageIndex = pageIndex;
        this.currentPage = currentPageName;
    }

    public void findNext(boolean nextBack) {
        if (pageList != null) {
            if (nextBack) {
                if (searchForward) {
                    // List index current+1 upward, mapped back to pageIndex. For example, size 10
                    // and pageIndex 3 give current index 6; scanning 7, 8 and 9, a match at 8 sets
                    // pageIndex to 1.
                    for (int i = pageList.size() - pageIndex; i < pageList.size(); i++) {
                        String content = pageList.get(i).toString();
                        int startIndex = content.indexOf(keyword);
                        if (startIndex >= 0) {
                            pageIndex = pageList.size() - i - 1;
                            onPageSelected(pageIndex);
                            return;
                        }
                    }
                }
            } else {
                if (searchForward) {
                    // This scan starts one below the current list index and moves down.
                    for (int i = pageList.size() - pageIndex - 2; i >= 0; i--) {
                        String content = pageList.get(i).toString();
                        int startIndex = content.indexOf(keyword);
                        if (startIndex >= 0) {
                            pageIndex = pageList.size() - i - 1;
                            onPageSelected(pageIndex);
                            return;
                        }
                    }
                }
            }
            // Reached only when no page was selected above; it refreshes the counter for
            // currentPage.
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).pageNumber.equalsIgnoreCase(currentPage)) {
                    currentMatch = matches.get(i).position;
                    numberText.setText(G.formatText("" + matches.get(i).position + " " + G.context.getString(R.string.from) + " " + matches.get(matches.size() - 1).position));
                }
            }
        }
    }

    public boolean hasMatches() {
        return matches.size() > 0;
    }

    @Override
    public void onClose() {
        if (listener != null) listener.onClose();
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onSearchEnd() {
    }

    public void initViews() {
        inflate(context, R.layout.show_book_bootem_search_view, this);
        bottomLayout1 = (LinearLayout) findViewById(R.id.search_bottom1);
        numberText = (FontTextView) findViewById(R.id.search_number);
        searchTextView = (FontTextView) findViewById(R.id.search_text);
        closeButton = (ImageView) findViewById(R.id.close_search);
        nextButton = (ImageView) findViewById(R.id.next_find);
        prevButton = (ImageView) findViewById(R.id.per_find);
        G.applyBackground(bottomLayout1);
        searchTextView.setText(keyword);
        searchTextView.setTextColor(G.getTextColor(true));
        numberText.setTextColor(G.getTextColor(true));
        closeButton.setOnClickListener(new CloseSearchListener(this));
        prevButton.setOnClickListener(new PrevMatchListener(this));
        nextButton.setOnClickListener(new NextMatchListener(this));
        if (G.getThemeId().equalsIgnoreCase("5")) {
            closeButton.setImageResource(R.drawable.close_gray);
            if (!Showbook2.reverseDirection) {
                prevButton.setImageResource(R.drawable.arrow_next_gray);
                nextButton.setImageResource(R.drawable.arrow_prev_gray);
            } else {
                nextButton.setImageResource(R.drawable.arrow_next_gray);
                prevButton.setImageResource(R.drawable.arrow_prev_gray);
            }
            searchTextView.setTextColor(G.getThemeTextColor());
            numberText.setTextColor(G.getThemeTextColor());
        } else {
            if (!Showbook2.reverseDirection) {
                prevButton.setImageResource(R.drawable.arrow_next);
                nextButton.setImageResource(R.drawable.arrow_prev);
            } else {
                prevButton.setImageResource(R.drawable.arrow_prev);
                nextButton.setImageResource(R.drawable.arrow_next);
            }
        }
    }

    public void findNextMatch() {
        boolean found = false;
        // Picks the current page's list index, using the reversed mapping when searchForward is
        // set.
        String content = pageList.get(searchForward ? pageList.size() - pageIndex - 1 : pageIndex).toString();
        int startIndex = 0;
        // Count the matches on the current page
        while (startIndex >= 0) {
            // startIndex moves by one, so overlapping occurrences are counted: "aa" in "aaa" adds
            // 2.
            startIndex = content.indexOf(keyword, startIndex);
            if (startIndex >= 0) {
                currentMatch++;
                startIndex++;
            }
        }

        if (searchForward) {
            // Same reversed scan as in findNext; a hit is mapped back with size - i - 1.
            for (int i = pageList.size() - pageIndex; i < pageList.size(); i++) {
                content = pageList.get(i).toString();
                int contentIndex = content.indexOf(keyword);
                if (contentIndex >= 0) {
                    pageIndex = pageList.size() - i - 1;
                    onPageSelected(pageIndex);
                    found = true;
                    break;
                }
            }
        } else {
            // Without searchForward, list indices and pageIndex are the same, so the scan moves to
            // higher indices directly.
            for (int i = pageIndex + 1; i < pageList.size(); i++) {
                content = pageList.get(i).toString();
                int contentIndex = content.indexOf(keyword);
                if (contentIndex >= 0) {
                    pageIndex = i;
                    onPageSelected(pageIndex);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // The last loaded page number is compared with the match pages, both parsed as
            // integers.
            int page = Integer.valueOf(pageList.lastPage);
            for (int i = 0; i < matches.size(); i++) {
                int npage = Integer.valueOf(matches.get(i).pageNumber);
                // For example, lastPage 12 and matches on pages 10, 12 and 15: "15" is requested.
                if (npage > page) {
                    onSearch(npage + "");
                    break;
                }
            }
        }
    }

    public void findPrevMatch() {
        boolean found = false;
        String content = pageList.get(searchForward ? pageList.size() - pageIndex - 1 : pageIndex).toString();
        int startIndex = 0;
        // Uncount the matches on the current page
        while (startIndex >= 0) {
            startIndex = content.indexOf(keyword, startIndex);
            if (startIndex >= 0) {
                currentMatch--;
                startIndex++;
            }
        }
        if (searchForward) {
            // Starts one list index below the current one and moves down, mapping a hit back to
            // pageIndex.
            for (int i = pageList.size() - pageIndex - 2; i >= 0; i--) {
                content = pageList.get(i).toString();
                int contentIndex = content.indexOf(keyword);
                if (contentIndex >= 0) {
                    pageIndex = pageList.size() - i - 1;
                    onPageSelected(pageIndex);
                    found = true;
                    break;
                }
            }
        } else {
            // Moves to lower list indices, which are also pageIndex values in this direction.
            for (int i = pageIndex - 1; i >= 0; i--) {
                content = pageList.get(i).toString();
                int contentIndex = content.indexOf(keyword);
                if (contentIndex >= 0) {
                    pageIndex = i;
                    onPageSelected(pageIndex);
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            for (int i = 0; i < matches.size(); i++) {
                if (i - 1 >= 0) {
                    // Requests the earlier page of a neighbouring pair when firstPage equals the
                    // later page or lies between the two. For example, firstPage 12 with matches
                    // on 5 and 12 requests 5, and firstPage 9 with the same matches also requests
                    // 5.
                    int page = Integer.valueOf(pageList.firstPage);
                    int cpage = Integer.valueOf(matches.get(i).pageNumber);
                    int ppage = Integer.valueOf(matches.get(i - 1).pageNumber);
                    if ((page == cpage && page > ppage) || (page < cpage && ppage < page)) {
                        onSearch(ppage + "");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Until this is set, the forwarded callbacks are dropped.
     */
    public void setInterFace(SearchNavigationListener l) {
        this.listener = l;
    }

}
