/*
 * Broadcast receiver that an alarm fires every six hours. On each firing it fetches notification
 * items from the web service and posts each one as a system notification, then arms the alarm
 * again. onReceive runs the fetch only between 08:00 and 22:59, on the thread pool, through the
 * inner GetNoti task. GetNoti parses the JSON into IntroNotifItem objects and blocks to download
 * one bitmap per item, then calls ShowNotification for each item on the main thread. mContext is
 * set in onReceive and read by GetNoti and ShowNotification, so onReceive must run before either
 * of them.
 */
package com.elviro.Kawsar.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.IntroNotifItem;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.deepLink.DeepLinkActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class timerService  extends BroadcastReceiver {
    Context mContext;
    /**
     * Added to the time-based id so that notifications posted within the same millisecond still
     * get different ids; static, so it keeps counting across receiver instances in one process.
     */
    private static int sNotifCounter = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        Calendar cal = Calendar.getInstance();
        int Hr24 = cal.get(Calendar.HOUR_OF_DAY);
        // Covers hours 8 through 22; at 23:10, for example, nothing is fetched, but the alarm
        // below is still re-armed.
        if(Hr24>=8 && Hr24<23) {
            new GetNoti().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        // Cancelling and re-arming with a six-hour delay moves the next firing to six hours after
        // this one and replaces the immediate-start schedule set by setAlarm(context).
        cancelAlarm(context);
        setAlarm(context, 6*AlarmManager.INTERVAL_HOUR);

    }

    /**
     * Arms the repeating alarm with zero delay, so the first broadcast arrives at once and later
     * ones follow every six hours.
     */
    public void setAlarm(Context context) {
        setAlarm(context, 0);
    }

    // The alarm armed at start is due at once; a re-arm is first due after delay ms.
    private void setAlarm(Context context, long delay) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, timerService.class);
        // The same explicit intent and request code 0 as in cancelAlarm make both calls yield
        // matching PendingIntents, which is what lets cancel find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // ELAPSED_REALTIME counts from boot, including sleep, but does not wake the device; an
        // alarm that falls due during sleep is delivered at the next wake.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, 6*AlarmManager.INTERVAL_HOUR, pi);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, timerService.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }


    /**
     * list and bitmap are filled on the worker thread and read in onPostExecute; bitmap entry i
     * belongs to list item i.
     */
    public class GetNoti extends AsyncTask<String, String, String> {
        ArrayList<IntroNotifItem> list;
        ArrayList<Bitmap> bitmap = new ArrayList<>();

        @Override
        public void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... mItems) {
            // The result may be a JSONArray or another object whose toString is JSON text; when it
            // is null, list stays null and no notification is shown.
            Object obj = WebService.getInstance(mContext).getBarNotif();
            if(obj!= null)
            {
                try {
                    if (obj instanceof JSONArray) {
                        obj = obj.toString();
                    }

                    // A TypeToken keeps the generic element type, which Gson needs to build
                    // IntroNotifItem objects rather than plain maps.
                    Type listType = new TypeToken<List<IntroNotifItem>>() {
                    }.getType();

                    list = GsonBuilder.getInstance().fromJson(obj.toString(), listType);

                    for (int i = 0; i < list.size(); i++) {
                        IntroNotifItem obj2 = list.get(i);
                        String url = obj2.getImage();
                        // The literal text "null" from the server counts as no image; a null entry
                        // is still added so the indices stay aligned.
                        if (url == null || url.equalsIgnoreCase("null")) {
                            bitmap.add(null);
                        } else {
                            try {
                                url = url.replace("htpps:","http:");
                                // submit(800, 418).get() blocks this worker thread until Glide has
                                // loaded the image at that size, which is allowed here because
                                // doInBackground runs off the main thread.
                                bitmap.add(Glide.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .submit(800, 418)
                                        .get());
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                                // keep bitmaps aligned with list items
                                bitmap.add(null);
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String mItem) {
            try {
                // If the fetch or parse left list null, the exception is caught and printed below,
                // and no notification is posted.
                for (int i = 0; i < list.size(); i++) {
                    {
                        // A parse error partway through the loop can leave fewer bitmaps than
                        // items; the missing ones take the text-only layout.
                        if (i<bitmap.size())
                        {
                            ShowNotification(list.get(i), bitmap.get(i));
                        }else{
                            ShowNotification(list.get(i), null);
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Renders text right-aligned into an ARGB bitmap with the asset font fonts/font.ttf. The
     * height comes from font metrics: with ascent -30 and descent 8, the baseline is 30 and the
     * height (int)(30+8+0.5) = 38. The width is the tight text-bounds width, and the text is drawn
     * with its right edge at that x.
     */
    public static Bitmap textAsBitmap(Context context, String text, float textSize, int textColor) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", "font"));
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(font);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.RIGHT);


        Rect mRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), mRect);
        int height1 = mRect.height();
        int width1 = mRect.width();

        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);

        Bitmap image = Bitmap.createBitmap(width1, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, width1, baseline + 0.5f, paint);
        return image;
    }

    public void ShowNotification(IntroNotifItem obj, Bitmap bitmap)
    {



        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "some_channel_id";
        CharSequence name = "Some Channel";
        String  groupId = "some_group_id";
        CharSequence  groupName = "Some Group";

        int importance = 0;
        // Channels and channel groups exist only from Android O; creating an existing channel id
        // again leaves its settings in place, so repeating this for each item is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(groupId, groupName);
            mNotificationManager.createNotificationChannelGroup(notificationChannelGroup);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,id).setGroup("groupName");

        NotificationCompat.Builder mBuilder = null;
        Notification notification;
        RemoteViews contentViewSmall = null;
        RemoteViews contentView = null;
        String title = UiUtils.NumberToFa(obj.getTitle());
        String text = UiUtils.NumberToFa(obj.getDescription());


        // Three layouts: with an image and an empty title, only the image layout is used; with an
        // image and a title, a small text view sits under a large image view; with no bitmap, a
        // text-only layout is used.
        if(bitmap != null)
        {
            if(title.length()<1) {

                contentView = new RemoteViews(mContext.getPackageName(), R.layout.noti_only_image);
                mBuilder = new NotificationCompat.Builder(mContext,
                        id);

                mBuilder.setAutoCancel(true).setContent(contentView)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

                // A RemoteViews holds only the actions recorded on it, so the bitmap must be set
                // here for the custom view to show the image.
                contentView.setImageViewBitmap(R.id.image,bitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                }
                notification = mBuilder.build();
                // Assigning contentView after build replaces whatever collapsed view the builder
                // produced.
                notification.contentView = contentView;
            }else{

                Bitmap largeExpandedAvatar = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_launcher);
                contentView = new RemoteViews(mContext.getPackageName(), R.layout.noti_image);
                contentViewSmall = new RemoteViews(mContext.getPackageName(), R.layout.noti);
                mBuilder = new NotificationCompat.Builder(mContext,
                        id);
                mBuilder.setAutoCancel(true).setContent(contentView)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setCustomHeadsUpContentView(contentViewSmall)
                        .setColor(Color.parseColor("#4B8A08"))
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap).bigLargeIcon(largeExpandedAvatar)
                                .setBigContentTitle(title).setSummaryText(text))
                        .setPriority(Notification.PRIORITY_MAX);

                contentView.setTextViewText(R.id.title, title);
                contentView.setTextViewText(R.id.text, text);
                contentView.setImageViewBitmap(R.id.noti_image,bitmap);
                contentViewSmall.setTextViewText(R.id.title, title);
                contentViewSmall.setTextViewText(R.id.text, text);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later, this replaces the green color set in the chain above.
                    mBuilder.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                }
                notification = mBuilder.build();
                // The collapsed view shows the small text layout, and from Jelly Bean on the
                // expanded view shows the image layout with its title and text.
                notification.contentView = contentViewSmall;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    notification.bigContentView = contentView;
            }

        }else {

            contentView = new RemoteViews(mContext.getPackageName(), R.layout.noti);
            mBuilder = new NotificationCompat.Builder(mContext,
                    id);
            mBuilder.setAutoCancel(true).setContent(contentView)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    ;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(mContext.getResources().getColor(R.color.colorPrimary));
            }

            contentView.setTextViewText(R.id.title, title);
            contentView.setTextViewText(R.id.text, text);
            notification = mBuilder.build();
            notification.contentView = contentView;
        }

        Intent intent = new Intent(mContext , DeepLinkActivity.class);
        // The deep link for this item is computed by ActivityManager.handelNotification and passed
        // under the extra key "link".
        intent.putExtra("link", ActivityManager.handelNotification(obj));
        // CLEAR_TOP reuses an existing DeepLinkActivity on the back stack instead of stacking a
        // second one above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Millis cast to int plus the counter give each notification its own id and request code,
        // so PendingIntents are not merged and each keeps its own link; two calls in the same
        // millisecond with counter values 0 and 1 give t and t+1.
        int notifId = (int) System.currentTimeMillis() + sNotifCounter++;
        // FLAG_ONE_SHOT allows the PendingIntent to be sent only once, so the notification opens
        // its link on the first tap.
        PendingIntent pi = PendingIntent.getActivity(mContext, notifId, intent, PendingIntent.FLAG_ONE_SHOT);
        notification.contentIntent = pi; // Combine the Notification with the PendingIntent

        // Each call uses its own notification id, so every item stays visible.
        mNotificationManager.notify(notifId, notification);
    }

}
