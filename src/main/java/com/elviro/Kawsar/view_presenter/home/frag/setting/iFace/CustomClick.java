/*
 * Callback pair for a switch row: one method supplies the switch's starting state, the other
 * receives each new state.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting.iFace;

public interface CustomClick
{
    public boolean initSwitch();
    public void changeSwitch(boolean val);
}
