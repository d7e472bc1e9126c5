/*
 * Renders a smaller clock widget on the home screen and refreshes it every minute. onEnabled sets
 * a repeating RTC alarm whose CLOCK_REDRAW broadcast first fires on a whole minute, and sends
 * ClockService a start request. onReceive maps that broadcast to an onUpdate pass over every
 * placed instance of this provider. onDisabled cancels the alarm and sends a stop request.
 * onUpdate loads colours and switches from the default shared preferences, then either paints
 * hour, minute and date bitmaps before Android O, or on O and later only recolours and toggles
 * text views of a layout.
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
public class NewAppWidget4x3_hatandmoustache extends AppWidgetProvider {
    /**
     * Replaced on each loop pass in onUpdate and passed directly to updateAppWidget; as a static
     * it is shared across every instance of this provider class.
     */
    private static RemoteViews widgetViews;
    private static SharedPreferences preferences;
    /**
     * Colour ints reloaded from preferences for each widget id before anything is drawn with them.
     */
    private static int clockColor, secondsColor, minuteColor, calendarColor;
    /**
     * Alarm repeat period of 60,000 ms; the first alarm time is also rounded down to a multiple of
     * it.
     */
    private long intervalMillis = (1000 * 60);
    /**
     * Only onEnabled reads these, to compute when the first alarm fires.
     */
    private long triggerTime;
    private long alignedStartTime;

    /**
     * Turns dp into pixels for the current density and drops the fraction; at density 2.0, 35 dp
     * becomes 70 px.
     */
    private static int dpToPixels(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Draws text in the slim clock font onto a transparent bitmap that just fits it. Each side
     * gets a ninth of the font size as padding, and the height is the font size over 0.75 to leave
     * space under the baseline. At density 2.0 this means a 70 px font, padding 7, height 93 and
     * width 14 plus the measured text.
     */
    private static Bitmap renderTextBitmap(Context context, String text, int color) {
        int widgetSize = 35; // change here to alter widget size
        int fontSize = dpToPixels(context, widgetSize);
        int padding = fontSize / 9;
        Paint paint = new Paint();
        Typeface typeface = ResourcesCompat.getFont(context, R.font.slimclockfont);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        int width = (int) (padding + paint.measureText(text) + padding);
        Bitmap image = Bitmap.createBitmap(width, (int) (fontSize / 0.75), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // With the baseline at y equal to the font size, glyph bodies fill the top and descenders
        // use the extra space underneath.
        canvas.drawText(text, padding, fontSize, paint);
        return image;
    }

    @Override
    public void onDisabled(Context context) {
        // When ClockService.widgetsPlaced returns true, the alarm and service stay as they are and
        // nothing else runs.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Built with the same action and request code 0 as in onEnabled, so it matches the
        // scheduled PendingIntent and cancel clears that alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);

        mgr.cancel(pending);

        Intent serviceIntent = new Intent(context, ClockService.class);
        serviceIntent.setAction("DigitalClock.ClockStop");
        // Android O and later send the stop request with startForegroundService; older releases
        // call startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else
            context.startService(serviceIntent);
    }

    @Override
    public void onEnabled(Context context) {
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");

        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        triggerTime = System.currentTimeMillis() + intervalMillis;
        // Subtracting the remainder rounds one minute ahead down to a whole epoch minute, so
        // redraws fall on minute boundaries. Example: now 2,000,045,000 ms gives trigger
        // 2,000,105,000, remainder 5,000 and start 2,000,100,000.
        alignedStartTime = triggerTime - (triggerTime % intervalMillis);

        // An RTC alarm does not wake the device; a due alarm is delivered once it is awake, then
        // repeats every intervalMillis.
        mgr.setRepeating(AlarmManager.RTC, alignedStartTime, intervalMillis, pending);

        Intent serviceIntent = new Intent(context, ClockService.class);
        serviceIntent.setAction("DigitalClock.ClockStart");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else
            context.startService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts first, such as calling onUpdate
        // for ACTION_APPWIDGET_UPDATE.
        super.onReceive(context, intent);

        // The alarm broadcast redraws all placed instances of this provider, with ids fetched by
        // component name instead of read from the intent.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager,
                    manager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                            NewAppWidget4x3_hatandmoustache.class.getName())));
        }
        // Any broadcast with extras also causes a full redraw, regardless of action, so an update
        // already handled by super is drawn a second time here.
        if (intent.getExtras() != null) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager,
                    manager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                            NewAppWidget4x3_hatandmoustache.class.getName())));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences and colours are reloaded for each id. Color.parseColor takes names such as
        // White or #RRGGBB strings and throws IllegalArgumentException on other values.
        for (int appWidgetId : appWidgetIds) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            clockColor = Color.parseColor(preferences.getString("clock_color", "White"));
            minuteColor = Color.parseColor(preferences.getString("minute_clock_color", "White"));
            calendarColor = Color.parseColor(preferences.getString("calendar_color", "White"));
            secondsColor = Color.parseColor(preferences.getString("seconds_color", "White"));
            // showSeconds matters only in the Android O and later branch.
            boolean showSeconds = preferences.getBoolean("showseconds", false);
            boolean hideCalendar = preferences.getBoolean("hidecalendar", false);
            boolean time12hours = preferences.getBoolean("use12HourPref", false);

            Intent dialogIntent = new Intent(context, DialogActivity.class);
            dialogIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            // A second setAction replaces the first, so the intent ends up with
            // ACTION_APPWIDGET_UPDATE.
            dialogIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 plus FLAG_UPDATE_CURRENT means every widget id shares one
            // PendingIntent; tapping starts DialogActivity in a new, cleared task.
            PendingIntent dialogpendingIntent = PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Before Android O the time is drawn into bitmaps, so the display changes only when
            // onUpdate runs, such as on the minute alarm.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Construct the RemoteViews object
                Time time = new Time();
                time.setToNow();

                Intent dialogIntent2 = new Intent(context, DialogActivity.class);
                dialogIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                dialogIntent2.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                dialogIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                dialogIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent dialogpendingIntent2 = PendingIntent.getActivity(context, 0, dialogIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

                String hours = time12hours ? time.format("%I") : time.format("%H");
                String mins = time.format("%M");
                // Abbreviated weekday, day of month and abbreviated month name, followed by one
                // trailing space.
                String date = time.format("%a %d %b ");

                widgetViews = new RemoteViews(context.getPackageName(), R.layout.thirteenthwidget);
                widgetViews.setImageViewBitmap(R.id.HourImage, renderTextBitmap(context, hours, clockColor));
                widgetViews.setImageViewBitmap(R.id.MinuteImage, renderTextBitmap(context, mins, minuteColor));

                if (!hideCalendar) {
                    int widgetSize = 18; // change here to alter widget size
                    int fontSize = dpToPixels(context, widgetSize);
                    // Padding is a seventh of the font size. The width adds eight paddings to the
                    // text but drawing starts one padding in, so extra blank space remains on the
                    // right. At density 2.0 this is a 36 px font, padding 5 and width text plus
                    // 40.
                    int padding = fontSize / 7;
                    Paint paint = new Paint();
                    Typeface typeface = ResourcesCompat.getFont(context, R.font.robotoregular);
                    paint.setAntiAlias(true);
                    paint.setTypeface(typeface);
                    paint.setColor(calendarColor);
                    paint.setTextSize(fontSize);
                    int width = (int) (paint.measureText(date) + padding * 8);
                    Bitmap image = Bitmap.createBitmap(width, (int) (fontSize / 0.75), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    canvas.drawText(date, padding, fontSize, paint);
                    widgetViews.setImageViewBitmap(R.id.Date, image);
                    widgetViews.setViewVisibility(R.id.Date, View.VISIBLE);
                } else {
                    widgetViews.setViewVisibility(R.id.Date, View.GONE);
                }
                // Tapping the root of the bitmap layout opens the dialog.
                widgetViews.setOnClickPendingIntent(R.id.thirteenthwidget, dialogpendingIntent2);
            } else {
                // On Android O and later the layout's text views get only colour and visibility
                // changes; no time text is written here.
                widgetViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget4x3_hatandmoustache);
                widgetViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);
                widgetViews.setInt(R.id.appwidget_text2, "setTextColor", minuteColor);

                if (showSeconds) {
                    widgetViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                    widgetViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);
                } else {
                    widgetViews.setViewVisibility(R.id.appwidget_text3, View.GONE);
                }
                if (!hideCalendar) {
                    widgetViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    widgetViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                } else {
                    widgetViews.setViewVisibility(R.id.appwidget_text4, View.GONE);
                }
                widgetViews.setOnClickPendingIntent(R.id.newappwidget4x3_hatandmoustache, dialogpendingIntent);
            }
            // Sends this pass's views to that widget id; with an empty id array no widget is
            // touched.
            appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
        }
    }
}
