/*
 * Callback a sort view uses to report the sort option the user picked.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.iFace;

import com.elviro.Kawsar.view_presenter.more_books.frag.more.view.MoreBookSortItemType;

public interface MoreBookSortChange {
    void onSortClickListener(MoreBookSortItemType moreBookSortItemType);
}
