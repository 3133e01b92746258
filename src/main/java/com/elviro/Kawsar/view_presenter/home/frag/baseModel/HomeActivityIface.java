/*
 * Declares the callback that receives a loaded book detail along with the cart callbacks to use
 * with it.
 */
package com.elviro.Kawsar.view_presenter.home.frag.baseModel;

import com.elviro.Kawsar.model.view_model.BookDetail;

public interface HomeActivityIface {
    void BookDetailResponse(BookDetail bookDetail, CartIface cartIface);
}
