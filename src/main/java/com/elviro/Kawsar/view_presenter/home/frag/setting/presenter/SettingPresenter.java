/*
 * Connects the settings fragment to SettingModel in two directions. Each get method reads one
 * stored value from the model and hands it to the fragment's matching init method, so the fragment
 * learns current state only when it calls these. Each change method, and setLanguage, writes
 * straight to the model without calling back into the fragment, so nothing on screen is refreshed
 * after a write.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting.presenter;

import androidx.annotation.NonNull;

import com.elviro.Kawsar.view_presenter.home.frag.setting.SettingFragment;
import com.elviro.Kawsar.view_presenter.home.frag.setting.model.SettingModel;

public class SettingPresenter {

    private SettingFragment settingFragment;
    private SettingModel settingModel;

    public SettingPresenter(@NonNull SettingFragment settingFragment, @NonNull SettingModel settingModel)
    {
        this.settingFragment = settingFragment;
        this.settingModel = settingModel;
    }

    /**
     * Returns nothing; the value reaches the fragment only through initAutoSync.
     */
    public void getAutoSync()
    {
        settingFragment.initAutoSync( settingModel.getAutoSync() );
    }

    /**
     * Persists at once; nothing is validated, batched or echoed back to the view.
     */
    public void changeAutoSync(boolean value) { settingModel.setAutoSync( value );}

    public void getKeepScreenOn()
    {
        settingFragment.initKeepScreenOn( settingModel.getKeepScreenOn() );
    }

    public void changeKeepScreenOn(boolean value)
    {
        settingModel.setKeepScreenOn( value );
    }

    public void getShowBookInfo()
    {
        settingFragment.initShowBookInfo(settingModel.getShowBookInfo());
    }

    public void changeShowBookInfo(boolean value)
    {
        settingModel.setShowBookInfo(value);
    }

    public void getShowHighlight()
    {
        settingFragment.initShowHighlight( settingModel.getShowHighlight() );
    }

    public void changeShowHighlight(boolean value)
    {
        settingModel.setShowHighlight( value );
    }

    public void getShowNote()
    {
        settingFragment.initShowNote( settingModel.getShowNote() );
    }

    public void changeShowNote(boolean value)
    {
        settingModel.setShowNote( value );
    }

    public void getShowHighlightInStudyPage()
    {
        settingFragment.initShowHighlightInStudyPage( settingModel.getShowHighlightInStudyPage() );
    }

    public void changeShowHighlightInStudyPage(boolean value)
    {
        settingModel.setShowHighlightInStudyPage(value);
    }

    public void getShowNoteInStudyPage()
    {
        settingFragment.initShowNoteInStudyPage( settingModel.getShowNoteInStudyPage() );
    }

    public void changeShowNoteInStudyPage(boolean value)
    {
        settingModel.setShowNoteInStudyPage(value);
    }

    public void getShowMarked()
    {
        settingFragment.initShowMarked( settingModel.getShowMarked() );
    }

    public void changeShowMarked(boolean value)
    {
        settingModel.setShowMarked(value);
    }

    public void getLanguage()
    {
        settingFragment.initLanguage( settingModel.getLanguageShort() );
    }

    /**
     * Goes through setLanguageShot, so the model's extra step before storing also runs for this
     * path.
     */
    public void setLanguage(String short_val)
    {
        settingModel.setLanguageShot( short_val );
    }
}
