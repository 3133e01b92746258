/* Stands in for Android's host of the app under Robolectric: the launcher, the activity manager and the
 * sync manager, and no more. It starts the stand-in web API server (stubs/server) and points the app at it,
 * launches the launcher activity as Android starts an app, follows the activities the app starts (launch
 * modes, results, finishing), runs the syncs the app requests through the sync adapter service that the
 * manifest declares, and writes each screen's visible texts and a PNG to target/screens/.
 *
 * The start command (README):  mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 *   -Dapphost.start=first  (default) a fresh install: Splash, Lang (the language is picked by a click), Home
 *   -Dapphost.start=next   the first start, the app closed, then started again: Home
 *   -Dapphost.lang=fa      the language picked in Lang (fa, ar, en, tr, ru)
 * Tests reuse the public static helpers: startServer, launch, follow, runRequestedSyncs, dumpScreen, ... */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.XmlResourceParser;
import android.graphics.*;
import android.os.*;
import android.os.Process;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.xmlpull.v1.XmlPullParser;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    /** One activity of the task: its controller, its state, and whom it returns a result to. */
    public static class Rec {
        public ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        boolean started, resumed;
    }

    /** The app's task, bottom first. */
    public static final List<Rec> task = new ArrayList<>();
    /** When set, every screen the app shows is written to target/screens (the start command sets it). */
    public static boolean dumpEach;
    private static int screenNo;
    private static Activity lastDumped;
    private static Application taskApp;

    @Test
    public void start() throws Exception {
        String lang = System.getProperty("apphost.lang", "fa");
        dumpEach = true;
        File[] old = new File("target/screens").listFiles();
        if (old != null) for (File f : old) f.delete();
        startServer();
        launch();
        click(follow(), lang);
        Activity home = follow();
        if ("next".equals(System.getProperty("apphost.start", "first"))) {
            closeAll();
            launch();
            home = follow();
        }
        log("reached " + home.getClass().getName() + "; screens in target/screens");
    }

    /** Starts the stand-in server and points the app's one setting (the "kawsar.api" property) at it. */
    public static String startServer() throws Exception {
        String url = apistub.ApiServer.start();
        System.setProperty("kawsar.api", url);
        log("server " + url);
        return url;
    }

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the package. */
    public static Activity launch() throws Exception {
        own();
        // a device has an id and a screen brightness; Robolectric leaves them unset
        if (android.provider.Settings.Secure.getString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) == null)
            android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
        if (android.provider.Settings.System.getString(app().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) == null)
            android.provider.Settings.System.putInt(app().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityInfo ai = app().getPackageManager().resolveActivity(i, 0).activityInfo;
        startActivity(i.setComponent(new ComponentName(ai.packageName, ai.name)), -1);
        return top();
    }

    /** Runs the app until it is quiet: starts what it asks to start, closes what finishes, runs requested syncs. */
    public static Activity follow() throws Exception {
        own();
        for (int round = 0; round < 100; round++) {
            settle();
            if (dumpEach && top() != null && top() != lastDumped && !top().isFinishing()) dumpScreen(top());
            ShadowActivity.IntentForResult next = shadowOf(app()).getNextStartedActivityForResult();
            if (next != null) { startActivity(next.intent, next.requestCode); continue; }
            if (closeFinished() || runRequestedSyncs() > 0) continue;
            break;
        }
        return top();
    }

    /** The task belongs to one application: a new test (a new application) starts with an empty task. */
    private static void own() {
        if (taskApp != app()) { task.clear(); lastDumped = null; taskApp = app(); }
        if (android.provider.Settings.Secure.getString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) == null)
            android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f9a1c7e5b2d8046");  // Android gives every device one
    }

    public static Activity top() { return task.isEmpty() ? null : task.get(task.size() - 1).controller.get(); }

    /** Starts one activity as the activity manager would, honouring launch modes and task flags. */
    public static void startActivity(Intent intent, int requestCode) throws Exception {
        own();
        ActivityInfo info = intent.resolveActivityInfo(app().getPackageManager(), 0);
        if (info == null || !info.packageName.equals(app().getPackageName())) {
            if (GoogleSignInStandIn.answer(top(), intent, requestCode)) return;
            log("not an activity of the app (another app would take it): " + intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) closeAll();
        int at = -1;
        for (int k = 0; k < task.size(); k++)
            if (task.get(k).controller.get().getClass().getName().equals(info.name)) at = k;
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (clearTop && singleTop) || (singleTop && at == task.size() - 1);
        if (at >= 0 && clearTop && !reuse) {  // a standard activity under CLEAR_TOP is finished with those above it and made anew
            for (int k = at; k < task.size(); k++) task.get(k).controller.get().finish();
            closeFinished();
        }
        if (at >= 0 && reuse) {
            for (int k = at + 1; k < task.size(); k++) task.get(k).controller.get().finish();
            closeFinished();
            Rec r = task.get(at);
            if (r.resumed) { r.controller.pause(); r.resumed = false; }
            r.controller.newIntent(intent);
            bringBack(r);
            return;
        }
        Rec below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null && below.resumed) { below.controller.pause(); below.resumed = false; }
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        Rec r = new Rec();
        r.caller = below == null ? null : below.controller.get();
        r.requestCode = requestCode;
        task.add(r);
        r.controller = Robolectric.buildActivity(cls, intent);
        runningTask();  // the new activity is the task's top from its first callback on
        r.controller.create();
        log("start " + info.name);
        if (r.controller.get().isFinishing()) {  // finished in onCreate: Android goes straight to onDestroy
            if (dumpEach) dumpScreen(r.controller.get());
        } else {
            r.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            r.started = r.resumed = true;
        }
        if (below != null && below.started && !below.controller.get().isFinishing()) { below.controller.stop(); below.started = false; }
        closeFinished();
    }

    /** Destroys finished activities, delivers their results, and brings the new top back. */
    public static boolean closeFinished() {
        boolean any = false;
        for (int k = task.size() - 1; k >= 0; k--) {
            Rec r = task.get(k);
            if (!r.controller.get().isFinishing()) continue;
            if (r.resumed) r.controller.pause();  // finished in onCreate: onDestroy alone
            if (r.started) r.controller.stop();
            r.controller.destroy();
            task.remove(k);
            any = true;
            if (r.caller != null && r.requestCode >= 0 && !r.caller.isDestroyed()) {
                ShadowActivity s = shadowOf(r.controller.get());
                shadowOf(r.caller).callOnActivityResult(r.requestCode, s.getResultCode(), s.getResultIntent());
            }
        }
        if (any && !task.isEmpty() && !task.get(task.size() - 1).resumed) bringBack(task.get(task.size() - 1));
        runningTask();
        return any;
    }

    /** What ActivityManager.getRunningTasks tells the app: its task, with the top activity; only the bottom one is the task root. */
    private static void runningTask() {
        for (int k = 0; k < task.size(); k++) shadowOf(task.get(k).controller.get()).setIsTaskRoot(k == 0);
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        if (top() != null) t.baseActivity = t.topActivity = top().getComponentName();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(top() == null ? Collections.emptyList() : Collections.singletonList(t));
    }

    private static void bringBack(Rec r) {
        if (r.controller.get().isFinishing()) return;
        if (!r.started) r.controller.restart();  // onRestart + onStart
        r.controller.resume().topActivityResumed(true);
        r.started = r.resumed = true;
    }

    /** Closes the app's task, as leaving it with Back does. */
    public static void closeAll() {
        for (Rec r : task) r.controller.get().finish();
        closeFinished();
        lastDumped = null;
    }

    /** Clicks the view with this id name in the activity (as a user's tap would). */
    public static void click(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        a.findViewById(id).performClick();
    }

    /** Lets the app run until it is quiet: the main looper with the clock moving on, and its background work. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 30000, quiet = 0; quiet < 8 && System.currentTimeMillis() < end; ) {
            long next = main.getNextScheduledTaskTime().toMillis();
            boolean busy = !main.isIdle() || backgroundBusy() || (next > 0 && next - SystemClock.uptimeMillis() <= 1000);
            main.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Work in flight off the main thread: AsyncTask's pool, or a thread running the app's or its libraries' code. */
    private static boolean backgroundBusy() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement f : e.getValue())
                if (f.getClassName().matches("(com\\.elviro|okhttp3|okio|com\\.android\\.volley|com\\.bumptech|com\\.downloader)\\..*")) return true;
        }
        return false;
    }

    /** Runs each sync the app requested (ContentResolver.requestSync) through its sync adapter service. */
    public static int runRequestedSyncs() throws Exception {
        PackageManager pm = app().getPackageManager();
        int ran = 0;
        Intent action = new Intent("android.content.SyncAdapter").setPackage(app().getPackageName());
        for (ResolveInfo ri : pm.queryIntentServices(action, PackageManager.GET_META_DATA)) {
            ServiceInfo si = ri.serviceInfo;
            XmlResourceParser p = si.loadXmlMetaData(pm, "android.content.SyncAdapter");
            while (p.next() != XmlPullParser.START_TAG) { }
            String authority = attr(p, "contentAuthority"), type = attr(p, "accountType");
            for (Account account : AccountManager.get(app()).getAccountsByType(type)) {
                ShadowContentResolver.Status st = ShadowContentResolver.getStatus(account, authority);
                if (st == null || st.syncRequests == 0) continue;
                int requests = st.syncRequests;  // requests made until now are served by this one sync
                log("sync " + authority + " for " + account.name + " " + st.syncExtras);
                log("sync finished: " + sync(si, account, authority, st.syncExtras == null ? new Bundle() : new Bundle(st.syncExtras)));
                st.syncRequests -= requests;
                ran++;
            }
        }
        return ran;
    }

    /** Binds the service, starts the sync on the adapter behind its binder, and waits for onFinished. */
    private static SyncResult sync(ServiceInfo si, Account account, String authority, Bundle extras) throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setComponent(new ComponentName(si.packageName, si.name));
        ServiceController<? extends Service> sc = Robolectric.buildService(Class.forName(si.name).asSubclass(Service.class), bind).create();
        IBinder binder = sc.get().onBind(bind);
        CountDownLatch done = new CountDownLatch(1);
        SyncResult[] result = {null};
        ISyncContext context = new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult r) { result[0] = r; done.countDown(); }
        };
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);  // the adapter takes calls from the system alone
        try {
            ISyncAdapter.Stub.asInterface(binder).startSync(context, authority, account, extras);
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
        for (long end = System.currentTimeMillis() + 120000; !done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));  // the adapter may post to the main thread
        sc.get().onUnbind(bind);
        sc.destroy();
        return result[0];
    }

    private static String attr(XmlResourceParser p, String name) {
        String ns = "http://schemas.android.com/apk/res/android";
        int id = p.getAttributeResourceValue(ns, name, 0);
        return id != 0 ? app().getResources().getString(id) : p.getAttributeValue(ns, name);
    }

    /** Writes the activity's visible texts (its window and the dialogs over it) and a PNG to target/screens/NN-Name.*. */
    public static File dumpScreen(Activity a) throws Exception {
        lastDumped = a;
        File dir = new File("target/screens");
        dir.mkdirs();
        String base = String.format("%02d-%s", ++screenNo, a.getClass().getSimpleName());
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        if (decor.getWidth() == 0) {  // never made visible: lay it out as the window would have
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        List<View> windows = new ArrayList<>(Collections.singletonList(decor));
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            View v = wmg.getRootView(name);
            if (v != null && v != decor && v.isShown() && activityOf(v.getContext()) == a) windows.add(v);
        }
        StringBuilder text = new StringBuilder();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, decor.getWidth()), Math.max(h, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : windows) {
            if (v != decor) {
                text.append("--- window ").append(v.getClass().getSimpleName()).append('\n');
                if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                        && (((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                    canvas.drawColor(0x99000000);
            }
            texts(v, text);
            int save = canvas.save();
            canvas.translate(v == decor ? 0 : (bitmap.getWidth() - v.getWidth()) / 2f, v == decor ? 0 : (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restoreToCount(save);
        }
        Files.write(new File(dir, base + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        File png = new File(dir, base + ".png");
        try (OutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        log("screen " + base + ":\n" + text);
        return png;
    }

    /** The texts of the shown TextViews on screen, one a line (an empty field shows its hint). */
    public static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) return;
        if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.toString().trim().length() > 0) out.append(s.toString().trim().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), out);
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    static void log(String s) { System.out.println("[host] " + s); }
}
