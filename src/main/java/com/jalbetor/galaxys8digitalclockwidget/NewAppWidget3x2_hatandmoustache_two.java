/*
 * Draws a home-screen clock widget for every placed instance of this provider. On Android O and
 * later it styles text views in a layout; on earlier versions it paints the hour, minute and date
 * into bitmaps with bundled fonts. onEnabled schedules a repeating broadcast aligned to whole
 * minutes and starts ClockService. Each redraw broadcast reaches onReceive, which collects this
 * provider's widget IDs and calls onUpdate. onUpdate reads colours and toggles from the default
 * SharedPreferences on every pass, so a changed preference shows at the next redraw. onDisabled
 * cancels the alarm and stops the service unless ClockService reports widgets still placed.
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
public class NewAppWidget3x2_hatandmoustache_two extends AppWidgetProvider {

    /**
     * Repeat period in milliseconds, one minute, which also serves as the modulus that snaps the
     * first trigger to a minute boundary; this field and the two below are only used inside
     * onEnabled.
     */
    private long interval = 60000;
    private long nextTrigger;
    private long alignedTrigger ;

    /**
     * Colours parsed from preferences in onUpdate; being static, they are shared by all instances
     * of this provider and overwritten on every pass.
     */
    private static int clockColor;
    private static int minuteColor;
    private static int calendarColor;
    private static int secondsColor;

    /**
     * Rebuilt for each widget ID inside the onUpdate loop and handed straight to updateAppWidget,
     * so its value never carries over between iterations.
     */
    private static RemoteViews widgetViews;

    private static SharedPreferences prefs;

    /**
     * Converts density-independent pixels to pixels, truncating toward zero: 25 dp on a screen of
     * density 2.0 gives 50.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Renders text into a transparent bitmap using the bundled slim clock font.
     */
    private static Bitmap renderText(Context context, String text, int color) {
        // Sizing at density 2.0: sizePx 50 and slack 50/9 = 5, so the bitmap is the text width
        // plus 10 px wide and (int)(50/0.75) = 66 px tall.
        int sizePx = dpToPx(context, 25);
        int slack  = sizePx / 9;
        Paint p = new Paint();
        Typeface tf = ResourcesCompat.getFont(context, R.font.slimclockfont);
        p.setAntiAlias(true);
        p.setTypeface(tf);
        p.setColor(color);
        p.setTextSize(sizePx);
        // Slack is added on both sides because the glyphs start at x = slack; without the
        // right-hand slack the last glyph could be clipped.
        int bw = (int) (p.measureText(text) + 2 * slack);
        // The height is a third more than the text size, so the baseline at y = sizePx leaves room
        // below it for descenders.
        int bh = (int) (sizePx / 0.75);
        Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawText(text, slack, sizePx, p);
        return bmp;
    }

    @Override
    public void onDisabled(Context context) {
        // When ClockService.widgetsPlaced returns true the method returns before anything is
        // cancelled, so the minute alarm and the service keep running.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built with the same action and request code 0 as in onEnabled, so AlarmManager matches
        // it and cancels that repeating alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarm.cancel(pending);


        //Terminate the service here
        Intent serviceIntent = new Intent(context, ClockService.class);
        // The stop is delivered as a start request carrying the ClockStop action; on O and later
        // startForegroundService is used because a plain startService from the background is
        // refused there.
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
       // One interval past now, before alignment.
       nextTrigger  = System.currentTimeMillis() + interval ;

       // Have to jam this into the next time that's divisible by a minute
       alignedTrigger = nextTrigger - (nextTrigger % interval);
       // An RTC alarm does not wake the device; it repeats every interval with the PendingIntent
       // that onDisabled rebuilds to cancel it.
       alarm.setRepeating(AlarmManager.RTC, alignedTrigger, interval, alarmId);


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

        // Matches the redraw action case-insensitively; this broadcast comes from the repeating
        // alarm set in onEnabled.
        if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")){
            // refresh all widgets
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Only IDs bound to this provider class are fetched, so widgets of other providers are
            // not redrawn here.
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget3x2_hatandmoustache_two.class.getName()));
            onUpdate(context, widgetManager, ids);
        }

        // Any broadcast with extras also triggers a full refresh; one that carries the redraw
        // action and extras passes both checks and is drawn twice.
        if(intent.getExtras() != null){
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget3x2_hatandmoustache_two.class.getName()));
            onUpdate(context, widgetManager, ids);
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

            // There may be multiple widgets active, so update all of them
            final int N = appWidgetIds.length;
            // Preferences are re-read on every iteration, so each widget in one pass gets the same
            // values.
            for (int i=0; i<N; i++) {

                // Color.parseColor throws IllegalArgumentException for an unrecognised string; the
                // default "White" is a colour name it accepts.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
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
                //Enable the 12/24 Hr Format
                final boolean is12HrFormat = prefs.getBoolean("use12HourPref", false);
                int appWidgetId = appWidgetIds[i];

                Intent intent = new Intent(context, DialogActivity.class);
                intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                // Each setAction replaces the previous one, so the click intent ends up with
                // ACTION_APPWIDGET_UPDATE as its action.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK
                );
                // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one
                // PendingIntent, whose extras are refreshed on each call.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);


                // On O and later only colours and visibility are pushed to the layout's text
                // views; no time strings are set in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    widgetViews = new RemoteViews(context.getPackageName(),
                            R.layout.new_app_widget3x2_hatandmoustache_two);

                    widgetViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);
                    widgetViews.setInt(R.id.appwidget_text2, "setTextColor", minuteColor);
                    //Seconds to be displayed or not from the Preference-> on/off
                    if (showSeconds){
                        widgetViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                        widgetViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                    }
                    else{
                        // GONE removes the seconds view from the layout instead of leaving a blank
                        // gap.
                        widgetViews.setViewVisibility(R.id.appwidget_text3, View.GONE);
                    }
                    //Calendar to be displayed or not from the Preference-> on/off
                    if (!hidecalendar){
                        widgetViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                        widgetViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                    }
                    else{
                        widgetViews.setViewVisibility(R.id.appwidget_text4, View.GONE);
                    }
                    //Open the dialog on click
                    widgetViews.setOnClickPendingIntent(R.id.newappwidget3x2_hatandmoustache_two, pendingIntent);

                }
                else {
                    // Below O the current time is read once and formatted into strings that are
                    // drawn as bitmaps.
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
                    String date = time.format("%a %d %b ");

                    // Build the widget update for today
                    widgetViews = new RemoteViews(context.getPackageName(),
                            R.layout.twelfthwidget);

                    // Update custom fonts

                    widgetViews.setImageViewBitmap(R.id.HourImage, renderText(context, hour, clockColor));
                    // The minute uses the same renderText sizing as the hour but its own colour.
                    widgetViews.setImageViewBitmap(R.id.MinuteImage, renderText(context, minute, minuteColor));


                    //Calendar to be displayed or not from the Preference-> on/off
                    if (!hidecalendar){
                        // The date row uses the regular font at a smaller size
                        int dateSizePx = dpToPx(context, 12);
                        // At density 2.0: size 24 and slack 3, so the width is the text width plus
                        // 24 px; the text starts at x = 3, leaving 21 px on the right, and the
                        // height is 32.
                        int dateSlack = dateSizePx / 7;
                        Paint datePaint = new Paint();
                        Typeface dateTypeface = ResourcesCompat.getFont(context, R.font.robotoregular);
                        datePaint.setAntiAlias(true);
                        datePaint.setTypeface(dateTypeface);
                        datePaint.setColor(calendarColor);
                        datePaint.setTextSize(dateSizePx);
                        int dateWidth = (int) (datePaint.measureText(date) + 8 * dateSlack);
                        int dateHeight = (int) (dateSizePx / 0.75);
                        Bitmap dateBitmap = Bitmap.createBitmap(dateWidth, dateHeight, Bitmap.Config.ARGB_8888);
                        new Canvas(dateBitmap).drawText(date, dateSlack, dateSizePx, datePaint);
                        widgetViews.setImageViewBitmap(R.id.Date, dateBitmap);
                        widgetViews.setViewVisibility(R.id.Date, View.VISIBLE);
                    }
                    else {
                        widgetViews.setViewVisibility(R.id.Date, View.GONE);
                    }

                    // The click target is the root view id of the pre-O layout, so a tap anywhere
                    // on the widget opens DialogActivity.
                    widgetViews.setOnClickPendingIntent(R.id.twelfthwidget, pendingIntent); // 3x2 Widget
                }

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
            }

    }
}
