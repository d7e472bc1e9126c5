/*
 * Draws a large-hour clock widget for each placed instance of this provider. On O and later it
 * styles text views; below O it paints a 150 dp hour, an 80 dp minute and separate day and date
 * rows into bitmaps. onEnabled sets a repeating broadcast aligned to whole minutes and starts
 * ClockService. onReceive turns that broadcast, or any broadcast with extras, into an onUpdate
 * call over this provider's widget IDs. onUpdate reads colours and toggles from default
 * SharedPreferences on each pass, and onDisabled cancels the alarm and stops the service unless
 * ClockService reports widgets still placed.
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
public class NewAppWidget3x2_hourbig extends AppWidgetProvider {


    /**
     * One-minute repeat period, also the modulus that snaps the first trigger to a minute
     * boundary; this field and the two below are used only in onEnabled.
     */
    private long interval = 60000;
    private long nextTrigger;
    private long alignedTrigger ;

    /**
     * Static and shared by all instances, rebuilt for each widget ID in the onUpdate loop before
     * updateAppWidget consumes it.
     */
    private static RemoteViews widgetViews;
    private static SharedPreferences prefs;
    private static int clockColor;
    private static int minuteColor;
    private static int calendarColor;
    private static int secondsColor;

    /**
     * Converts dp to pixels, truncating: 16 dp at density 1.5 gives 24.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Regular-font variant, used by the day and date rows. */
    private static Bitmap renderText(Context context, String text, int color) {
        // At density 1.0: size 16 and slack 2, so the width is the text width plus 16 px with the
        // text starting at x = 2, and the height is (int)(16/0.75) = 21 with the baseline at y =
        // 16.
        int sizePx = dpToPx(context, 16);
        int slack  = sizePx / 7;
        Paint p = new Paint();
        Typeface tf = ResourcesCompat.getFont(context, R.font.robotoregular);
        p.setAntiAlias(true);
        p.setTypeface(tf);
        p.setColor(color);
        p.setTextSize(sizePx);
        int bw = (int) (p.measureText(text) + 8 * slack);
        int bh = (int) (sizePx / 0.75);
        Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawText(text, slack, sizePx, p);
        return bmp;
    }

    /** Slim-font variant with custom size + slack — used by hour/minute rows. */
    private static Bitmap renderTextSized(Context context, String text, int color, float dpSize) {
        // At density 1.0 the 150 dp hour gives size 150, slack 16, width plus 32 and height 200;
        // the 80 dp minute gives slack 8, width plus 16 and height 106.
        int sizePx = dpToPx(context, dpSize);
        int slack  = sizePx / 9;
        Paint p = new Paint();
        Typeface tf = ResourcesCompat.getFont(context, R.font.slimclockfont);
        p.setAntiAlias(true);
        p.setTypeface(tf);
        p.setColor(color);
        p.setTextSize(sizePx);
        int bw = (int) (p.measureText(text) + 2 * slack);
        int bh = (int) (sizePx / 0.75);
        Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawText(text, slack, sizePx, p);
        return bmp;
    }

    @Override
    public void onDisabled(Context context) {
        // When ClockService.widgetsPlaced returns true the method exits before cancelling, so the
        // alarm and the service stay active.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same action and request code 0 as in onEnabled, so this matches and cancels that
        // repeating alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarm.cancel(pending);


        //Terminate the service here
        Intent serviceIntent = new Intent(context, ClockService.class);
        // The stop reaches ClockService as a start request with the ClockStop action; on O and
        // later startForegroundService is the permitted way to start a service from the
        // background.
        serviceIntent.setAction("DigitalClock.ClockStop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
       Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
       PendingIntent alarmId = PendingIntent.getBroadcast(context, 0, intent, 0);
       AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Example: now = 125,000 gives 185,000; subtracting 185,000 % 60000 = 5,000 yields
        // 180,000, the next whole minute. On an exact boundary the first alarm is a full minute
        // away.
        nextTrigger  = System.currentTimeMillis() + interval ;

        // Have to jam this into the next time that's divisible by a minute
        alignedTrigger = nextTrigger - (nextTrigger % interval);
        // The RTC alarm does not wake the device and repeats each interval until onDisabled
        // cancels it.
        alarm.setRepeating(AlarmManager.RTC, alignedTrigger,
               interval, alarmId);


        //Start the service here.

        Intent serviceIntent = new Intent(context, ClockService.class);
        serviceIntent.setAction("DigitalClock.ClockStart");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }


    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Case-insensitive match on the redraw action sent by the repeating alarm.
        if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")){
            // refresh all widgets
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Only IDs belonging to this provider class are refreshed.
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget3x2_hourbig.class.getName()));
            onUpdate(context, widgetManager, ids);
        }

        // A broadcast with extras also redraws; one that has both the redraw action and extras
        // goes through onUpdate twice.
        if(intent.getExtras() != null){
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget3x2_hourbig.class.getName()));
            onUpdate(context, widgetManager, ids);
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        // Preferences are read again on each iteration, so all widgets in a single pass see the
        // same values.
        for (int i=0; i<N; i++) {

            // Each Color.parseColor below throws IllegalArgumentException for an unrecognised
            // string; the default "White" is an accepted colour name.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            //Enable the 12/24 Hr Format
            final boolean is12HrFormat = prefs.getBoolean("use12HourPref", false);
            //Attaching the Clock Color to the Widget
            clockColor = Color.parseColor(prefs.getString("clock_color", "White"));

            //Attaching the Minute Color to the Widget
            minuteColor = Color.parseColor(prefs.getString("minute_clock_color", "White"));
            //Attaching the Calendar Color to the Widget
            calendarColor = Color.parseColor(prefs.getString("calendar_color", "White"));

            //Attaching the Seconds Color to the Widget
            secondsColor = Color.parseColor(prefs.getString("seconds_color", "White"));
            //Enable the showseconds based on the true or false value.
            final boolean showSeconds = prefs.getBoolean("showseconds", false);
            //Enable the Boolean for the Hide Calendar
            final boolean hidecalendar = prefs.getBoolean("hidecalendar", false);


            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, DialogActivity.class);
            intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            // setAction overwrites the earlier action, leaving ACTION_APPWIDGET_UPDATE on the
            // click intent.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK
            );
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
            // with its extras refreshed on each call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

            // On O and later the layout's text views get colours and visibility only; no time text
            // is set in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                widgetViews =   new RemoteViews(context.getPackageName(), R.layout.new_app_widget3x2_hourbig);
                widgetViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);
                widgetViews.setInt(R.id.appwidget_text2, "setTextColor", minuteColor);
                //Seconds to be displayed or not from the Preference-> on/off
                if (showSeconds){
                    widgetViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    widgetViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                }
                else{
                    widgetViews.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }
                //Calendar to be displayed or not from the Preference-> on/off
                if (!hidecalendar){
                    widgetViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    // Day and date share calendarColor and are shown or hidden together.
                    widgetViews.setInt(R.id.appwidget_text5, "setTextColor", calendarColor);
                    widgetViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                    widgetViews.setViewVisibility(R.id.appwidget_text5, View.VISIBLE);
                }
                else{
                    widgetViews.setViewVisibility(R.id.appwidget_text4, View.GONE);
                    widgetViews.setViewVisibility(R.id.appwidget_text5, View.GONE);

                }
                //Open the dialog on click
                widgetViews.setOnClickPendingIntent(R.id.newappwidget3x2_hourbig, pendingIntent);
            }
            else {

                // The time is read once per widget and formatted into strings that are drawn as
                // bitmaps.
                Time time = new Time();
                time.setToNow();

                intent = new Intent(context, DialogActivity.class);
                intent.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW") ;
                intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK
                );
                pendingIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                String hour = is12HrFormat ? time.format("%I") : time.format("%H");
                String minute = time.format("%M");
                // The day is an abbreviated weekday with a leading space, and the date is a
                // two-digit day and an abbreviated month.
                String day = time.format(" %a");
                String date = time.format("%d %b");

                // Build the widget update for today
                widgetViews = new RemoteViews(context.getPackageName(),
                        R.layout.eightwidget);


                // The hour and minute use the slim-font renderer at different sizes, so the hour
                // bitmap is almost twice as tall as the minute bitmap.
                widgetViews.setImageViewBitmap(R.id.HourImage, renderTextSized(context, hour, clockColor, 150f));
                widgetViews.setImageViewBitmap(R.id.MinuteImage, renderTextSized(context, minute, minuteColor, 80f));

                //Calendar to be displayed or not from the Preference-> on/off
                if (!hidecalendar){
                    // The day and date rows use the regular-font renderer at a fixed 16 dp.
                    widgetViews.setImageViewBitmap(R.id.Day, renderText(context, day, calendarColor));
                    widgetViews.setViewVisibility(R.id.Day, View.VISIBLE);

                    widgetViews.setImageViewBitmap(R.id.Date, renderText(context, date, calendarColor));
                    widgetViews.setViewVisibility(R.id.Date, View.VISIBLE);
                }
                else {
                    widgetViews.setViewVisibility(R.id.Day, View.GONE);
                    widgetViews.setViewVisibility(R.id.Date, View.GONE);

                }

                // The click target is the root view id of the pre-O layout, so a tap anywhere on
                // the widget opens DialogActivity.
                widgetViews.setOnClickPendingIntent(R.id.eightwidget, pendingIntent); // 3x2 Widget
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
        }
    }


}
