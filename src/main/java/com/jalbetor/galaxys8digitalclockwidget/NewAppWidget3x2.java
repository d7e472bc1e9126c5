/*
 * Same minute-by-minute clock widget as NewAppWidget2x2 in a larger layout, with the date split
 * into a weekday line and a day-and-month line. onEnabled schedules the CLOCK_REDRAW alarm shared
 * with the 2x2 provider and starts ClockService. onReceive redraws every instance of this provider
 * on that broadcast, and onDisabled tears both down unless widgets remain placed. onUpdate
 * re-reads preferences each pass and, below API 26, renders the time with one font and both date
 * lines through createTextBitmap.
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
public class NewAppWidget3x2 extends AppWidgetProvider {

    /**
     * Overwritten for each widget id in onUpdate; static, so shared by all instances of this
     * provider and holding only the latest build.
     */
    private static RemoteViews views;
    private static SharedPreferences prefs;
    private static int clockColor;
    private static int minuteColor;
    private static int calendarColor;
    private static int secondsColor;
    /**
     * One minute, used both as the alarm period and as the boundary the first trigger is rounded
     * to.
     */
    private long updateIntervalMillis = 60 * 1000;
    private long nextTriggerTime;
    private long alignedStartTime;
    /**
     * Truncates to whole pixels; e.g. 16 dp at density 2.0 gives 32 px.
     */
    private static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    /**
     * Renders one line of date text in the roboto font at 16 dp. At density 2.0: fontSize 32 px,
     * margin 4 px, width = text width + 32 px, height 42 px, baseline at y = 32. Each call builds
     * a new Paint and Bitmap.
     */
    private static Bitmap createTextBitmap(Context context, String string, int color) {
        int fontSizeDP = 16;
        int fontSize = dpToPx(context, fontSizeDP);
        int margin = fontSize / 7;
        Paint paint = new Paint();
        Typeface customfont = ResourcesCompat.getFont(context,R.font.robotoregular);
        paint.setAntiAlias(true);
        paint.setTypeface(customfont);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        // Text starts one margin from the left, so seven margins of spare width sit on the right.
        int width = (int) (paint.measureText(string) + 8*margin);
        int height = (int) (fontSize / 0.75);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(string, margin, fontSize, paint);
        return bitmap;
    }
    @Override
    public void onDisabled(Context context) {
        // Skips cancelling and stopping entirely while ClockService.widgetsPlaced returns true.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        // Action and request code match onEnabled and NewAppWidget2x2, so this cancel removes the
        // one alarm both providers share.
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pendingUpdate);
        Intent i = new Intent(context, ClockService.class);
        // The stop request travels as a start call carrying ClockStop, via startForegroundService
        // on API 26+.
        i.setAction("DigitalClock.ClockStop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        }
        else
            context.startService(i);
    }
    @Override
    public void onEnabled(Context context) {
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Adding a full interval before rounding down keeps the first trigger after now.
        nextTriggerTime = System.currentTimeMillis() + updateIntervalMillis;
        // With now = 125,000 ms: next = 185,000, remainder 5,000, so the first fire is at 180,000,
        // the next whole minute.
        alignedStartTime = nextTriggerTime - (nextTriggerTime % updateIntervalMillis);
        // RTC does not wake the device; redraws wait until it is awake.
        alarms.setRepeating(AlarmManager.RTC,
                alignedStartTime,
                updateIntervalMillis,
                pendingUpdate);
        {
            // Runs after the alarm is set; API 26+ needs startForegroundService for a start from a
            // receiver.
            Intent i = new Intent(context, ClockService.class);
            i.setAction("DigitalClock.ClockStart");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            }
            else
                context.startService(i);
        }

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // super routes the standard widget broadcasts to onUpdate, onEnabled and onDisabled first.
        super.onReceive(context, intent);
        // The alarm broadcast carries no ids, so the ids of every placed instance of this provider
        // are fetched and redrawn.
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {
            // Get all ids
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, NewAppWidget3x2.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }

        // Any intent with extras, of any action, also triggers a full redraw, separately from the
        // check above.
        if (intent.getExtras() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, NewAppWidget3x2.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {


            // Read again for each widget id; missing keys default to white, seconds hidden,
            // calendar shown and 24-hour time.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            clockColor = Color.parseColor(prefs.getString("clock_color", "White"));
            minuteColor = Color.parseColor(prefs.getString("minute_clock_color", "White"));
            calendarColor = Color.parseColor(prefs.getString("calendar_color", "White"));
            secondsColor = Color.parseColor(prefs.getString("seconds_color", "White"));
            boolean showSeconds = prefs.getBoolean("showseconds", false);
            boolean hideCalendar = prefs.getBoolean("hidecalendar", false);
            boolean use12Hour = prefs.getBoolean("use12HourPref", false);
            Intent dialogIntent = new Intent(context, DialogActivity.class);
            dialogIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            // This second setAction replaces the first, so the intent's action is
            // ACTION_APPWIDGET_UPDATE.
            dialogIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 plus FLAG_UPDATE_CURRENT means one dialog PendingIntent is shared and
            // refreshed across all widget ids.
            PendingIntent dialogPendingIntent = PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // API 26+ only recolours and shows or hides text views and sets no text here; older
            // versions draw the time and date as bitmaps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Construct the RemoteViews object
                views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget3x2);
                // Set the text colors
                views.setInt(R.id.appwidget_text, "setTextColor", clockColor);
                if (showSeconds) {
                    views.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    views.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }
                // The two calendar views are shown, colored or hidden together.
                if (!hideCalendar) {
                    views.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    views.setInt(R.id.appwidget_text5, "setTextColor", calendarColor);
                    views.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                    views.setViewVisibility(R.id.appwidget_text5, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.appwidget_text4, View.GONE);
                    views.setViewVisibility(R.id.appwidget_text5, View.GONE);
                }
                // Widget onClick opens the dialog
                views.setOnClickPendingIntent(R.id.newappwidget3x2, dialogPendingIntent);
            }
            else
            {
                // Sampled once per widget id, then formatted with strftime-style patterns.
                Time time = new Time();
                time.setToNow();
                Intent dialogIntent2 = new Intent(context, DialogActivity.class);
                dialogIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                dialogIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                dialogIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                dialogIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent dialogPendingIntent2 = PendingIntent.getActivity(context, 0, dialogIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                String hourFormat = (use12Hour) ? "%I:%M" : "%H:%M";
                String currenttime = time.format(hourFormat);
                // Full weekday name padded with a space on each side, such as " Tuesday ", and the
                // padding is included in the bitmap width.
                String currentday = time.format(" %A ");
                String currentdate = time.format(" %d %B ");
                views = new RemoteViews(context.getPackageName(), R.layout.seventhwidget);
                // Draw the time into a bitmap with the custom font
                int fontSizeDP = 60;
                int fontSize = dpToPx(context, fontSizeDP);

                // At 120 px text: margin 13 px, width = text width + 26 px, height = 120 / 0.75 =
                // 160 px.
                int margin = fontSize / 9;
                Paint paint = new Paint();
                Typeface custom_font = ResourcesCompat.getFont(context,R.font.slimclockfont);
                paint.setAntiAlias(true);
                paint.setTypeface(custom_font);
                // Choose the color
                paint.setColor(clockColor);
                paint.setTextSize(fontSize);
                int width = (int) (paint.measureText(currenttime) + 2*margin);
                int height = (int) (fontSize / 0.75);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // y is the baseline, so the bottom third of the bitmap is left for descenders.
                canvas.drawText(currenttime, margin , fontSize, paint);
                views.setImageViewBitmap(R.id.HourImage, bitmap);
                //-------------------------------------------------------------
                if (!hideCalendar) {
                        // Each line gets its own bitmap, sized to its own text by
                        // createTextBitmap.
                        views.setImageViewBitmap(R.id.Day, createTextBitmap(context,currentday,calendarColor));
                        views.setViewVisibility(R.id.Day, View.VISIBLE);
                        views.setImageViewBitmap(R.id.Date, createTextBitmap(context,currentdate,calendarColor));
                        views.setViewVisibility(R.id.Date, View.VISIBLE);
                    }
                    else {
                    // Both date images collapse together when the calendar is hidden.
                    views.setViewVisibility(R.id.Day, View.GONE);
                    views.setViewVisibility(R.id.Date, View.GONE);
                }
                // Widget onClick opens the dialog
                views.setOnClickPendingIntent(R.id.seventhwidget, dialogPendingIntent2);
            }
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
