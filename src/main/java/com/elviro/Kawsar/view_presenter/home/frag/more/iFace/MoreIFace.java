/*
 * Callbacks through which the presenter hands logout, gift-code, top-up link and profile results
 * to the view.
 */
package com.elviro.Kawsar.view_presenter.home.frag.more.iFace;

import java.util.List;

public interface MoreIFace {
    void logoutFinished(boolean isSuccess);

    void giftCodeResult(String result);

    void goToIncreaseBalance(String incBalanceUrl);

    void getProfile(List<Object> profileList);
}
