/*
 * Draws a 4x1 home-screen clock widget with one date line and keeps it refreshed, following the
 * same flow as NewAppWidget4x1. Enabling schedules a repeating CLOCK_REDRAW broadcast on the next
 * minute boundary and starts ClockService; disabling cancels that alarm and stops the service
 * unless ClockService.widgetsPlaced reports true. CLOCK_REDRAW and any broadcast carrying extras
 * make onReceive find every instance of this provider and run onUpdate, which rereads preferences
 * into static fields and fills the static remoteViews. Android O and later only recolors and
 * toggles text views in the layout; older versions draw the time and date into bitmaps.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

public class NewAppWidget4x1_timetop extends AppWidgetProvider {
    /**
     * Static state is overwritten on each pass of onUpdate, and remoteViews is rebuilt for every
     * widget id before it is sent.
     */
    private static SharedPreferences prefs;
    private static int clockColor;
    private static int minuteClockColor;
    private static int calendarColor;
    private static int secondsColor;
    /**
     * One minute in milliseconds, used both as the alarm period and as the rounding unit for the
     * first alarm.
     */
    private long updateInterval = 60000;
    private long nextAlarmTime;
    private long alignedAlarmTime;
    private static RemoteViews remoteViews;

    /**
     * Density-independent pixels to whole device pixels, fraction truncated; at density 2.0, 40
     * dip gives 80.
     */
    private static int dipToPx(Context context, float dip)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDisabled(Context context) {
        // A true result from ClockService.widgetsPlaced ends the method early, leaving the alarm
        // scheduled and the service running.
        if (ClockService.widgetsPlaced(context)) return;

        // Request code 0 and this action must match onEnabled, so that cancel finds the alarm.
        // NewAppWidget4x1 builds the same pair, so both classes refer to one alarm.
        final Intent redraw = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancel previous requests
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, redraw, 0));

        // The stop request reaches ClockService through the same start call used for ClockStart.
        Intent i = new Intent(context, ClockService.class);
        i.setAction("DigitalClock.ClockStop");
        // Android O and later require startForegroundService here, after which the service is
        // expected to call startForeground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    @Override
    public void onEnabled(Context context) {
        final Intent redraw = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        final PendingIntent redrawPending = PendingIntent.getBroadcast(context, 0, redraw, 0);
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Set a repeating alarm every minute, aligned to the start of the minute
        nextAlarmTime = System.currentTimeMillis() + updateInterval;
        // Rounds one minute ahead down to a whole minute: now 125,000 gives next 185,000,
        // remainder 5,000 and aligned 180,000, so the first redraw comes 55,000 ms later.
        alignedAlarmTime = nextAlarmTime - nextAlarmTime % updateInterval;
        // RTC alarms do not wake the device.
        alarmManager.setRepeating(AlarmManager.RTC, alignedAlarmTime, updateInterval, redrawPending);

        // ClockStart is sent each time the provider is enabled; onDisabled sends the matching
        // ClockStop.
        Intent i = new Intent(context, ClockService.class);
        i.setAction("DigitalClock.ClockStart");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Standard widget broadcasts reach onUpdate, onEnabled and onDisabled through this call.
        super.onReceive(context, intent);
        // The action is matched ignoring case; all placed instances of this class are collected by
        // component name and redrawn at once.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {

            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName widgets = new ComponentName(context.getPackageName(), NewAppWidget4x1_timetop.class.getName());
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgets);

            onUpdate(context, appWidgetManager, appWidgetIds);
        }
        // A broadcast with extras triggers the same full redraw regardless of its action.
        if(intent.getExtras() != null)
        {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName widgets = new ComponentName(context.getPackageName(), NewAppWidget4x1_timetop.class.getName());
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgets);

            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Settings are read again for each id, so all instances show the same colors and
            // flags; a stored color string Color.parseColor cannot read makes it throw.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            clockColor = Color.parseColor(prefs.getString("clock_color", "White"));
            minuteClockColor = Color.parseColor(prefs.getString("minute_clock_color", "White"));
            calendarColor = Color.parseColor(prefs.getString("calendar_color", "White"));
            secondsColor = Color.parseColor(prefs.getString("seconds_color", "White"));

            // The "showseconds" value only controls whether appwidget_text3 is shown and colored.
            boolean showSecondsPref = prefs.getBoolean("showseconds", false);
            // Defaults when unset: calendar shown and 24-hour time.
            boolean hideCalendarPref = prefs.getBoolean("hidecalendar", false);
            boolean use12HourPref = prefs.getBoolean("use12HourPref", false);

            Intent intent = new Intent(context, DialogActivity.class);
            intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // CLEAR_TASK only takes effect together with NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // One shared PendingIntent for all instances, since request code 0 and
            // FLAG_UPDATE_CURRENT reuse and update the same one.
            PendingIntent onDialog = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // The newer branch only sets color and visibility; it writes no text.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget4x1_timetop);

                remoteViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);

                // Digital Clock Seconds
                if (showSecondsPref) {
                    remoteViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    remoteViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }

                //Date Calendar
                if (!hideCalendarPref) {
                    // Only appwidget_text5 carries the calendar in this layout.
                    remoteViews.setInt(R.id.appwidget_text5, "setTextColor", calendarColor);
                    remoteViews.setViewVisibility(R.id.appwidget_text5, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.appwidget_text5, View.GONE);
                }

                // A tap anywhere on the root view opens DialogActivity.
                remoteViews.setOnClickPendingIntent(R.id.newappwidget4x1_timetop, onDialog);

            } else {
                // One captured instant feeds both the clock and the date strings.
                Time nowTime = new Time();
                nowTime.setToNow();

                Intent legacyIntent = new Intent(context, DialogActivity.class);
                legacyIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                legacyIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                legacyIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                legacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent onDialogLegacy = PendingIntent.getActivity(context, 0, legacyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                String timeFormat;
                String clockText;

                if(use12HourPref){
                    timeFormat = "%I:%M";
                } else {
                    timeFormat = "%H:%M";
                }

                clockText = nowTime.format(timeFormat);

                // Abbreviated weekday, two-digit day and full month name; the trailing space adds
                // a blank margin on the right of the bitmap.
                String date = nowTime.format("%a %d %B ");

                // Bitmap-rendered widget for devices below Android O
                {
                    // sixthwidget uses image views for the pre-O bitmaps.
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.sixthwidget);

                    // Clock digits at 40 dip: at density 2.0 that is 80 px, padding 8, width the
                    // measured text plus 16, height 106, baseline at y = 80.
                    int textSize = dipToPx(context, 40);
                    int padding = textSize/9;
                    int bmWidth;
                    int bmHeight;

                    Paint paint = new Paint();
                    Typeface type = ResourcesCompat.getFont(context, R.font.slimclockfont);

                    paint.setAntiAlias(true);
                    paint.setTypeface(type);

                    paint.setColor(clockColor);

                    paint.setTextSize(textSize);
                    bmWidth = (int)(paint.measureText(clockText)+(padding*2));
                    bmHeight = (int)((textSize)/.75);

                    Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawText(clockText, padding, textSize, paint);

                    remoteViews.setImageViewBitmap(R.id.HourImage, bitmap);

                    if (!hideCalendarPref) {
                        {
                            // Date drawn at 30 dip in robotolight: at density 2.0 that is 60 px,
                            // padding 8, width the measured text plus 64, height 80, baseline at y
                            // = 60.
                            int textSize2 = dipToPx(context, 30);
                            int padding2 = textSize2/7;
                            int bmWidth2;
                            int bmHeight2;

                            Paint paint2 = new Paint();
                            Typeface type2 = ResourcesCompat.getFont(context, R.font.robotolight);

                            paint2.setAntiAlias(true);
                            paint2.setTypeface(type2);

                            paint2.setColor(calendarColor);

                            paint2.setTextSize(textSize2);
                            bmWidth2 = (int)(paint2.measureText(date)+(padding2*8));
                            bmHeight2 = (int)((textSize2)/.75);

                            Bitmap bitmap2 = Bitmap.createBitmap(bmWidth2, bmHeight2, Bitmap.Config.ARGB_8888);
                            Canvas canvas2 = new Canvas(bitmap2);
                            canvas2.drawText(date, padding2, textSize2, paint2);

                            remoteViews.setImageViewBitmap(R.id.Date, bitmap2);
                            remoteViews.setViewVisibility(R.id.Date, View.VISIBLE);
                        }
                    } else {
                        // Hiding the Date view is all that hideCalendarPref changes here; the
                        // clock bitmap is set either way.
                        remoteViews.setViewVisibility(R.id.Date, View.GONE);
                    }

                    // Same tap target as the newer branch, bound to this layout's root view.
                    remoteViews.setOnClickPendingIntent(R.id.sixthwidget, onDialogLegacy);
                }
            }


            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
