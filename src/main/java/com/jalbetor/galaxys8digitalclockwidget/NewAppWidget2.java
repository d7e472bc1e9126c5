/*
 * Draws a digital clock home-screen widget and keeps it redrawn once a minute. onEnabled schedules
 * a repeating RTC alarm that broadcasts the CLOCK_REDRAW action and starts ClockService. onReceive
 * turns that broadcast, and any broadcast carrying extras, into an onUpdate over every instance of
 * this provider. onDisabled cancels the same alarm and stops the service unless
 * ClockService.widgetsPlaced reports other widgets. onUpdate rereads colors and toggles from the
 * default shared preferences on every pass: from Oreo on it only colors and shows or hides views
 * of a text layout, while older versions get hour, minute and date drawn into bitmaps with bundled
 * fonts.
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
import android.content.res.Resources;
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
public class NewAppWidget2 extends AppWidgetProvider {



    /**
     * Static and reassigned on every loop pass of onUpdate, so these hold only the most recent
     * preference reads.
     */
    private static SharedPreferences prefs;
    private static int clockColor;
    private static int minuteColor;
    private static int calendarColor;
    private static int secondsColor;

    /**
     * Rebuilt for each widget id in onUpdate and then handed to updateAppWidget; the two version
     * branches inflate different layouts into it.
     */
    private static RemoteViews views;
    /**
     * The redraw alarm's period, and the unit that onEnabled aligns its first alarm to.
     */
    private long intervalMillis= 60000;  // One minute
    /**
     * Written only in onEnabled, where triggerTime is now plus one interval and alignedStartTime
     * is that value rounded down to a whole multiple of the interval.
     */
    private long triggerTime, alignedStartTime;


    /**
     * applyDimension multiplies by the display density and the cast truncates, so 16 dp at density
     * 2.75 gives 44 px and 10 dp gives 27 (27.5 cut down).
     */
    private static int dpToPixels(Context context, float size){
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
    }

    /**
     * Renders one string into a bitmap just wide enough for it plus a margin on each side, for the
     * image views of the pre-Oreo layout. At density 2 the font is 200 px, padding 22 px, height
     * 266 px (200 / 0.75 truncated) and width 44 plus the measured text width.
     */
    private static Bitmap createTextBitmap(Context context, String text, int color){
        //load the typeface from the XML font resource

        int fontSizeDP = 100;
        int fontSize = dpToPixels(context, fontSizeDP);
        int padding = fontSize / 9;
        Paint paint = new Paint();
        Typeface typeface = ResourcesCompat.getFont(context, R.font.slimclockfont);

        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(fontSize);

        int width = (int) (padding * 2 + paint.measureText(text));

        // The text is drawn with its baseline at y = fontSize, so this leaves fontSize / 3 below
        // the baseline for descenders.
        int height = (int) (fontSize / 0.75);  // Assuming the baseline is at 75% of the height
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Draw the text on the bitmap, starting from the baseline, with padding on the left
        canvas.drawText(text, padding, fontSize, paint);

        // A new bitmap is allocated on every call, and onUpdate makes two calls per widget per
        // redraw below Oreo.
        return bitmap;
    }

    /**
     * Stops the redraw alarm and the clock service once the last instance of this provider is
     * removed, unless widgets of another kind are still placed.
     */
    @Override
    public void onDisabled(Context context) {
        // When widgetsPlaced returns true, the alarm and service are left running for the other
        // providers.
        if (ClockService.widgetsPlaced(context)) return;
        // This intent and request code 0 must match those in onEnabled, because cancel only
        // removes an alarm whose PendingIntent equals the one registered.
        Intent refreshIntent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pi);
        Intent intent = new Intent(context, ClockService.class);
        intent.setAction("DigitalClock.ClockStop");
        // Oreo and later restrict starting services from the background, so startForegroundService
        // is used there, and the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }


    }

    /**
     * Runs when the first instance of this provider is placed; schedules the minute redraw
     * broadcast and starts ClockService with the ClockStart action.
     */
    @Override
    public void onEnabled(Context context) {


        Intent refreshIntent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        triggerTime = System.currentTimeMillis() + intervalMillis;
        // At 125,000 ms, triggerTime is 185,000 and 185,000 % 60,000 = 5,000, so the first alarm
        // is at 180,000, the next whole minute. The result always lies after now and at most one
        // interval ahead.
        alignedStartTime = triggerTime - (triggerTime % intervalMillis);
        // RTC alarms do not wake the device, so a redraw due while it sleeps is delivered when it
        // wakes.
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
        // The base class dispatches the standard widget broadcasts (update, enabled, disabled,
        // deleted) to the matching callbacks before the custom checks below.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null && intent.getAction()
                .equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // All ids of this provider class are fetched, so one alarm broadcast redraws every
            // placed instance.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget2.class.getName()));
            onUpdate(context, appWidgetManager, allWidgetIds);
        }

        // Runs for any broadcast that carries extras, whatever its action, so a standard update
        // already dispatched by super also redraws every instance here.
        if  (intent.getExtras() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget2.class.getName()));
            onUpdate(context, appWidgetManager, allWidgetIds);
        }
    }

    /**
     * Called with the ids the system passes and with all ids from onReceive. Each pass builds a
     * fresh RemoteViews from current preferences and pushes it, so changed settings show on the
     * next redraw.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds){




        for (int appWidgetId : appWidgetIds) {

            // Retrieve user preferences
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String selectedClockColor = prefs.getString("clock_color", "White");
            // Color.parseColor accepts names such as the "White" default or #RRGGBB strings and
            // throws IllegalArgumentException for anything else, which ends the whole update.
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
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
            // PendingIntent whose contents are replaced on each pass; NEW_TASK is needed because
            // the activity starts from outside an activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // On Oreo and later only colors, visibility and the tap action are set; this method
            // writes no text into those views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget2);

                views.setInt(R.id.appwidget_text, "setTextColor", clockColor);

                views.setInt(R.id.appwidget_text2, "setTextColor", minuteColor);

                // Seconds are handled only in this branch; the pre-Oreo path never reads
                // showSeconds.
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


                views.setOnClickPendingIntent(R.id.newappwidget2, pendingIntent);
            } else {
                // Time with no zone argument uses the device's default time zone.
                Time time = new Time();
                time.setToNow();

                //PendingIntent to launch DialogActivity when tapping the clock
                Intent clockIntent2 = new Intent(context, DialogActivity.class);
                clockIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                clockIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                clockIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                clockIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, clockIntent2, PendingIntent.FLAG_UPDATE_CURRENT);


                String hourFormat = use12Hour ? "%I" : "%H";
                String hour = time.format(hourFormat);
                String minute = time.format("%M");
                // Weekday abbreviation, two-digit day and full month name; the trailing space adds
                // to the measured bitmap width.
                String date = time.format("%a %d %B ");



                //android version < oreo

                //below Oreo the text is drawn into bitmaps with the custom fonts.
                views = new RemoteViews(context.getPackageName(), R.layout.secondwidget);

                Bitmap hourBitmap = createTextBitmap(context, hour, clockColor);
                views.setImageViewBitmap(R.id.HourImage, hourBitmap);

                Bitmap minuteBitmap = createTextBitmap(context, minute, minuteColor);
                views.setImageViewBitmap(R.id.MinuteImage, minuteBitmap);


                if (!hideCalendar) {
                    int fontSizeDP = 16;
                    int fontSize = dpToPixels(context, fontSizeDP);
                    // At density 3 this makes a 48 px font with 6 px padding, so the bitmap is 64
                    // px tall and 48 px wider than the text, leaving seven paddings of room to its
                    // right.
                    int padding = fontSize / 7;

                    Paint paint = new Paint();
                    Typeface typeface = ResourcesCompat.getFont(context, R.font.robotoregular);

                    paint.setAntiAlias(true);
                    paint.setTypeface(typeface);
                    paint.setColor(calendarColor);
                    paint.setTextSize(fontSize);

                    int width = (int) (padding * 8 + paint.measureText(date));
                    int height = (int) (fontSize / 0.75); // Assuming the baseline is at 75% of the height

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawText(date, padding, fontSize, paint);

                    views.setImageViewBitmap(R.id.Date, bitmap);
                    views.setViewVisibility(R.id.Date, View.VISIBLE); // Ensure the view is visible
                } else {
                    // Hide the date view if hideCalendar is true
                    views.setViewVisibility(R.id.Date, View.GONE);
                }

                // Each branch wires the root view of its own layout as the tap target.
                views.setOnClickPendingIntent(R.id.secondwidget, pendingIntent2);
            }


            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
