/*
 * Runs the foreground clock that keeps the widgets redrawing once a minute. onStartCommand always
 * enters the foreground first. It then either tears everything down for a stop action or registers
 * one time-tick receiver, whose ticks broadcast a redraw scoped to this package. The receiver
 * field is the only state; the start, stop and destroy paths share it and release it only through
 * unregisterTickReceiver. widgetsPlaced is a static check, usable without a running service, that
 * tells whether any widget of this package still needs the shared clock.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the widgets on time. The widgets start it with DigitalClock.ClockStart when their first
 * instance is added and send DigitalClock.ClockStop when the app's last widget is removed, both
 * through startForegroundService from API 26, so every start command goes to the foreground first.
 */
public class ClockService extends Service {

    /**
     * Notification channel id, created on API 26 and later; NOTIFICATION_ID is the id that
     * startForeground posts under.
     */
    private static final String CHANNEL_ID = "clock";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Registered while the clock runs: ACTION_TIME_TICK reaches registered receivers only, and
     * each tick asks every widget of this package to redraw.
     */
    private BroadcastReceiver tickReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Done before the stop check as well. A service started with startForegroundService that
        // stops without ever calling startForeground can be treated by the system as failing to
        // start, and stops do arrive that way.
        startForeground(NOTIFICATION_ID, buildNotification());
        // A null intent comes when the system restarts this sticky service after killing it, and
        // it is handled as a start.
        if (intent != null && "DigitalClock.ClockStop".equals(intent.getAction())) {
            unregisterTickReceiver();
            stopForeground(true);
            stopSelf();
            // Not sticky, so the system does not bring back a clock that was asked to stop.
            return START_NOT_STICKY;
        }
        // Every widget kind's first instance sends a start. The existing receiver is reused,
        // because a second registration would double every redraw.
        if (tickReceiver == null) {
            tickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent tick) {
                    // Sent to this package, so that it reaches the widgets' manifest receivers.
                    Intent redraw = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                    redraw.setPackage(getPackageName());
                    sendBroadcast(redraw);
                }
            };
            registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        // Sticky, so that if the process is killed the system restarts the service with a null
        // intent and the branch above registers the tick receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Covers the system destroying the service without a stop command. After a stop, the null
        // check makes this call do nothing.
        unregisterTickReceiver();
        super.onDestroy();
    }

    private void unregisterTickReceiver() {
        if (tickReceiver != null) {
            unregisterReceiver(tickReceiver);
            // Cleared so that a later start registers afresh and a second unregister is skipped.
            tickReceiver = null;
        }
    }

    /**
     * The widgets of every kind share the redraw alarm and this service: true while any widget of
     * this package is still placed, so that removing the last of one kind stops neither.
     */
    static boolean widgetsPlaced(Context context) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        try {
            for (ActivityInfo receiver : context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                // The first receiver with at least one placed id decides, so the loop stops there.
                // A receiver with no ids adds nothing.
                if (widgets.getAppWidgetIds(new ComponentName(context, receiver.name)).length > 0) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This package is installed while its code runs.
        }
        // Reached when no receiver of the package has a placed id.
        return false;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.galaxys8digitalclockwidgetpro)
                .setContentTitle(getString(R.string.app_name))
                .build();
    }
}
