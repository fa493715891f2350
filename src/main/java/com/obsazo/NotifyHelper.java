/*
 * Posts and removes the app's single notification. notify builds it with default sound, vibration
 * and lights and a tap action that opens the given activity, and cancel removes it. Both use the
 * fixed Notify_ID, so each notify call replaces the notification already shown.
 */
package com.obsazo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obsazo.android.R;

/**
 * Notify helper, use NotifyHelper to process notification
 */
public class NotifyHelper {

    /**
     * Set to true on the launch intent so the opened activity can tell it was started from the
     * notification.
     */
    public final static String ARGS_IS_FROM_NOTIFY = "args_is_from_notify";

    private final static int Notify_ID = 68941146;

    public static void notify(Context ctx, Class<?> cls, String ticker, String title, String content) {

        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = ticker;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        Intent intent = new Intent(ctx, cls);
        // REORDER_TO_FRONT brings an existing instance of cls to the front of its task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(ARGS_IS_FROM_NOTIFY, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        notification.setLatestEventInfo(ctx, title, content, pendingIntent);
        getNotificationManager(ctx).notify(Notify_ID, notification);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public static void cancel(Context context) {
        getNotificationManager(context).cancel(Notify_ID);
    }
}
