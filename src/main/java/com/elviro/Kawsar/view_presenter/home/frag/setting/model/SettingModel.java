/*
 * Reads and writes the settings-screen preferences through the PrefManager singleton, with one
 * getter and setter pair per setting. Nothing is cached here: every call fetches
 * PrefManager.getInstance with the stored context, so a read right after a set goes back to the
 * preference store. The language setter is the only one with an extra step before the write.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;

public class SettingModel {

    /**
     * Context passed to PrefManager.getInstance on every call and held for the model's lifetime.
     */
    private Context context;

    public SettingModel(@NonNull Context context)
    {
        this.context = context;
    }

    public boolean getAutoSync()
    {
        return PrefManager.getInstance(context).getAutoSync();
    }

    public void setAutoSync(boolean value)
    {
        PrefManager.getInstance(context).setAutoSync(value);
    }

    public boolean getKeepScreenOn()
    {
        return PrefManager.getInstance(context).getKeepScreenOn();
    }

    public void setKeepScreenOn(boolean value)
    {
        PrefManager.getInstance(context).setKeepScreenOn(value);
    }

    public boolean getShowBookInfo()
    {
        return PrefManager.getInstance(context).getShowBookInfo();
    }

    public void setShowBookInfo(boolean value)
    {
        PrefManager.getInstance(context).setShowBookInfo(value);
    }

    /**
     * The plain highlight and note pairs map onto PrefManager's text-sharing preferences; the
     * study-page variants have their own pairs below.
     */
    public boolean getShowHighlight()
    {
        return PrefManager.getInstance(context).getShowHighlightOnTextSharing();
    }

    public void setShowHighlight(boolean value)
    {
        PrefManager.getInstance(context).setShowHighlightOnTextSharing(value);
    }

    public boolean getShowNote()
    {
        return PrefManager.getInstance(context).getShowNoteOnTextSharing();
    }

    public void setShowNote(boolean value)
    {
        PrefManager.getInstance(context).setShowNoteOnTextSharing(value);
    }

    public boolean getShowHighlightInStudyPage()
    {
        return PrefManager.getInstance(context).getShowHighlightInStudyPage();
    }

    public void setShowHighlightInStudyPage(boolean value)
    {
        PrefManager.getInstance(context).setShowHighlightInStudyPage(value);
    }

    public boolean getShowNoteInStudyPage()
    {
        return PrefManager.getInstance(context).getShowNoteInStudyPage();
    }

    public void setShowNoteInStudyPage(boolean value)
    {
        PrefManager.getInstance(context).setShowNoteInStudyPage(value);
    }

    public boolean getShowMarked()
    {
        return PrefManager.getInstance(context).getShowMarked();
    }

    public void setShowMarked(boolean value)
    {
        PrefManager.getInstance(context).setShowMarked(value);
    }

    public String getLanguageShort()
    {
        return PrefManager.getInstance(context).getLanguageShort();
    }

    /**
     * UiUtils.clearFont is called before the new language string is stored, so that step always
     * runs ahead of the write; the value itself is passed through unchecked.
     */
    public void setLanguageShot(String short_val)
    {
        UiUtils.clearFont();
        PrefManager.getInstance(context).setLanguageShort( short_val );
    }
}
