/*
 * Draws a 4x1 home-screen clock widget and keeps it refreshed. Enabling the first instance
 * schedules a repeating CLOCK_REDRAW broadcast on the next minute boundary and starts
 * ClockService; disabling cancels that alarm and stops the service unless
 * ClockService.widgetsPlaced reports true. Each CLOCK_REDRAW, and each received broadcast that
 * carries extras, makes onReceive look up every instance of this provider and run onUpdate.
 * onUpdate reads colors and flags from the default shared preferences into static fields and fills
 * the static remoteViews: on Android O and later it only styles and shows or hides the layout's
 * text views, while older versions get the time, day and date drawn into bitmaps.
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

public class NewAppWidget4x1 extends AppWidgetProvider {
    /**
     * These static fields are rewritten on every pass of onUpdate before they are read, and
     * remoteViews is replaced for each widget id before being handed to the widget manager.
     */
    private static SharedPreferences prefs;
    private static int clockColor;
    private static int minuteClockColor;
    private static int calendarColor;
    private static int secondsColor;
    /**
     * Alarm period in milliseconds, one minute; onEnabled also rounds the first alarm to a
     * multiple of it.
     */
    private long updateInterval = 60000;
    private long nextAlarmTime;
    private long alignedAlarmTime;
    private static RemoteViews remoteViews;

    /**
     * Converts density-independent pixels to device pixels for the current display, truncating any
     * fraction; at density 2.0, 16 dip gives 32.
     */
    private static int dipToPx(Context context, float dip)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws text in one color onto a transparent ARGB bitmap sized to fit it, using the
     * robotoregular font resource at 16 dip. Width is the measured text plus eight padding units
     * and height is textSize divided by 0.75, truncated; at 32 px text, padding is 4, width is the
     * measured text plus 32 and height is 42. The baseline sits at y = textSize, so the extra
     * third of height below it holds descenders, and the text starts one padding unit from the
     * left.
     */
    private static Bitmap renderTextBitmap(Context context, String text, int color) {
        final int textSize = dipToPx(context, 16);
        int padding;
        Paint paint = new Paint();
        Typeface type;
        int bmWidth;
        int bmHeight;

        type = ResourcesCompat.getFont(context, R.font.robotoregular);
        padding = textSize/7;

        paint.setAntiAlias(true);
        paint.setTypeface(type);

        paint.setColor(color);

        paint.setTextSize(textSize);
        bmWidth = (int)(paint.measureText(text)+(padding*8));
        bmHeight = (int)((textSize)/.75);

        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, padding, textSize, paint);

        return bitmap;
    }

    @Override
    public void onDisabled(Context context) {
        // When ClockService.widgetsPlaced returns true the method returns before anything is
        // canceled or stopped, so the minute alarm and the service keep running.
        if (ClockService.widgetsPlaced(context)) return;

        // Same action and request code 0 as in onEnabled, so this PendingIntent matches the
        // scheduled one and cancel removes that alarm.
        final Intent redraw = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancel previous requests
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, redraw, 0));

        Intent i = new Intent(context, ClockService.class);
        i.setAction("DigitalClock.ClockStop");
        // From Android O the service is started with startForegroundService, and the platform then
        // expects it to call startForeground within a short time.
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
        // Subtracting the remainder rounds one interval ahead down to a whole minute, giving the
        // first minute boundary after now: now 90,000 gives next 150,000, remainder 30,000 and
        // aligned 120,000, 30,000 ms away. If now is already on a boundary, the first alarm is a
        // full minute later.
        alignedAlarmTime = nextAlarmTime - nextAlarmTime % updateInterval;
        // RTC does not wake the device, so a minute that passes while asleep is delivered on wake.
        alarmManager.setRepeating(AlarmManager.RTC, alignedAlarmTime, updateInterval, redrawPending);

        // Pairs with the ClockStop action sent from onDisabled.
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
        // super.onReceive routes the standard widget broadcasts to onUpdate, onEnabled, onDisabled
        // and the other callbacks before the custom checks below.
        super.onReceive(context, intent);
        // Minute alarm broadcast: the action is compared ignoring case, and every placed instance
        // of this provider class is found by component name and redrawn together.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {

            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName widgets = new ComponentName(context.getPackageName(), NewAppWidget4x1.class.getName());
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgets);

            onUpdate(context, appWidgetManager, appWidgetIds);
        }
        // Any broadcast that carries extras also redraws every instance, whatever its action.
        if(intent.getExtras() != null)
        {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName widgets = new ComponentName(context.getPackageName(), NewAppWidget4x1.class.getName());
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgets);

            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Preferences are reread for each widget id, so all instances in one pass get the same
            // settings. Color.parseColor accepts color names such as the default White as well as
            // hex strings, and throws IllegalArgumentException on a value it cannot parse.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            clockColor = Color.parseColor(prefs.getString("clock_color", "White"));
            minuteClockColor = Color.parseColor(prefs.getString("minute_clock_color", "White"));
            calendarColor = Color.parseColor(prefs.getString("calendar_color", "White"));
            secondsColor = Color.parseColor(prefs.getString("seconds_color", "White"));

            // With no stored values the defaults are seconds hidden, calendar shown and 24-hour
            // time.
            boolean showSecondsPref = prefs.getBoolean("showseconds", false);
            boolean hideCalendarPref = prefs.getBoolean("hidecalendar", false);
            boolean use12HourPref = prefs.getBoolean("use12HourPref", false);

            Intent intent = new Intent(context, DialogActivity.class);
            intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
            // has no effect without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
            // PendingIntent, updated in place on each pass.
            PendingIntent onDialog = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // On Android O and later this branch sets colors and visibility only; no text is
            // written to the views here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget4x1);

                remoteViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);

                // Digital Clock Seconds
                if (showSecondsPref) {
                    // secondsColor is applied only while the seconds view is visible.
                    remoteViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    remoteViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }

                //Date Calendar
                if (!hideCalendarPref) {
                    // Both calendar views share calendarColor and are shown or hidden together.
                    remoteViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    remoteViews.setInt(R.id.appwidget_text5, "setTextColor", calendarColor);
                    remoteViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.appwidget_text5, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.appwidget_text4, View.GONE);
                    remoteViews.setViewVisibility(R.id.appwidget_text5, View.GONE);
                }

                // The click target is the layout's root view, so a tap anywhere on the widget
                // opens DialogActivity.
                remoteViews.setOnClickPendingIntent(R.id.newappwidget4x1, onDialog);

            } else {
                // The local time is captured once and formatted into all three strings below, so
                // clock, day and date come from the same instant.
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

                // %A is the full weekday name and %d %B the two-digit day and full month name; the
                // surrounding spaces become blank margins inside the bitmaps.
                String day = nowTime.format(" %A ");
                String date = nowTime.format(" %d %B ");

                // Bitmap-rendered widget for devices below Android O
                {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.fifthwidget);

                    // Clock digits at 64 dip in slimclockfont: at density 2.0 that is 128 px,
                    // padding 14, width the measured text plus 28, height 170, baseline at y =
                    // 128.
                    int textSize = dipToPx(context, 64);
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

                    // HourImage receives the clock bitmap in every case; only Day and Date depend
                    // on hideCalendarPref.
                    remoteViews.setImageViewBitmap(R.id.HourImage, bitmap);

                    if (!hideCalendarPref) {
                        {
                            // Day and date bitmaps are built the same way by renderTextBitmap,
                            // both in calendarColor.
                            Bitmap dayBitmap = renderTextBitmap(context, day, calendarColor);
                            remoteViews.setImageViewBitmap(R.id.Day, dayBitmap);
                            remoteViews.setViewVisibility(R.id.Day, View.VISIBLE);
                        }

                        {
                            Bitmap dateBitmap = renderTextBitmap(context, date, calendarColor);
                            remoteViews.setImageViewBitmap(R.id.Date, dateBitmap);
                            remoteViews.setViewVisibility(R.id.Date, View.VISIBLE);
                        }
                    } else {
                        remoteViews.setViewVisibility(R.id.Day, View.GONE);
                        remoteViews.setViewVisibility(R.id.Date, View.GONE);
                    }

                    // Same tap target as the newer branch, set on this layout's root view.
                    remoteViews.setOnClickPendingIntent(R.id.fifthwidget, onDialogLegacy);
                }
            }


            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
