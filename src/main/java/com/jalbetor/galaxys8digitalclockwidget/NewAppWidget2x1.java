/*
 * Drives the 2x1 digital clock widget on the same minute schedule. onEnabled sets a repeating RTC
 * alarm aligned to a minute boundary that broadcasts CLOCK_REDRAW and starts ClockService.
 * onReceive turns that broadcast, and any broadcast with extras, into onUpdate over every instance
 * of this provider. onDisabled cancels the same alarm and stops the service unless
 * ClockService.widgetsPlaced says widgets remain. onUpdate rereads colors and toggles from the
 * default shared preferences on each pass: from Oreo on it sets colors, visibility and the tap
 * action on the new_app_widget2x1 layout, and below Oreo it draws hour and minute as one bitmap
 * and the optional date as another.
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

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget2x1 extends AppWidgetProvider {



    /**
     * Overwritten on every pass of onUpdate, so these hold only the latest preference reads.
     */
    private static SharedPreferences prefs;
    private static int clockColor;
    private static int minuteColor;
    private static int calendarColor;
    private static int secondsColor;

    /**
     * Rebuilt per widget id and passed to updateAppWidget at the end of each pass.
     */
    private static RemoteViews views;
    private long intervalMillis= 60000;  // One minute
    /**
     * Written only in onEnabled, where they align the first alarm.
     */
    private long triggerTime, alignedStartTime;

    /**
     * Density scaling with truncation: 12 dp at density 2.625 is 31.5 px, returned as 31.
     */
    private static int dpToPixels(Context context, float size){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Runs when the last 2x1 instance is removed. Unless widgets of another kind are still placed,
     * it cancels the minute alarm and stops the clock service.
     */
    @Override
    public void onDisabled(Context context) {
        if (ClockService.widgetsPlaced(context)) return;
        Intent refreshIntent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        // Must equal the PendingIntent from onEnabled (same action, request code 0) for cancel to
        // find the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pi);
        Intent intent = new Intent(context, ClockService.class);
        intent.setAction("DigitalClock.ClockStop");
        // From Oreo on, a service started from the background must be a foreground one, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    /**
     * Runs when the first 2x1 instance is placed; schedules the minute broadcast and starts
     * ClockService with ClockStart.
     */
    @Override
    public void onEnabled(Context context) {


        Intent refreshIntent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        triggerTime = System.currentTimeMillis() + intervalMillis;
        // Rounds now plus a minute down to a minute boundary: at 59,999 ms the trigger is 119,999,
        // its remainder 59,999, so the first alarm fires at 60,000, one millisecond later.
        alignedStartTime = triggerTime - (triggerTime % intervalMillis);
        // RTC alarms do not wake the device.
        alarm.setRepeating(AlarmManager.RTC, alignedStartTime, intervalMillis, pi);

        Intent intent = new Intent(context, ClockService.class);
        intent.setAction("DigitalClock.ClockStart");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }


    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate, onEnabled, onDisabled
        // and onDeleted first.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null && intent.getAction()
                .equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The component name limits the redraw to 2x1 instances; NewAppWidget2 handles the
            // same broadcast for its own ids.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget2x1.class.getName()));
            onUpdate(context, appWidgetManager, allWidgetIds);
        }

        // Every broadcast with extras causes a full redraw, even one whose action is not
        // CLOCK_REDRAW.
        if  (intent.getExtras() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget2x1.class.getName()));
            onUpdate(context, appWidgetManager, allWidgetIds);
        }
    }

    /**
     * Each pass reads current preferences, builds a fresh RemoteViews and pushes it to one widget
     * id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds){




        for (int appWidgetId : appWidgetIds) {

            // Retrieve user preferences
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String selectedClockColor = prefs.getString("clock_color", "White");
            // parseColor takes names like the "White" default or #RRGGBB and throws
            // IllegalArgumentException on anything else.
            clockColor = Color.parseColor(selectedClockColor);
            String selectedMinuteColor = prefs.getString("minute_clock_color", "White");
            minuteColor = Color.parseColor(selectedMinuteColor);
            String selectedCalendarColor = prefs.getString("calendar_color", "White");
            calendarColor = Color.parseColor(selectedCalendarColor);
            String selectedSecondsColor = prefs.getString("seconds_color", "White");
            secondsColor = Color.parseColor(selectedSecondsColor);
            boolean showSeconds = prefs.getBoolean("showseconds", false);
            boolean hideCalendar = prefs.getBoolean("hidecalendar", false);
            boolean use12Hour = prefs.getBoolean("use12HourPref", false);
            //PendingIntent to start DialogActivity
            Intent clockIntent = new Intent(context, DialogActivity.class);
            clockIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            clockIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // One PendingIntent under request code 0, refreshed by FLAG_UPDATE_CURRENT on each
            // pass; the tap opens DialogActivity in a fresh task.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // This layout gets no separate minute color; seconds and date are shown or hidden by
            // their two preference flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget2x1);

                views.setInt(R.id.appwidget_text, "setTextColor", clockColor);

                if (showSeconds){
                    views.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    views.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);

                } else {
                    views.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }
                if (!hideCalendar){

                    views.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    views.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.appwidget_text4, View.GONE);
                }


                views.setOnClickPendingIntent(R.id.newappwidget2x1, pendingIntent);
            } else {

                // Current time in the device's default time zone.
                Time time = new Time();
                time.setToNow();




                //PendingIntent to launch DialogActivity when tapping the clock
                Intent clockIntent2 = new Intent(context, DialogActivity.class);
                clockIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                clockIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                clockIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                clockIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, clockIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

                String hour;
                if (use12Hour) {

                    // Hour and minute share one string, such as 09:05 in 12-hour mode or 21:05 in
                    // 24-hour mode, so both use clockColor.
                    hour = time.format("%I:%M");
                } else {

                    hour = time.format("%H:%M");
                }
                // Weekday abbreviation, two-digit day and full month name; the trailing space
                // widens the measured text.
                String date = time.format("%a %d %B ");


                //android version < oreo

                //below Oreo the text is drawn into bitmaps with the custom fonts.
                views = new RemoteViews(context.getPackageName(), R.layout.thirdwidget);


                int fontSizeDP = 40;
                int fontSize = dpToPixels(context, fontSizeDP);
                // At density 2 the 40 dp font is 80 px, so padding is 8 px, height 106 px (80 /
                // 0.75 truncated) and width 16 plus the measured text, with the baseline at y =
                // 80.
                int paddingLeft = fontSize / 9;

                Paint paint = new Paint();
                Typeface typeface = ResourcesCompat.getFont(context, R.font.slimclockfont);

                paint.setAntiAlias(true);
                paint.setTypeface(typeface);
                paint.setColor(clockColor);
                paint.setTextSize(fontSize);

                int width = (int) (paddingLeft * 2 + paint.measureText(hour));
                int height = (int) (fontSize / 0.75);

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawText(hour, paddingLeft, fontSize, paint);

                views.setImageViewBitmap(R.id.HourImage, bitmap);


                if (!hideCalendar) {
                    int fontSizeDP2 = 12;
                    int fontSize2 = dpToPixels(context, fontSizeDP2);
                    // At density 2 this is a 24 px font with 3 px padding, giving a 32 px tall
                    // bitmap 24 px wider than the text.
                    int padding = fontSize2 / 7;

                    Paint paint2 = new Paint();
                    Typeface typeface2 = ResourcesCompat.getFont(context, R.font.robotoregular);

                    paint2.setAntiAlias(true);
                    paint2.setTypeface(typeface2);
                    paint2.setColor(calendarColor);
                    paint2.setTextSize(fontSize2);

                    int width2 = (int) (padding * 8 + paint2.measureText(date));
                    int height2 = (int) (fontSize2 / 0.75); // Assuming the baseline is at 75% of the height

                    Bitmap bitmap2 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(bitmap2);
                    canvas2.drawText(date, padding, fontSize2, paint2);

                    views.setImageViewBitmap(R.id.Date, bitmap2);
                    views.setViewVisibility(R.id.Date, View.VISIBLE);
                } else {
                    // Hide the date view if hideCalendar is true
                    views.setViewVisibility(R.id.Date, View.GONE);
                }

                // The tap target is the root view of the thirdwidget layout.
                views.setOnClickPendingIntent(R.id.thirdwidget, pendingIntent2);
            }
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
