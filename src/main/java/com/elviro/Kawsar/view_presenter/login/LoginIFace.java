/*
 * Callbacks the login pages use to ask their host to switch page, request or submit a confirmation
 * code, or resend the code.
 */
package com.elviro.Kawsar.view_presenter.login;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

public interface LoginIFace {
    public void loadPage( int pageNumber, boolean animation );
    public void getPhoneConfirm( CircularProgressButton button, String code , String number );
    public void sendPhoneConfirm( CircularProgressButton button, String confirmCode );
    public void reSendPhoneConfirm();
}
