/*
 * Renders a home-screen digital clock and keeps it redrawn. onEnabled registers a repeating alarm
 * that broadcasts ACTION_REDRAW at whole minutes and starts ClockService; onDisabled cancels that
 * alarm and sends the stop action, unless ClockService.widgetsPlaced reports true. onReceive turns
 * the redraw broadcast, and any intent with extras, into an onUpdate over every instance of this
 * provider. onUpdate reads colours and flags from the default shared preferences. Below Android O
 * it paints the hour, minute and date into bitmaps; from O on it only tints and shows or hides
 * text views of a second layout.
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

public class NewAppWidget4x3_hatandmoustache_two extends AppWidgetProvider {

    /**
     * onEnabled and onDisabled both build a plain intent with this action, so the two are equal
     * and cancel removes the alarm that setRepeating registered; onReceive matches it ignoring
     * case.
     */
    private static final String ACTION_REDRAW = "com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW";
    /**
     * Actions put on the intents that start ClockService, one when the first widget appears and
     * one when the last is removed.
     */
    private static final String actionStartService = "DigitalClock.ClockStart";
    private static final String actionStopService = "DigitalClock.ClockStop";

    /**
     * Serves as both the repeat period of the alarm and the unit the first trigger is rounded to.
     */
    private long updateInterval = 60 * 1000; // Once per minute

    /**
     * A provider gets a new instance for each broadcast, so these hold values only within one
     * onEnabled call.
     */
    private long nextTrigger;
    private long alignedTrigger;
    /**
     * Static and shared by all instances; onUpdate rebuilds it on every loop pass before pushing
     * it, so no view settings carry over between widgets.
     */
    private static RemoteViews remoteViews;
    private static int clockColor, minuteColor, calendarColor, secondsColor;
    private static SharedPreferences prefs;

    /**
     * Scales dp by the screen density and truncates, e.g. 35 dp at density 2.625 gives 91.875 and
     * returns 91.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * At density 2 the text size is 70 px and the padding 70 / 9 = 7, so the width is the measured
     * text plus 14. The height is 70 / 0.75 = 93, and the baseline sits at 70, leaving 23 px below
     * for descenders.
     */
    private static Bitmap createTextBitmap(Context context, String text, int color) {
        Typeface font = ResourcesCompat.getFont(context, R.font.slimclockfont);
        int textSize = dpToPx(context, 35.0F);
        int padding = textSize / 9;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(font);
        paint.setColor(color);
        paint.setTextSize(textSize);
        int w = (int) (paint.measureText(text) + padding * 2);
        Bitmap bm = Bitmap.createBitmap(w, (int) (textSize / 0.75), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawText(text, padding, textSize, paint);
        return bm;
    }

    @Override
    public void onDisabled(Context context) {
        // When widgets are still reported as placed, the alarm and the service are left running.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent(ACTION_REDRAW);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));

        Intent intent2 = new Intent(context, ClockService.class);
        intent2.setAction(actionStopService);
        // From Android O a background app may not start a plain service, so startForegroundService
        // is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent2);
        } else {
            context.startService(intent2);
        }
    }

    @Override
    public void onEnabled(Context context) {

        Intent intent = new Intent(ACTION_REDRAW);

        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Align the first redraw to the start of the next minute
        nextTrigger = System.currentTimeMillis() + updateInterval;
        // With now at 125,000 ms, nextTrigger is 185,000, and 185,000 % 60,000 = 5,000 gives
        // 180,000. The result is always the first whole epoch minute strictly after now, because
        // the remainder is under 60,000.
        alignedTrigger = nextTrigger - (nextTrigger % updateInterval);

        // An RTC alarm does not wake the device; a trigger due during sleep is delivered when the
        // device next wakes.
        am.setRepeating(AlarmManager.RTC,
                alignedTrigger,
                updateInterval,
                pending);

        Intent intent2 = new Intent(context, ClockService.class);
        intent2.setAction(actionStartService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent2);
        } else {
            context.startService(intent2);
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null) {
            // The alarm intent carries no widget ids, so every id registered for this provider is
            // looked up and redrawn.
            if (intent.getAction().equalsIgnoreCase(ACTION_REDRAW)) {
                final AppWidgetManager m = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context,
                        NewAppWidget4x3_hatandmoustache_two.class);
                onUpdate(context, m, m.getAppWidgetIds(cn));
            }
        }

        // Any intent with extras also causes a full redraw, even one already handled above or by
        // the base class.
        if (intent.getExtras() != null) {
            final AppWidgetManager m = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context,
                    NewAppWidget4x3_hatandmoustache_two.class);
            onUpdate(context, m, m.getAppWidgetIds(cn));

        }
    }

    @Override
    public void onUpdate(Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // An empty id array updates nothing.
        for (int appWidgetId : appWidgetIds) {

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // parseColor accepts the colour name default and the "#"-prefixed codes the picker
            // stores; any other stored string makes it throw.
            clockColor = Color.parseColor(prefs.getString("clock_color", "White"));
            minuteColor = Color.parseColor(prefs.getString("minute_clock_color", "White"));
            calendarColor = Color.parseColor(prefs.getString("calendar_color", "White"));
            secondsColor = Color.parseColor(prefs.getString("seconds_color", "White"));
            boolean showSeconds = prefs.getBoolean("showseconds",false);
            boolean hideCalendar = prefs.getBoolean("hidecalendar",false);
            boolean use12Hour = prefs.getBoolean("use12HourPref", false);

            Intent dialogIntent = new Intent(context, DialogActivity.class);
            dialogIntent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
            dialogIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
            // PendingIntent, and building it again replaces its extras rather than making a new
            // one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Render the widget



            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                // Time has no seconds view in this branch; the bitmaps only show hour, minute and
                // date.
                Time time = new Time();
                time.setToNow();

                Intent intent = new Intent(context, DialogActivity.class);
                intent.setAction(ACTION_REDRAW);
                intent.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntentFor25 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                String hour = time.format(use12Hour ? "%I" : "%H");
                String minute = time.format("%M");
                String date = time.format("%a %d %b ");

                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.fourteenthwidget);

                remoteViews.setImageViewBitmap(R.id.HourImage, createTextBitmap(
                        context, hour, clockColor));
                remoteViews.setImageViewBitmap(R.id.MinuteImage, createTextBitmap(
                        context, minute, minuteColor));
                if(!hideCalendar) {
                    // The date uses its own font, size and padding
                    int dateSize = dpToPx(context, 18.0F);
                    // At density 2 the size is 36 px and the padding 36 / 7 = 5. The width adds 8
                    // × 5 = 40 to the measured text, and the height is 48.
                    int datePadding = dateSize / 7;
                    Paint datePaint = new Paint();
                    Typeface dateFont = ResourcesCompat.getFont(context, R.font.robotoregular);
                    datePaint.setAntiAlias(true);
                    datePaint.setTypeface(dateFont);
                    datePaint.setColor(calendarColor);
                    datePaint.setTextSize(dateSize);
                    int dateWidth = (int) (datePaint.measureText(date) + datePadding * 8);
                    Bitmap dateBitmap = Bitmap.createBitmap(dateWidth, (int) (dateSize / 0.75), Bitmap.Config.ARGB_8888);
                    new Canvas(dateBitmap).drawText(date, datePadding, dateSize, datePaint);
                    remoteViews.setImageViewBitmap(R.id.Date, dateBitmap);
                    remoteViews.setViewVisibility(R.id.Date, View.VISIBLE);
                }else {
                    remoteViews.setViewVisibility(R.id.Date, View.GONE);
                }


                // The click target is the root view id of the bitmap layout, so a tap anywhere on
                // it opens DialogActivity.
                remoteViews.setOnClickPendingIntent(R.id.fourteenthwidget,pendingIntentFor25);

            }else {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.new_app_widget4x3_hatandmoustache_two);

                remoteViews.setInt(R.id.appwidget_text,"setTextColor",clockColor);
                remoteViews.setInt(R.id.appwidget_text2,"setTextColor",minuteColor);

                // Seconds show only in this branch; the bitmap layout has no seconds view.
                if(showSeconds) {
                    remoteViews.setInt(R.id.appwidget_text3,"setTextColor",secondsColor);
                    remoteViews.setViewVisibility(R.id.appwidget_text3,View.VISIBLE);
                }else{
                    remoteViews.setViewVisibility(R.id.appwidget_text3,View.GONE);
                }

                if(!hideCalendar) {
                    remoteViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                    remoteViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);
                }else{
                    remoteViews.setViewVisibility(R.id.appwidget_text4, View.GONE);
                }


                remoteViews.setOnClickPendingIntent(R.id.newappwidget4x3_hatandmoustache_two, pendingIntent);
            }
            // Pushes the views built in this pass to one widget id; the loop repeats all the work,
            // preferences included, for each id.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
