/*
 * Keeps a home-screen clock widget current and sets its colors from user preferences. onEnabled
 * schedules a repeating broadcast of the redraw action, aligned to whole minutes, and starts
 * ClockService. onReceive turns that broadcast, or any intent carrying extras, into an onUpdate
 * over every placed widget of this provider. onUpdate builds fresh RemoteViews for each widget. On
 * Android O and later it recolors and shows or hides the text views of one layout; on earlier
 * versions it draws the hour, minute and date into bitmaps. onDisabled cancels the alarm and stops
 * the service unless ClockService.widgetsPlaced returns true.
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
public class NewAppWidget3x2_bicycle extends AppWidgetProvider {

    /**
     * Alarm period in milliseconds. onEnabled aligns the first alarm to a multiple of it.
     */
    private long intervalMillis = 60000;
    /**
     * Set to now plus one interval in onEnabled and used there only to derive alignedStart.
     */
    private long nextTrigger;
    /**
     * nextTrigger rounded down to a multiple of intervalMillis, which is the first whole epoch
     * minute after now.
     */
    private long alignedStart;

    /**
     * Static, so every onUpdate call overwrites these parsed colors for all widgets of this class.
     */
    private static int clockColor, minuteColor, calendarColor, secondsColor;

    /**
     * Rebuilt for each widget id in onUpdate and passed straight to updateAppWidget; between calls
     * it holds only the last views built.
     */
    private static RemoteViews widgetViews;

    /**
     * Converts dp to pixels for the current display, truncating toward zero; at density 2.0, 40 dp
     * gives 80.
     */
    private static int dpToPx(Context context, float dips)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * Reassigned from the default shared preferences on every onUpdate iteration.
     */
    private static SharedPreferences prefs = null;

    /**
     * Draws text in slimclockfont onto a transparent ARGB bitmap that fits it. At density 2.0:
     * textSize is 80 px, padding is 80/9 = 8, width is the measured text width + 16, and height is
     * (int)(80/0.75) = 106. The baseline sits at y = textSize, leaving the lower quarter for
     * descenders.
     */
    private static Bitmap textBitmap(Context context, String text, int color) {
        int textSize = dpToPx(context, 40);
        int textPadding = textSize / 9;
        Paint paint = new Paint();
        Typeface tf = ResourcesCompat.getFont(context, R.font.slimclockfont);
        paint.setAntiAlias(true);
        paint.setTypeface(tf);
        paint.setColor(color);
        paint.setTextSize(textSize);
        int measureWidth = (int) (paint.measureText(text) + 2*textPadding);
        int measureHeight = (int) (textSize/0.75);

        Bitmap customTextBitmap = Bitmap.createBitmap(measureWidth, measureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(customTextBitmap);
        canvas.drawText(text, textPadding, textSize, paint);
        return customTextBitmap;
    }
    /**
     * Runs when the last widget of this provider is removed. The PendingIntent uses the same
     * action, request code 0 and broadcast type as in onEnabled, so it matches the scheduled alarm
     * and cancel removes it.
     */
    @Override
    public void onDisabled(Context context) {
        // When widgetsPlaced returns true, the alarm and service are left running.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent(ACTION_CLOCK_REDRAW);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Sends the stop action to ClockService. On O and later the call goes through
        // startForegroundService.
        Intent i = new Intent(context, ClockService.class);
        i.setAction("DigitalClock.ClockStop");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * Runs when the first widget of this provider is placed.
     */
    @Override
    public void onEnabled(Context context) {

        Intent intent = new Intent(ACTION_CLOCK_REDRAW);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Example: now = 125,000 ms gives nextTrigger = 185,000. Then 185,000 % 60,000 = 5,000, so
        // alignedStart = 180,000, the next minute boundary. The first alarm fires within one
        // interval of now and then every 60,000 ms.
        nextTrigger = System.currentTimeMillis() + intervalMillis;
        alignedStart = nextTrigger - nextTrigger % intervalMillis;
        // An RTC alarm does not wake the device, so an alarm that falls during sleep is delivered
        // at the next wake.
        alarmManager.setRepeating(AlarmManager.RTC, alignedStart, intervalMillis, pendingIntent);

        // Starts ClockService with the start action, using the same version split as onDisabled.
        Intent i = new Intent(context, ClockService.class);
        i.setAction("DigitalClock.ClockStart");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }

    }

    /**
     * Action carried by the alarm broadcast; onReceive compares it without regard to case.
     */
    private static final String ACTION_CLOCK_REDRAW = "com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW";
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The superclass dispatches the standard widget broadcasts to onEnabled, onDisabled and
        // onUpdate.
        super.onReceive(context, intent);
        // Redraws every placed instance of this provider, using the ids from AppWidgetManager
        // rather than any ids in the intent.
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(ACTION_CLOCK_REDRAW))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context.getPackageName(), NewAppWidget3x2_bicycle.class.getName());
            int appWidgetsIds[] = appWidgetManager.getAppWidgetIds(appWidget);
            this.onUpdate(context, appWidgetManager, appWidgetsIds);
        }

        // Any intent carrying extras triggers the same full redraw, independently of the action
        // check above.
        if(intent.getExtras()!=null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context.getPackageName(), NewAppWidget3x2_bicycle.class.getName());
            int appWidgetsIds[] = appWidgetManager.getAppWidgetIds(appWidget);
            this.onUpdate(context, appWidgetManager, appWidgetsIds);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a stored string it cannot read. The
     * default "White" is a named color it accepts.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds) {

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            clockColor = Color.parseColor(prefs.getString("clock_color", "White"));
            minuteColor = Color.parseColor(prefs.getString("minute_clock_color", "White"));
            calendarColor = Color.parseColor(prefs.getString("calendar_color", "White"));
            secondsColor = Color.parseColor(prefs.getString("seconds_color", "White"));
            // showSeconds is read only on O and later, and use12Hours only before O.
            boolean showSeconds = prefs.getBoolean("showseconds", false);
            boolean hideCalendar = prefs.getBoolean("hidecalendar", false);
            boolean use12Hours = prefs.getBoolean("use12HourPref", false);

            // Only the last setAction call stands, so a tap launches DialogActivity with
            // ACTION_APPWIDGET_UPDATE. NEW_TASK lets a non-activity context start it, and
            // CLEAR_TASK empties that task first.
            Intent dialogIntent = new Intent(context, DialogActivity.class);
            dialogIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            dialogIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent
            // that is updated on each build.
            PendingIntent dialogPendingIntent = PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // This branch sets only text colors, visibility and the click target; it writes no
            // time text.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget3x2_bicycle);
                widgetViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);
                widgetViews.setInt(R.id.appwidget_text2, "setTextColor", minuteColor);
                if(showSeconds) {

                    widgetViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    widgetViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                } else {
                    widgetViews.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }
                // GONE also frees the layout space of the hidden view.
                if(!hideCalendar)

                {
                    widgetViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    widgetViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                } else {
                    widgetViews.setViewVisibility(R.id.appwidget_text4, View.GONE);
                }
                widgetViews.setOnClickPendingIntent(R.id.newappwidget3x2_bicycle, dialogPendingIntent);
            } else {
                // Before O the time is drawn into bitmaps, so the widget shows the time as of this
                // update.
                Time time = new Time();
                time.setToNow();

                // Only the last of the three actions is kept, so this PendingIntent matches
                // dialogPendingIntent in component, action, flags and request code.
                Intent intent = new Intent(context, DialogActivity.class);
                intent.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntentApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                String hourNumber = use12Hours ? time.format("%I") : time.format("%H");
                String minuteNumber = time.format("%M");
                // Yields text like "Mon 05 March " with the full month name; the trailing space is
                // measured and drawn as well.
                String dateText = time.format("%a %d %B ");

                widgetViews = new RemoteViews(context.getPackageName(), R.layout.ninthwidget);

                widgetViews.setImageViewBitmap(R.id.HourImage, textBitmap(context, hourNumber, clockColor));
                widgetViews.setImageViewBitmap(R.id.MinuteImage, textBitmap(context, minuteNumber, minuteColor));

                // The date is drawn in robotoregular at 16 dp. At density 2.0: textSize is 32,
                // padding is 32/7 = 4, width is the text width + 32 and height is (int)(32/0.75) =
                // 42. Because the text starts at x = 4, most of the extra width lies to the right.
                if(!hideCalendar) {
                    int textSize = dpToPx(context, 16);
                    int textPadding = textSize / 7;
                    Paint paint = new Paint();
                    Typeface tf = ResourcesCompat.getFont(context, R.font.robotoregular);
                    paint.setAntiAlias(true);
                    paint.setTypeface(tf);
                    paint.setColor(calendarColor);

                    paint.setTextSize(textSize);
                    int measureWidth = (int) (paint.measureText(dateText) + 8*textPadding);
                    int measureHeight = (int) (textSize/0.75);
                    Bitmap customDateBitmap = Bitmap.createBitmap(measureWidth, measureHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(customDateBitmap);

                    canvas.drawText(dateText, textPadding, textSize, paint);
                    widgetViews.setImageViewBitmap(R.id.Date, customDateBitmap);
                    widgetViews.setViewVisibility(R.id.Date, View.VISIBLE);
                } else {

                    widgetViews.setViewVisibility(R.id.Date, View.GONE);
                }
                widgetViews.setOnClickPendingIntent(R.id.ninthwidget, pendingIntentApp);
            }

            // updateAppWidget replaces the widget's whole remote view, so each iteration must set
            // every property it needs.
            appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
        }
    }
}
