/*
 * Stores the app's user settings and login data in one SharedPreferences file through a single
 * shared instance. Each setter goes through updateValue, which picks the typed put call from the
 * value's runtime type and writes it at once. Each getter reads its key with a fixed default. The
 * login token is also kept in the static G.Token, which getToken fills from storage the first time
 * it finds it empty.
 */
package com.elviro.Kawsar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.model.view_model.UserClass;

public class PrefManager {

    /**
     * The fully qualified class name is used as the preferences file name, so the file name
     * follows this class's package and name.
     */
    private static final String PREF_NAME = PrefManager.class.getName();
    private Context mContext;
    private SharedPreferences pref;
    /**
     * Reassigned on every write: each write opens a fresh editor rather than reusing an earlier
     * one.
     */
    private SharedPreferences.Editor editor;

    /**
     * Zero is the value of Context.MODE_PRIVATE, so OR-ing it in leaves MODE_MULTI_PROCESS as the
     * only added flag.
     */
    private int PRIVATE_MODE = 0;

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static PrefManager prefManager;

    private final String KEY_CALENDER_TYPE = "calender_type";
    private final String KEY_SHOW_CALENDER_TYPE = "show_calender_type";
    private final String KEY_FONT_SIZE = "font_size";
    private final String KEY_FONT_SPACE_SIZE = "font_space";
    private final String KEY_HELP_ID = "font_space";
    private final String KEY_LOGIN_TOKEN = "login_token";
    private final String KEY_USER_ACCOUNT = "user_account";
    private final String KEY_LOGIN_IMG = "login_img";
    private final String KEY_IS_LOGIN = "is_login";
    private final String KEY_LAST_LIB_UPDATE = "last_lib_update";
    private final String KEY_LAST_INTRO_NOTIF_UPDATE = "KEY_LAST_INTRO_NOTIF_UPDATE";
    private final String KEY_LAST_BAR_NOTIF_UPDATE = "KEY_LAST_BAR_NOTIF_UPDATE";
    private final String KEY_PAGE_STYLE = "page_style";
    private final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    private final String KEY_AUTO_SYNC = "auto_sync";
    private final String KEY_THEME = "theme";
    private final String KEY_LANGUAGE = "language";
    private final String KEY_LANGUAGE_SHORT = "lang_short";
    private final String KEY_SHOW_BOOK_INFO = "show_book_info";

    private final String KEY_SHOW_HIGHLIGHT_ON_TEXT_SHARING = "show_highlight_on_text_sharing";
    private final String KEY_SHOW_NOTE_ON_TEXT_SHARING = "show_note_on_text_sharing";
    private final String KEY_SHOW_HIGHLIGHT_IN_STUDY_PAGE = "show_highlight_in_study_page";
    private final String KEY_SHOW_NOTE_IN_STUDY_PAGE = "show_note_in_study_page";
    private final String KEY_SHOW_MARKED = "show_marked";

    private final String KEY_VER_5 = "KEY_VER_5";
    private final String KEY_FIRST_TIME = "KEY_FIRST_TIME";

    private PrefManager(Context p_context) {
        this.mContext = p_context;
        this.pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS | PRIVATE_MODE);
    }

    /**
     * The context from the first call is kept for the life of the instance; contexts passed on
     * later calls are ignored.
     */
    public static PrefManager getInstance(Context p_context) {
        if (prefManager == null)
            prefManager = new PrefManager(p_context);
        return prefManager;
    }

    /**
     * Removes every key in the file, including the token and the account JSON, but leaves the
     * in-memory G.Token as it was.
     */
    public void clear() {
        editor = pref.edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }

    /**
     * Dispatches on the boxed runtime type: String, Integer, Boolean, Long or Float. Any other
     * type throws IllegalArgumentException. A null value matches no branch and throws
     * NullPointerException when getClass is called. apply queues the change and commit then writes
     * synchronously, so the value is on disk when this returns.
     */
    private void updateValue(String key, Object value) {
        editor = pref.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        }
        editor.apply();
        editor.commit();
    }

    public void setFontSize(int size) {
        updateValue(KEY_FONT_SIZE, size);
    }

    /**
     * Reads 8 until a size has been saved.
     */
    public int getFontSize() {
        return pref.getInt(KEY_FONT_SIZE, 8);
    }

    public void setFontSpaceSize(int size) {
        updateValue(KEY_FONT_SPACE_SIZE, size);
    }

    public int getFontSpaceSize() {
        // Reads 11 until a spacing has been saved.
        return pref.getInt(KEY_FONT_SPACE_SIZE, 11);
    }

    public void setShowCalenderType(int type) {
        updateValue(KEY_SHOW_CALENDER_TYPE, type);
    }

    public int getShowCalenderType() {
        return pref.getInt(KEY_SHOW_CALENDER_TYPE, 0);
    }

    /**
     * Each help type gets its own flag, stored under KEY_HELP_ID followed by the number; for
     * example, type 3 is saved as KEY_HELP_ID + "3". Unset flags read as false.
     */
    public void setHelp(int type, boolean locked) {
        updateValue(KEY_HELP_ID + type, locked);
    }

    public boolean getHelp(int type) {
        return pref.getBoolean(KEY_HELP_ID + type, false);
    }

    /**
     * Updates the in-memory G.Token before persisting it. is_login is stored as true for any
     * non-empty token and as false for an empty one.
     */
    public void setToken(String token) {
        G.Token = token;
        updateValue(KEY_LOGIN_TOKEN, token);
        if (token.length() > 0)
            updateValue(KEY_IS_LOGIN, true);
        else
            updateValue(KEY_IS_LOGIN, false);
    }

    /**
     * A non-empty G.Token wins. Otherwise the stored value is copied into G.Token and returned, so
     * later calls skip storage. Both inner branches return the same string, which is empty if
     * nothing was saved.
     */
    public String getToken() {
        String S = pref.getString(KEY_LOGIN_TOKEN, "");

        if (G.Token.length() > 0)
            return G.Token;
        else {
            G.Token = S;
            if (S.length() < 1)
                return G.Token;
            else
                return S;
        }
    }

    public void setUserAccount(String value) {
        updateValue(KEY_USER_ACCOUNT, value);
    }

    /**
     * Parses the JSON text saved by setUserAccount with Gson. When nothing is stored, it returns a
     * new empty UserClass instead of null.
     */
    public UserClass getUserAccount() {
        String json = pref.getString(KEY_USER_ACCOUNT, "");
        if (json.length() > 0) {
            Gson g = new Gson();
            return g.fromJson(json, UserClass.class);
        } else
            return new UserClass();
    }

    public void setProfile(String value) {
        // Uses a literal key, not one of the constant fields, so it must match getProfile exactly.
        updateValue("user_accountp", value);
    }

    public String getProfile() {
        return pref.getString("user_accountp", "");
    }

    public void setImage(String value) {
        updateValue(KEY_LOGIN_IMG, value);
    }

    public String getImage() {
        return pref.getString(KEY_LOGIN_IMG, "");
    }

    public void setLastLibUpdate(String value) {
        updateValue(KEY_LAST_LIB_UPDATE, value);
    }

    public String getLastLibUpdate() {
        // A missing value reads as "0". Longer values are cut to their first 10 characters, so
        // "123456789012" becomes "1234567890"; shorter values are returned unchanged.
        String S = pref.getString(KEY_LAST_LIB_UPDATE, "0");
        if (S.length() > 10)
            S = S.substring(0, 10);
        return S;
    }

    public void setLastIntroNotifUpdate(String value) {
        updateValue(KEY_LAST_INTRO_NOTIF_UPDATE, value);
    }

    public String getLastIntroNotifUpdate() {
        // Same "0" default and 10-character trim as getLastLibUpdate.
        String S = pref.getString(KEY_LAST_INTRO_NOTIF_UPDATE, "0");
        if (S.length() > 10)
            S = S.substring(0, 10);
        return S;
    }

    public void setLastBarNotifUpdate(String value) {
        updateValue(KEY_LAST_BAR_NOTIF_UPDATE, value);
    }

    public String getLastBarNotifUpdate() {
        String S = pref.getString(KEY_LAST_BAR_NOTIF_UPDATE, "0");
        // Same "0" default and 10-character trim as getLastLibUpdate.
        if (S.length() > 10)
            S = S.substring(0, 10);
        return S;
    }

    public String getPageStyle() {
        // The default string is compared by callers as it stands, so it must keep this exact
        // spelling.
        return pref.getString(KEY_PAGE_STYLE, "scrollbale");
    }

    public void setPageStyle(String pageStyle) {
        updateValue(KEY_PAGE_STYLE, pageStyle);
    }

    public boolean getKeepScreenOn() {
        return pref.getBoolean(KEY_KEEP_SCREEN_ON, false);
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        updateValue(KEY_KEEP_SCREEN_ON, keepScreenOn);
    }

    public boolean getAutoSync() {
        return pref.getBoolean(KEY_AUTO_SYNC, false);
    }

    public void setAutoSync(boolean autoSync) {
        updateValue(KEY_AUTO_SYNC, autoSync);
    }

    public int getTheme() {
        return pref.getInt(KEY_THEME, 0);
    }

    public void setTheme(int theme) {
        updateValue(KEY_THEME, theme);
    }

    public String getLanguageShort() {
        String defValue;
        // The literal always contains the checked substring, so the default returned when no
        // language is saved is "fa".
        if ("com.elviro.pajoohan".contains("pajoohan"))
            defValue = "fa";
        else
            defValue = "tr";
        return pref.getString(KEY_LANGUAGE_SHORT, defValue);
    }

    public void setLanguageShort(String langShort) {
        updateValue(KEY_LANGUAGE_SHORT, langShort);
    }

    public boolean getShowBookInfo() {
        return pref.getBoolean(KEY_SHOW_BOOK_INFO, false);
    }

    public void setShowBookInfo(boolean show) {
        updateValue(KEY_SHOW_BOOK_INFO, show);
    }

    public boolean getShowHighlightOnTextSharing() {
        return pref.getBoolean(KEY_SHOW_HIGHLIGHT_ON_TEXT_SHARING, false);
    }

    public void setShowHighlightOnTextSharing(boolean show) {
        updateValue(KEY_SHOW_HIGHLIGHT_ON_TEXT_SHARING, show);
    }

    public boolean getShowNoteOnTextSharing() {
        return pref.getBoolean(KEY_SHOW_NOTE_ON_TEXT_SHARING, false);
    }

    public void setShowNoteOnTextSharing(boolean show) {
        updateValue(KEY_SHOW_NOTE_ON_TEXT_SHARING, show);
    }

    public boolean getShowHighlightInStudyPage() {
        return pref.getBoolean(KEY_SHOW_HIGHLIGHT_IN_STUDY_PAGE, false);
    }

    public void setShowHighlightInStudyPage(boolean show) {
        updateValue(KEY_SHOW_HIGHLIGHT_IN_STUDY_PAGE, show);
    }

    public boolean getShowNoteInStudyPage() {
        return pref.getBoolean(KEY_SHOW_NOTE_IN_STUDY_PAGE, false);
    }

    public void setShowNoteInStudyPage(boolean show) {
        updateValue(KEY_SHOW_NOTE_IN_STUDY_PAGE, show);
    }

    public boolean getShowMarked() {
        return pref.getBoolean(KEY_SHOW_MARKED, false);
    }

    public void setShowMarked(boolean show) {
        updateValue(KEY_SHOW_MARKED, show);
    }

    public boolean getNewVer5() {
        // Reads false until setNewVer5 has stored a value.
        return pref.getBoolean(KEY_VER_5, false);
    }

    public void setNewVer5(boolean val) {
        updateValue(KEY_VER_5, val);
    }

    public boolean isFirstTIme() {
        // Defaults to true, so a fresh install or a cleared file reports a first run until
        // setFirstTIme(false) is stored.
        return pref.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTIme(boolean val) {
        updateValue(KEY_FIRST_TIME, val);
    }
}
