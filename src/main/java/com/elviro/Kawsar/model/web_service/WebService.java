/*
 * Wraps the library app's REST API in one shared client. Each public method picks an HTTP verb,
 * builds a URL from serverUrl and, for writes, a JSON body, then hands both to sendRequest.
 * sendRequest checks connectivity, adds language and bearer-token headers, rewrites the host
 * through toServer and runs the call synchronously on OkHttp. It returns either an Exception or a
 * ResultModel whose data is set to a JSONArray. Each endpoint method maps that outcome to its own
 * Object result (the data array, the whole model, the server's message string, a Boolean, null or
 * an Exception), so callers must test the returned type. Several methods also read or write sync
 * timestamps and the cached profile through PrefManager, and a 401 reply posts a ReLogin event on
 * the default EventBus.
 */
package com.elviro.Kawsar.model.web_service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.BuildConfig;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.BookAuthor;
import com.elviro.Kawsar.model.view_model.BookCat;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.CCClass;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ReLogin;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.about.frag.contactUs.model.FeedBack;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
    /**
     * The API base: the Java system property "kawsar.api" when set (e.g. the stand-in server of
     * stubs/server), else BuildConfig.BaseUrl. toServer points the other API and site hosts that
     * the code spells (*.example, the dictionary) at the same place: "/v1" and what follows stay.
     */
    public static final String serverUrl = System.getProperty("kawsar.api", BuildConfig.BaseUrl);

    public static String toServer(String url) {
        // The "/v1" (with an optional trailing slash) is cut from serverUrl so that the path kept
        // from the original URL supplies it only once. quoteReplacement stops any "$" or "\" in
        // the base from being read as a group reference by replaceFirst.
        return url.replaceFirst("^https?://([^/?#]*\\.example|api\\.vajehyab\\.com)(?=[/?#]|$)",
                java.util.regex.Matcher.quoteReplacement(serverUrl.replaceFirst("/v1/?$", "")));
    }
    public static final String websiteURL = "https://library-app.example";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static WebService webService;

    /**
     * Only the context from the first call is stored, and later calls get the same instance
     * whatever context they pass. Nothing here synchronizes creation.
     */
    public static WebService getInstance(Context context) {
        if (webService == null)
            webService = new WebService(context);
        return webService;
    }

    /**
     * One client is shared by every request: it has no response cache, and connect, write and read
     * each time out after 60 seconds.
     */
    OkHttpClient client;
    private Context context;

    /**
     * Private so that instances come only from getInstance. The stored context is used for
     * PrefManager lookups, string resources and connectivity checks.
     */
    private WebService(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder()
                .cache(null)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
    }

    /**
     * Always returns a Boolean despite the Object signature. It is true only when the server
     * answers with status true, and any Exception, failed status or other result gives false, so
     * the server's message is not passed back. The JSON keys are sent exactly as spelled here.
     */
    public Object sendFeedBack(FeedBack feedBack) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/contacts";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", feedBack.getAuthor());
            jsonObject.put("email", feedBack.getEmail());
            jsonObject.put("phone", feedBack.getPhone());
            jsonObject.put("message", feedBack.getMessage());
            jsonObject.put("problem_type", feedBack.getProblemType());
            jsonObject.put("conection_type", feedBack.getConncetionType());
            jsonObject.put("os", feedBack.getOsType());
            jsonObject.put("device_name", feedBack.getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return false;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Returns Boolean true on success and otherwise an Exception, either the transport one or one
     * carrying the server's message. Callers can therefore show getMessage() for every failure.
     */
    public Object getPhoneCode(String Phone) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/phone";

        JSONObject jsonObject = new JSONObject();
        try {
            // Removes every U+202D directional-override character, so a number copied from
            // bidirectional text reaches the server as plain digits. confirmPhone applies the same
            // cleanup, which keeps the phone value identical across both calls.
            jsonObject.put("phone", Phone.replace("\u202d", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return true;
            else
                return new Exception(((ResultModel) o).message);
        } else
            return new Exception("");
    }

    /**
     * Posts the caller's token for a server-side check. On success it returns the data JSONArray;
     * a failed status is turned into an Exception holding the server message, the same convention
     * as getPhoneCode.
     */
    public Object googleSignin(String Token) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/auth/google/check";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return ((ResultModel) o).getData();
            else
                return new Exception(((ResultModel) o).message);
        } else
            return new Exception("");
    }

    /**
     * Unlike getPhoneCode, a failed status comes back as the plain message String rather than an
     * Exception, so callers must tell a JSONArray (success) apart from a String (rejection) and an
     * Exception (transport error).
     */
    public Object confirmPhone(String Phone, String code) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/oauth/phone/token";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", Phone.replace("\u202d", ""));
            jsonObject.put("confirm_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return ((ResultModel) o).data;
            else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * PUTs name and image together to the user resource. It returns data on success and the
     * message String on failure; a null name or image is simply omitted from the JSON by put.
     */
    public Object updateProfile(String name, String image) {

        RequestMethod type = RequestMethod.PUT;

        String url = serverUrl + "/user";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("image", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return ((ResultModel) o).data;
            else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Sends the caller-built JSON unchanged and returns a Boolean status. Only on success is the
     * returned data's text written as the cached profile, which getSimpleProfile later parses back
     * as a JSONArray when the network or server fails.
     */
    public Object saveProfileData(JSONObject jsonObject) {

        RequestMethod type = RequestMethod.PUT;

        String url = serverUrl + "/user";

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                PrefManager.getInstance(context).setProfile(((ResultModel) o).data.toString());
            }
            return ((ResultModel) o).isStatus();
        } else
            return new Exception("");
    }

    /**
     * Same body as updateProfile but sent with POST instead of PUT to the same /user path; the
     * result mapping is identical.
     */
    public Object updateProfilePhoto(String name, String image) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/user";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("image", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return ((ResultModel) o).data;
            else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Re-encodes the picture as JPEG at quality 100, whatever its original format, and uploads it
     * inline as a data URI in a PUT to /user. The name parameter is not put into the body.
     */
    public Object updateProfilePhoto(String name, File picture) throws IOException {

        RequestMethod type = RequestMethod.PUT;

        Bitmap bm = BitmapFactory.decodeFile(picture.getAbsolutePath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Base64.DEFAULT inserts line breaks into the encoded text; org.json escapes them inside
        // the JSON string, so they travel as "\n" sequences within the image value.
        byte[] b = baos.toByteArray();

        // Convert to Base64 string
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);

        String url = serverUrl + "/user";

        JSONObject jsonObject = new JSONObject();
        try {
            // Prefixing "data:image/jpeg;base64," turns the encoded bytes into a data URI rather
            // than a bare Base64 string.
            jsonObject.put("image", "data:image/jpeg;base64," + encImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return ((ResultModel) o).data;
            else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Return convention differs from most methods here: a transport Exception or an unexpected
     * result becomes null, success gives the data array and a failed status gives the message
     * String.
     */
    public Object submitGiftCode(String code) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/gifts/code";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return null;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus())
                return ((ResultModel) o).getData();
            else
                return ((ResultModel) o).message;
        } else
            return null;
    }

    public Object getIncreaseBalanceList() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/library?limit=0&time=" +
                PrefManager.getInstance(context).getLastLibUpdate();

        JSONObject jsonObject = new JSONObject();

        return jsonObject;
    }

    /**
     * Fetches library changes since the stored last-update time, with limit=0 in the query. On a
     * successful status it advances that stored time and returns the data array; a failed status
     * returns the message String.
     */
    public Object updateLibrary() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/library?limit=0&time=" +
                PrefManager.getInstance(context).getLastLibUpdate();

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        // o is never null here, because sendRequest returns an object on every path, so toString()
        // is safe to call for the log line.
        Log.e("object webservice", o.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                // The timestamp is advanced only when a token is stored. Without one, the next
                // call asks again from the same earlier time.
                if (PrefManager.getInstance(context).getToken().length() > 0) {
                    // Stores the current time minus 20,000 ms (5 × 4 × 1000). Example: at
                    // 1,000,000 ms the value saved is 980,000, so the next request's window starts
                    // 20 seconds before this one finished and overlaps it.
                    long value = System.currentTimeMillis() - (5 * 4 * 1000);
                    PrefManager.getInstance(context).setLastLibUpdate(value + "");
                }
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Accepts the reply when the status is true or when data is present. A model with a false
     * status that still carries data therefore returns that data rather than the message.
     */
    public Object updateFavList() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/doc/favorite";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus() || ((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Returns the whole ResultModel regardless of its status, leaving it to the caller to check
     * isStatus and read the message.
     */
    public Object addBookToFav(String Id) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/user/doc/favorite";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            return (ResultModel) o;
        } else
            return new Exception("");
    }

    /**
     * Always yields a Boolean: the server status for a model and false for any Exception. Id is
     * appended to the path without encoding.
     */
    public Object deleteBookToFav(String Id) {

        RequestMethod type = RequestMethod.DELETE;

        String url = serverUrl + "/user/doc/favorite/" + Id;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof ResultModel) {
            return ((ResultModel) o).isStatus();
        } else
            return false;
    }

    /**
     * Loads the reading-state ("study") list; success gives the data array and a failed status
     * gives the message String.
     */
    public Object getMiz() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/study";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Requests the same list with paging=1 and casts data to JSONArray, which is the type
     * sendRequest always stores there. Neither parameter affects the request.
     */
    public Object getMiz(boolean needRecent, int loadBookForRecent) {
        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/study?paging=1";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return (JSONArray) ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Copies the elements of each array in order into a new array. An exception while copying
     * stops the copy, and the elements gathered so far are still returned.
     */
    private JSONArray concatArray(JSONArray... arrs) {
        JSONArray result = new JSONArray();

        try {
            for (JSONArray arr : arrs) {
                for (int i = 0; i < arr.length(); i++) {
                    result.put(arr.get(i));
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Posts the book id, page, timestamp and state from the given MizTableItem. A failure while
     * building the JSON is swallowed, so the request still goes out with whatever keys were added
     * before it.
     */
    public Object updateMiz(MizTableItem lastSeenInLib) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/user/study";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", lastSeenInLib.bookID);
            jsonObject.put("page", lastSeenInLib.Page);
            jsonObject.put("time", lastSeenInLib.TimeStamp);
            jsonObject.put("status", lastSeenInLib.State);
        } catch (Exception ignored) {
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Fetches all of the user's notes and highlights as the data array, or the message String when
     * the status is false.
     */
    public Object getAllNote() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/doc/note";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Dispatches on Action: "delete" is routed to deleteNote, and every other value posts the
     * note. equals is called on Action directly, so Action must be non-null.
     */
    public Object sendNote(HighlightItem noteItem) {

        if (noteItem.Action.equals("delete"))
            return deleteNote(noteItem);
        else {
            RequestMethod type = RequestMethod.POST;

            // The server ID is appended only when it is longer than one character and not "-1".
            // For example, ServerID "57" posts to ".../note/57", while "" or "-1" posts to the
            // bare collection path.
            String url = serverUrl + "/user/doc/note" +
                    ((noteItem.ServerID.length() > 1 && !noteItem.ServerID.equalsIgnoreCase("-1")) ?
                            "/" + noteItem.ServerID : "");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", noteItem.PageNumber);
                jsonObject.put("start", noteItem.StartIndex);
                jsonObject.put("end", noteItem.EndIndex);
                jsonObject.put("text", noteItem.Text);
                jsonObject.put("note", noteItem.Note);
                jsonObject.put("color", noteItem.HighliteColor);
                jsonObject.put("id", noteItem.bookID);
            } catch (Exception ignored) {
            }

            Object o = sendRequest(type, url, jsonObject.toString());
            if (o instanceof Exception)
                return o;
            else if (o instanceof ResultModel) {
                if (((ResultModel) o).isStatus()) {
                    return ((ResultModel) o).data;
                } else
                    return ((ResultModel) o).message;
            } else
                return new Exception("");
        }
    }

    /**
     * Sends DELETE to the note path with ServerID appended as is, with no check for an empty or
     * "-1" value.
     */
    public Object deleteNote(HighlightItem noteItem) {

        RequestMethod type = RequestMethod.DELETE;

        String url = serverUrl + "/user/doc/note/" + noteItem.ServerID;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Lists favorite pages across books; the path uses "favorites", unlike the per-book
     * "favorite/…/page" paths in sendPage and deletePage.
     */
    public Object getAllPage() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user/doc/favorites/page";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * As in sendNote, an Action of "delete" is routed to deletePage with the book and server IDs.
     * Any other action posts only the page number under the book's favorite path.
     */
    public Object sendPage(PageFavItem pageItem) {

        if (pageItem.Action.equals("delete"))
            return deletePage(pageItem.bookID, pageItem.ServerID);
        else {
            RequestMethod type = RequestMethod.POST;

            String url = serverUrl + "/user/doc/favorite/" +
                    pageItem.bookID + "/page";

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", pageItem.PageNumber);
            } catch (Exception ignored) {
            }

            Object o = sendRequest(type, url, jsonObject.toString());
            if (o instanceof Exception)
                return o;
            else if (o instanceof ResultModel) {
                if (((ResultModel) o).isStatus()) {
                    return ((ResultModel) o).data;
                } else
                    return ((ResultModel) o).message;
            } else
                return new Exception("");
        }
    }

    /**
     * Both IDs go into the path unencoded; the body built here is not sent, because sendRequest
     * issues DELETE without a body.
     */
    public Object deletePage(String bookId, String pageServerId) {

        RequestMethod type = RequestMethod.DELETE;

        String url = serverUrl + "/user/doc/favorite/" +
                bookId + "/page/" + pageServerId;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Returns the fault-report types as the data array. sendBugReport sends its bugId as
     * fault_type_id.
     */
    public Object getBugType() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/faultreporttypes";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * All four values are sent as the strings passed in, page included. A JSON-building failure is
     * swallowed, and the request is still sent.
     */
    public Object sendBugReport(String bookId, String pageNum, String bugId, String bugText) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/faultreports";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("document_id", bookId);
            jsonObject.put("page", pageNum);
            jsonObject.put("fault_type_id", bugId);
            jsonObject.put("message", bugText);
        } catch (Exception ignored) {
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * This and the following list lookups test data rather than status, so a reply whose status is
     * false but which carries data still returns that data.
     */
    public Object getCategories() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/categories";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * The query fixes a search filter and sorts ascending by the dc_vch_title field; the result
     * mapping is the same as getCategories.
     */
    public Object getMagezins() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/producers?search=doc_type:2&orderBy=dc_vch_title&sortedBy=asc";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Always requests the same URL with device=android; pageNumber is not put into the request.
     */
    public Object getShop(int pageNumber) {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/shop?device=android";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Casting rate to int truncates toward zero, so a 4.9 rating is sent as 4. The fixed "table"
     * value tags the comment as being about a document. Returns true on success, otherwise the
     * message String or an Exception.
     */
    public Object sendComment(String id, float rate, String text) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/comments";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("table", "document");
            jsonObject.put("rate", (int) rate);
            jsonObject.put("comment", text);
        } catch (Exception ignored) {
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).isStatus()) {
                return true;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Returns the whole ResultModel rather than only its data, so the caller also gets the status,
     * message and meta.
     */
    public Object getBasket() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/cart";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return (ResultModel) o;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Uses GET with the cart id in an unencoded query parameter and returns the whole model, like
     * getBasket.
     */
    public Object buyFrees(String id) {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/cart/credit?cart=" + id;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return (ResultModel) o;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Sends the IDs as a JSON array under "cart", keeping list order. An empty list sends
     * {"cart":[]}.
     */
    public Object addBasket(ArrayList<String> ids) {

        RequestMethod type = RequestMethod.POST;

        String url = serverUrl + "/cart";

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String id : ids)
                jsonArray.put(id);
            jsonObject.put("cart", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return (ResultModel) o;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Takes a complete URL, for example a next-page link. It still passes through toServer inside
     * sendRequest, so a matching host is redirected to serverUrl. The whole model is returned.
     */
    public Object callDirectLink(String url) {

        RequestMethod type = RequestMethod.GET;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return o;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Uri.encode percent-encodes the word, so "a b" is sent as "a%20b". The whole query is added
     * to serverUrl without further escaping.
     */
    public Object search(String searchWord) {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/search/list?word=" +
                Uri.encode(searchWord) + "&device=android";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Fetches the title list used before a full search, with the same mapping as search.
     */
    public Object preSearch() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/search/list/title?device=android";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Builds a BookDetail from the first element of data and fills its author and category lists
     * from nested objects. Any parsing failure returns null, which differs from the message String
     * returned for a reply without data.
     */
    public Object getBookDetail(String bookId) {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/documents/" + bookId;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                try {
                    // data is always a JSONArray from sendRequest. An empty one, as sent for a
                    // null or missing "data", makes getJSONObject(0) throw, and the method then
                    // returns null.
                    BookDetail bookDetail = new Gson().fromJson(((JSONArray) ((ResultModel) o).getData()).
                            getJSONObject(0).toString(), BookDetail.class);

                    JSONObject jo = (((JSONArray) ((ResultModel) o).getData())).getJSONObject(0);
                    // Authors arrive wrapped as {"data":[...]}. Only that inner array is converted
                    // through the shared GsonBuilder instance, and the list is attached to the
                    // already parsed detail.
                    if (jo.has("authors")) {
                        String json = jo.getJSONObject("authors").getJSONArray("data").toString();
                        Type listType = new TypeToken<List<BookAuthor>>() {
                        }.getType();
                        ArrayList<BookAuthor> bookAuthors = GsonBuilder.getInstance().fromJson(json, listType);

                        bookDetail.setBookAuthors(bookAuthors);
                    }
                    // Categories use the same {"data":[...]} wrapping. When the key is missing,
                    // the detail keeps whatever categories Gson gave it from the top-level parse.
                    if (jo.has("categories")) {
                        String json = jo.getJSONObject("categories").getJSONArray("data").toString();
                        Type listType = new TypeToken<List<BookCat>>() {
                        }.getType();
                        ArrayList<BookCat> bookCats = GsonBuilder.getInstance().fromJson(json, listType);

                        bookDetail.setBookCats(bookCats);
                    }

                    return bookDetail;
                } catch (Exception e) {
                    return null;
                }
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    public Object getTranslate(String SearchWord, String Method) {
        String url;

        RequestMethod type = RequestMethod.GET;

        url = "http://api.vajehyab.com/v3/search?token=YOUR_VAJEHYAB_TOKEN" +
                "&q=" + Uri.encode(SearchWord.replaceAll(" ", "+")) + "&type=" + Method +
                "&filter=fa2en,fa2ar,ar2fa,en2fa";

        JSONObject jsonObject = new JSONObject();

        return jsonObject;
    }

    /**
     * An empty link loads the first page from serverUrl. Any other value is used as the complete
     * URL, such as a next-page link from an earlier reply. Returning the whole model keeps its
     * next-page link and meta for the caller.
     */
    public Object getPublishers(String link) {

        RequestMethod type = RequestMethod.GET;

        String url;
        if (link.equals(""))
            url = serverUrl + "/publishers";
        else
            url = link;

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return (ResultModel) o;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Converts data to text and deserializes it with the shared Gson as a list of CCClass,
     * returning that list instead of raw JSON.
     */
    public Object getCountris() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/countries";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                String json = ((ResultModel) o).data.toString();
                Type listType = new TypeToken<List<CCClass>>() {
                }.getType();
                ArrayList<BookAuthor> bookAuthors = GsonBuilder.getInstance().fromJson(json, listType);

                return bookAuthors;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * The code goes unencoded into the path; the result is handled the same way as in getCountris.
     */
    public Object getCityes(String nationalCode) {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/countries/" + nationalCode + "/cities";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                String json = ((ResultModel) o).data.toString();
                Type listType = new TypeToken<List<CCClass>>() {
                }.getType();
                ArrayList<BookAuthor> bookAuthors = GsonBuilder.getInstance().fromJson(json, listType);

                return bookAuthors;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Plain lookup list; data is returned as it came, with no Gson mapping.
     */
    public Object getJobs() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/jobs";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Same pattern as getJobs, for the degrees list.
     */
    public Object getDegrees() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/degrees";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Same pattern as getJobs, for the genders list.
     */
    public Object getGenders() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/genders";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Returns the live profile when possible and falls back to the cached JSON otherwise. A
     * successful reply with data refreshes that cache, which saveProfileData also writes.
     */
    public Object getSimpleProfile() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/user";

        JSONObject jsonObject = new JSONObject();

        // The cache is read before the request so that it is still available for every fallback
        // below.
        String oldProfile = PrefManager.getInstance(context).getProfile();
        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception) {
            try {
                // On a transport error the cached text is parsed. If it is empty or not a JSON
                // array, the JSONException branch returns the original Exception instead.
                return new JSONArray(oldProfile);
            } catch (JSONException e) {
                e.printStackTrace();
                return o;
            }
        } else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                PrefManager.getInstance(context).setProfile(((ResultModel) o).data.toString());
                return ((ResultModel) o).data;
            } else {
                // With no data in the reply, a non-empty cache wins over the server message. If
                // the cache does not parse, the message is returned.
                if (oldProfile.length() > 0)
                    try {
                        return new JSONArray(oldProfile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return ((ResultModel) o).message;
                    }
                else
                    return ((ResultModel) o).message;
            }
        } else
            try {
                // Fallback for a non-model result: the cached profile if it parses, otherwise the
                // empty Exception below.
                return new JSONArray(oldProfile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return new Exception("");
    }

    /**
     * The stored time is sent as "last" so that only newer intro notifications come back. It is
     * updated to the current time only when the reply carries data.
     */
    public Object getIntroNotif() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/notifications?position=intro&last=" +
                PrefManager.getInstance(context).getLastIntroNotifUpdate();

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                PrefManager.getInstance(context)
                        .setLastIntroNotifUpdate(System.currentTimeMillis() + "");
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Same as getIntroNotif but keeps its own timestamp, so the bar and intro positions advance
     * independently.
     */
    public Object getBarNotif() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/notifications?position=bar&last=" +
                PrefManager.getInstance(context).getLastBarNotifUpdate();

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                PrefManager.getInstance(context)
                        .setLastBarNotifUpdate(System.currentTimeMillis() + "");
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Reads a fixed version-settings path and returns its data array or the message String.
     */
    public Object getVer() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/settings/app/version/1";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Reads the contact settings; the mapping is the same as getVer.
     */
    public Object getContact() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/settings/meta/contact";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Only calls the server's logout endpoint and returns its data. The stored token in
     * PrefManager is not touched here.
     */
    public Object logout() {

        RequestMethod type = RequestMethod.GET;

        String url = serverUrl + "/logout";

        JSONObject jsonObject = new JSONObject();

        Object o = sendRequest(type, url, jsonObject.toString());
        if (o instanceof Exception)
            return o;
        else if (o instanceof ResultModel) {
            if (((ResultModel) o).data != null) {
                return ((ResultModel) o).data;
            } else
                return ((ResultModel) o).message;
        } else
            return new Exception("");
    }

    /**
     * Central transport for every endpoint above. It returns a ResultModel for any HTTP reply,
     * successful or not, and an Exception when the device is offline, the call fails or a
     * successful body cannot be handled.
     */
    private Object sendRequest(RequestMethod type, String url, String jsonObject) {

        // Default body used when the caller passes null.
        String requestBody = "{}";

        // Checked before any request is built, so being offline fails fast with a localized
        // message.
        if (!UiUtils.isNetworkConnected(context))
            return new Exception(context.getString(R.string.network_not_connected));

        try {
            Request.Builder request = new Request.Builder();

            //#region add header
            request.addHeader("Accept-Language", PrefManager.getInstance
                    (context).getLanguageShort().toLowerCase());
            // This header is added for every verb; POST and PUT later add a second Content-Type
            // header with application/json.
            request.addHeader("content-type", "application/x-www-form-urlencoded");
            request.addHeader("accept", "application/json");

            // The token saved in PrefManager takes precedence, and G.Token is used only when that
            // string is empty. Either way the value is sent as a Bearer credential.
            request.addHeader("Authorization", "Bearer " +
                    (PrefManager.getInstance(context).getToken().length() > 0 ?
                            PrefManager.getInstance(context).getToken() : G.Token));
            //#endregion

            request.url(toServer(url));

            new JSONObject("{}");
            if (jsonObject != null)
                requestBody = jsonObject;

            // A body is built for every verb but attached only for POST and PUT below.
            RequestBody body = RequestBody.create(MediaType
                            .parse("application/json; charset=utf-8"),
                    requestBody);
            // GET has no case, so the builder's default GET is used and the body is dropped.
            // DELETE is sent without a body.
            switch (type) {
                case POST:
                    request.addHeader("Content-Type", "application/json");
                    request.post(body);
                    break;
                case DELETE:
                    request.delete();
                    break;
                case PUT:
                    request.addHeader("Content-Type", "application/json");
                    request.put(body);
                    break;

            }
            // execute blocks the calling thread until the reply arrives or one of the 60-second
            // client timeouts expires.
            Response response = client.newCall(request.build()).execute();

            if (response.isSuccessful()) {
                // The body must be a JSON object. A top-level array or non-JSON text throws here,
                // and the outer catch turns that into the returned Exception.
                JSONObject response_obj = new JSONObject(response.body().string());

                ResultModel<JSONArray> model = new ResultModel<>();
                // status and message are set only when present in the reply.
                if (response_obj.has("status"))
                    model.setStatus(response_obj.getBoolean("status"));

                if (response_obj.has("message"))
                    model.setMessage(response_obj.getString("message"));

                // Normalizes data to a JSONArray. An object such as {"id":1} becomes [{"id":1}],
                // an array is kept, and a missing or null value becomes []. Any other type fails
                // the cast, and the outer catch returns that exception.
                if (response_obj.has("data") && response_obj.get("data") != null
                        && !response_obj.getString("data").equalsIgnoreCase("null")) {
                    if (response_obj.get("data") instanceof JSONObject)
                        model.setData(new JSONArray().put(response_obj.get("data")));
                    else
                        model.setData((JSONArray) response_obj.get("data"));
                } else
                    model.setData(new JSONArray("[]"));

                // For any URL containing "search?word", the whole reply object becomes the single
                // data element and status is forced true, whatever the reply said.
                if (url.contains("search?word")) {
                    model.setStatus(true);
                    model.setMessage("");
                    JSONArray arr = new JSONArray();
                    arr.put(response_obj);
                    model.setData(arr);
                }
                //region pageination

                try {
                    // Records meta.pagination.links.next as the next-page URL when every level
                    // exists. A wrong type at any level is ignored and leaves no next page.
                    if (response_obj.has("meta") && response_obj.get("meta") instanceof JSONObject &&
                            response_obj.getJSONObject("meta").has("pagination") &&
                            response_obj.getJSONObject("meta").getJSONObject("pagination").has("links") &&
                            response_obj.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links")
                                    .has("next")) {
                        model.setNextPage(response_obj.getJSONObject("meta")
                                .getJSONObject("pagination").getJSONObject("links").getString("next"));

                    }
                } catch (Exception ignored) {

                }
                //endregion

                try {
                    // meta is kept as raw text whenever it is present and not "null"; errors here
                    // are ignored.
                    if (response_obj.has("meta") && response_obj.get("meta") != null
                            && !response_obj.getString("meta").equalsIgnoreCase("null")) {
                        model.setMeta(response_obj.getString("meta"));
                    }
                } catch (Exception ignored) {

                }

                String dataJsonStr = model.getData().toString();
                String pattern = "(\r\n|\n)";

                // Line-break characters in the serialized data text are replaced with "<br>"
                // before the text is parsed back into the data array.
                model.setData(new JSONArray(dataJsonStr.replaceAll(pattern, "<br>")));

                return model;
            } else {
                // For a non-2xx reply, the server's JSON "message" is preferred; otherwise, or if
                // the body does not parse, the HTTP reason phrase is used. data is set to an empty
                // array.
                ResultModel<JSONArray> model = new ResultModel<>();
                model.setStatus(false);
                try {
                    String errorStr = response.body().string();
                    JSONObject errorJson = new JSONObject(errorStr);
                    if (errorJson.has("message"))
                        model.setMessage(errorJson.getString("message"));
                    else
                        model.setMessage(response.message());
                } catch (Exception e) {
                    model.setMessage(response.message());
                }

                model.setData(new JSONArray());
                // A 401 replaces the message with a fixed localized prompt and posts ReLogin on
                // the default EventBus, so subscribers are notified while the model still reaches
                // the caller.
                if (response.code() == 401) {
                    model.message = "لطفا وارد حساب کاربری خود شوید";
                    EventBus.getDefault().post(new ReLogin());
                }
                return model;
            }
        } catch (Exception e) {
            // Connectivity is checked again, so a failure caused by losing the network is reported
            // with the same localized message as the early check. Other failures return the
            // original exception.
            e.printStackTrace();
            if (UiUtils.isNetworkConnected(context)) {
                return e;
            } else
                return new Exception(context.getString(R.string.network_not_connected));
        }
    }

    /**
     * Chooses the verb in sendRequest's switch. Each constant carries a number from 1 to 4 in
     * declaration order.
     */
    public enum RequestMethod {
        GET(1),
        POST(2),
        PUT(3),
        DELETE(4);

        private int value;
        private static Map map = new HashMap<>();

        RequestMethod(int value) {
            this.value = value;
        }

    }
}
