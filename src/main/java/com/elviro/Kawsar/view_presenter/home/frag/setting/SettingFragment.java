/*
 * Settings screen with eight switches, a theme picker and a language picker, each held in a
 * ContentRow. init first asks the presenter for every stored value, which comes back through the
 * matching init method, and then attaches listeners that send user changes to the presenter's
 * change methods. The language is tracked by its position in two parallel arrays, and a changed
 * language makes back restart the app instead of opening EmptyFragment.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.more.EmptyFragment;
import com.elviro.Kawsar.view_presenter.home.frag.setting.iFace.SettingIFace;
import com.elviro.Kawsar.view_presenter.home.frag.setting.model.SettingModel;
import com.elviro.Kawsar.view_presenter.home.frag.setting.presenter.SettingPresenter;
import com.elviro.Kawsar.view_presenter.home.frag.setting.view.ContentRow;

import java.util.Objects;

public class SettingFragment extends Fragment implements SettingIFace {

    @NonNull
    private SettingPresenter settingPresenter;
    /**
     * Set once the user picks a different language and never cleared while this fragment lives;
     * back reads it.
     */
    private boolean isLanguageChange = false;

    private Switch autoSync;
    private ContentRow ll_auto_sync;

    private Switch keepScreenOn;
    private ContentRow ll_keep_screen_on;

    private Switch showBookInfo;
    private ContentRow ll_show_book_info;

    private Switch showHighlight;
    private ContentRow ll_show_highlight;

    private Switch showNote;
    private ContentRow ll_show_note;

    private Switch showHighlightStudyPage;
    private ContentRow ll_show_highlight_study;

    private Switch showNoteStudyPage;
    private ContentRow ll_show_note_study;

    private Switch showMarked;
    private ContentRow ll_show_marked;

    private ContentRow ll_page_style;
    private ContentRow ll_theme;

    private Spinner languageSpinner;
    private ContentRow ll_language;
    /**
     * Index of the applied language in both R.array.lang and the shown list; 0 until initLanguage
     * finds the stored value.
     */
    private int langPosition;


    private boolean isRtl;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before init because init calls the presenter at once.
        settingPresenter = new SettingPresenter(this, new SettingModel(Objects.requireNonNull(getActivity())));

        init(view);
    }


    /**
     * Assumes the host activity is a HomeActivity.
     */
    public void back() {
        // A changed language needs an app restart to take effect
        if (isLanguageChange) {
            ((HomeActivity) getActivity()).resetApp();
        } else {
            ((HomeActivity) getActivity()).replaceFragmentMain(new EmptyFragment());
        }
    }

    private void init(View view) {
        isRtl = UiUtils.isRTLLang(getActivity());
        view.findViewById(R.id.back).setOnClickListener(v -> back());
        ll_theme = view.findViewById(R.id.ll_theme);
        ll_language = view.findViewById(R.id.ll_language);
        // Only the switch or spinner inside each row is kept; these rows are not stored.
        autoSync = ((ContentRow) view.findViewById(R.id.ll_auto_sync)).getSwitchRow();
        keepScreenOn = ((ContentRow) view.findViewById(R.id.ll_keep_screen_on)).getSwitchRow();
        showBookInfo = ((ContentRow) view.findViewById(R.id.ll_show_book_info)).getSwitchRow();
        showHighlight = ((ContentRow) view.findViewById(R.id.ll_show_highlight)).getSwitchRow();
        showNote = ((ContentRow) view.findViewById(R.id.ll_show_note)).getSwitchRow();
        showHighlightStudyPage = ((ContentRow) view.findViewById(R.id.ll_show_highlight_study)).getSwitchRow();
        showNoteStudyPage = ((ContentRow) view.findViewById(R.id.ll_show_note_study)).getSwitchRow();
        showMarked = ((ContentRow) view.findViewById(R.id.ll_show_marked)).getSwitchRow();

        languageSpinner = ((ContentRow) view.findViewById(R.id.ll_language)).getSpinner();

        // These reads start before any switch listener exists, so a value applied before the
        // listeners below are attached only sets the switch, while one applied later goes through
        // the listener to the matching change method.
        settingPresenter.getAutoSync();
        settingPresenter.getKeepScreenOn();
        settingPresenter.getShowBookInfo();
        settingPresenter.getShowHighlight();
        settingPresenter.getShowNote();
        settingPresenter.getShowHighlightInStudyPage();
        settingPresenter.getShowNoteInStudyPage();
        settingPresenter.getShowMarked();

        // Each listener forwards only the new checked state; setChecked with the switch's current
        // value does not fire it.
        autoSync.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeAutoSync(isChecked));
        keepScreenOn.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeKeepScreenOn(isChecked));
        showBookInfo.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeShowBookInfo(isChecked));
        showHighlight.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeShowHighlight(isChecked));
        showNote.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeShowNote(isChecked));
        showHighlightStudyPage.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeShowHighlightInStudyPage(isChecked));
        showNoteStudyPage.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeShowNoteInStudyPage(isChecked));
        showMarked.setOnCheckedChangeListener((buttonView, isChecked) -> settingPresenter.changeShowMarked(isChecked));


        String[] themes = {"Blue", "Red", "Purple", "Black"};
        ll_theme.initSpinner(themes);

        // Names shown come from R.array.languages while the stored code is read from R.array.lang
        // at the same index, so both arrays must list languages in the same order and length.
        ll_language.initSpinner(getActivity().getResources().getStringArray(R.array.languages));

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Drops a report for the position already applied, such as the selection made by
                // initLanguage or an initial report at 0 while langPosition is still 0; with
                // langPosition 2, choosing 2 again changes nothing.
                if (i == langPosition) {
                    return;
                }
                langPosition = i;

                settingPresenter.setLanguage(getResources().getStringArray(R.array.lang)[i]);
                ll_language.init(languageSpinner.getSelectedItem().toString());
                isLanguageChange = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs last, after the language listener is attached, so its selection goes through the
        // position check above.
        settingPresenter.getLanguage();
    }

    /**
     * Each init method only sets its switch; once listeners are attached, a changed state is also
     * sent to the matching change method.
     */
    @Override
    public void initAutoSync(boolean value) {
        autoSync.setChecked(value);
    }

    @Override
    public void initKeepScreenOn(boolean value) {
        keepScreenOn.setChecked(value);
    }

    @Override
    public void initShowBookInfo(boolean value) {
        showBookInfo.setChecked(value);
    }

    @Override
    public void initShowHighlight(boolean value) {
        showHighlight.setChecked(value);
    }

    @Override
    public void initShowNote(boolean value) {
        showNote.setChecked(value);
    }

    @Override
    public void initShowHighlightInStudyPage(boolean value) {
        showHighlightStudyPage.setChecked(value);
    }

    @Override
    public void initShowNoteInStudyPage(boolean value) {
        showNoteStudyPage.setChecked(value);
    }

    @Override
    public void initShowMarked(boolean value) {
        showMarked.setChecked(value);
    }

    @Override
    public void initLanguage(String value) {
        // Case-insensitive search with no break: with duplicates the last match wins, and with no
        // match langPosition keeps its previous value.
        String[] languages = getResources().getStringArray(R.array.lang);
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equalsIgnoreCase(value)) {
                langPosition = i;
            }
        }
        // langPosition is updated before setSelection so the listener sees the same index and does
        // not mark a language change.
        languageSpinner.setSelection(langPosition);
        ll_language.init(languageSpinner.getSelectedItem().toString());
    }
}
