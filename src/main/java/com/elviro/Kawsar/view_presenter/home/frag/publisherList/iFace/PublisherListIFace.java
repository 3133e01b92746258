/*
 * Callback through which the presenter hands a loaded page to the view.
 */
package com.elviro.Kawsar.view_presenter.home.frag.publisherList.iFace;

import java.util.ArrayList;

public interface PublisherListIFace {

    void initPublishers(ArrayList<Object> result);

}
