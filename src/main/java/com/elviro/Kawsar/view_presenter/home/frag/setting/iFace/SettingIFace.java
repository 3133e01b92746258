/*
 * Callbacks a settings screen receives stored preference values through, one per setting: eight
 * take a boolean and initLanguage takes the short language string.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting.iFace;

public interface SettingIFace
{
    public void initAutoSync( boolean val );
    public void initKeepScreenOn( boolean val );
    public void initShowBookInfo( boolean val );
    public void initShowHighlight(boolean val );
    public void initShowNote(boolean val );
    public void initShowHighlightInStudyPage(boolean val );
    public void initShowNoteInStudyPage(boolean val );
    public void initShowMarked(boolean val );
    public void initLanguage(String shortLang );
}
