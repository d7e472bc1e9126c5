/*
 * Draws a digital clock home-screen widget and keeps it refreshed once a minute. onEnabled
 * schedules a repeating CLOCK_REDRAW broadcast aligned to the minute and starts ClockService, and
 * onDisabled cancels that alarm and asks the service to stop. onReceive turns a redraw broadcast
 * into onUpdate. onUpdate reads colours and toggles from the default shared preferences and builds
 * RemoteViews. From API 26 it only colours and shows or hides the layout's text views; on older
 * versions it renders hour, minute and date as bitmaps. In both branches a tap on the widget's
 * root view opens DialogActivity.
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
public class NewAppWidget  extends AppWidgetProvider {
    /**
     * One minute in milliseconds, used in onEnabled as both the alarm period and the alignment
     * step.
     */
    private long updateIntervalMillis = 1000*60;

    private long alarmTime;
    
    private long alignedStartTime;

    /**
     * These static colour, view and preference fields are reassigned at the top of each loop pass
     * in onUpdate before they are read.
     */
    private static int clockColor;

    private static int minuteColor;

    private static int secondsColor;

    private static RemoteViews remoteViews;

    private static int calendarColor;

    private static SharedPreferences preferences;

    private static int dpToPx(Context context, float dp) {
        // Converts dp to pixels with the device's display metrics, truncating: 40 dp gives 80 px
        // at density 2.0 and 60 px at 1.5.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static Bitmap createTextBitmap(Context context, String text, int color) {
        int fontSizePx = dpToPx(context, 40);
        // Integer division happens before widening: 80 px gives 80/9 = 8, used as both the left
        // and the right margin.
        final float adjustmentCoordinate = fontSizePx / 9;


        Bitmap bitmap;
        Paint textPaint = new Paint();

        Typeface font = ResourcesCompat.getFont(context, R.font.slimclockfont);


        textPaint.setAntiAlias(true);


        textPaint.setTypeface(font);

        textPaint.setColor(color);
        textPaint.setTextSize(fontSizePx);

        int textPxWidth = (int)(textPaint.measureText(text));


        // Width is the measured text plus the margin on both sides. Height is fontSizePx / 0.75,
        // so 80 px gives 106 px, leaving about a third of the font size below the baseline drawn
        // at y = fontSizePx.
        bitmap = Bitmap.createBitmap((int)(adjustmentCoordinate  * 2 + textPxWidth), (int) (fontSizePx / 0.75), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, adjustmentCoordinate, fontSizePx, textPaint);

        return bitmap;
    }

    @Override
    public void onDisabled(Context context)
    {
        // When ClockService.widgetsPlaced reports true, the alarm and service are left running and
        // nothing below happens.
        if (ClockService.widgetsPlaced(context)) return;
        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");

        // Rebuilt with the same action, request code 0 and flags as in onEnabled, so it matches
        // the scheduled PendingIntent and cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
        Intent serviceIntent = new Intent(context, ClockService.class);
        serviceIntent.setAction("DigitalClock.ClockStop");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From API 26 the service is started with startForegroundService, and the stop request
            // is delivered the same way.
            context.startForegroundService(serviceIntent);

        }else{
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onEnabled(Context context) {

        Intent intent = new Intent("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmTime = System.currentTimeMillis() + updateIntervalMillis;



        // Rounds down to a whole minute. Now = 125,000 ms gives alarmTime 185,000; minus the 5,000
        // remainder that is 180,000, the first minute boundary after now.
        alignedStartTime = alarmTime - alarmTime % updateIntervalMillis;
        // RTC fires on wall-clock time without waking the device. Each firing broadcasts
        // CLOCK_REDRAW, which onReceive turns into a redraw.
        alarmManager.setRepeating(AlarmManager.RTC, alignedStartTime, updateIntervalMillis, pendingIntent);

        Intent serviceIntent = new Intent(context, ClockService.class);
        serviceIntent.setAction("DigitalClock.ClockStart");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(serviceIntent);
        }else{
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
         // The base class still dispatches the standard widget broadcasts, such as update, enabled
         // and disabled, to the methods here.
         super.onReceive(context, intent);

         if(intent != null) {
             // Handle back clock update.
             if(intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW")) {
                 // Redraws every placed instance of this provider, not just one id; the action
                 // match ignores case.
                 AppWidgetManager gm = AppWidgetManager.getInstance(context);

                 onUpdate(context, gm, gm.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget.class.getName())));

             }
             // Independent of the action check above: any intent with extras also runs a full
             // redraw, so one broadcast can run onUpdate a second time.
             if (intent.getExtras() != null) {
                 AppWidgetManager gm = AppWidgetManager.getInstance(context);

                 onUpdate(context, gm, gm.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget.class.getName())));
            }
         }

    }


    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

			// Perform this loop procedure for each App Widget that belongs to this provider
			    for (int appWidgetId : appWidgetIds)
			    	
			    	
			    {  
			    	//Getting the color from shared preference

			    	    	
			    	
			       preferences = PreferenceManager.getDefaultSharedPreferences(context);

			    	// Stored strings go through Color.parseColor, which accepts #RRGGBB, #AARRGGBB
			    	// or a colour name such as the "White" default. Any other text throws
			    	// IllegalArgumentException and aborts the update.
			    	clockColor = Color.parseColor(preferences.getString("clock_color","White"));

			    	minuteColor = Color.parseColor(preferences.getString("minute_clock_color","White"));

			        calendarColor =  Color.parseColor(preferences.getString("calendar_color","White"));

			        secondsColor = Color.parseColor(preferences.getString("seconds_color","White"));

			        boolean secondsShow = preferences.getBoolean("showseconds",
			                false);

			        boolean hideCalendar = preferences.getBoolean("hidecalendar",
			                false);

                    boolean is12Hour = preferences.getBoolean("use12HourPref",
                            false);

                    Intent dialogActivity = new Intent(context, DialogActivity.class);
			        dialogActivity.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");

			        // This second setAction replaces the first, so the intent's action ends up as
			        // ACTION_APPWIDGET_UPDATE.
			        dialogActivity.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);


                    dialogActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        // Request code 0 with FLAG_UPDATE_CURRENT means every pass reuses one
			        // PendingIntent for DialogActivity and refreshes it with this intent.
			        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0			        		
			        		, dialogActivity,PendingIntent.FLAG_UPDATE_CURRENT);

			        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26 no text is set here: only the text colours, the visibility
                        // of the seconds and calendar views, and the tap target.
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
                        remoteViews.setInt(R.id.appwidget_text, "setTextColor", clockColor);

                        remoteViews.setInt(R.id.appwidget_text2, "setTextColor", minuteColor);

                        if (secondsShow) {
                            remoteViews.setInt(R.id.appwidget_text3, "setTextColor", secondsColor);
                            remoteViews.setViewVisibility(R.id.appwidget_text3, View.VISIBLE);

                        } else {
                            remoteViews.setViewVisibility(R.id.appwidget_text3, View.GONE);

                        }
                        if (!hideCalendar) {
                            remoteViews.setInt(R.id.appwidget_text4, "setTextColor", calendarColor);
                            remoteViews.setViewVisibility(R.id.appwidget_text4, View.VISIBLE);

                        } else {
                            remoteViews.setViewVisibility(R.id.appwidget_text4, View.GONE);

                        }
                        remoteViews.setOnClickPendingIntent(R.id.newappwidget, pendingIntent);
                    }else {
                        // Below API 26 the time is read once per pass and rendered into bitmaps,
                        // so the digits are only as fresh as the last redraw.
                        final Time time = new Time();
                        time.setToNow();

                        Intent dialogActivity2 = new Intent(context, DialogActivity.class);
                        dialogActivity2.setAction("com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW");
                        dialogActivity2.setAction("com.jalbetor.galaxys8digitalclockwidget.Dialog");

                        // Only the last of the three setAction calls takes effect.
                        dialogActivity2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                        dialogActivity2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0
                                , dialogActivity2, PendingIntent.FLAG_UPDATE_CURRENT);

                        String hourString;

                        if(is12Hour) {
                            hourString = time.format("%I");
                        } else {
                            hourString = time.format("%H");


                        }

                        String minuteString = time.format("%M");
                        // Abbreviated weekday, two-digit day and full month name, followed by a
                        // trailing space.
                        String dateString = time.format("%a %d %B ");

                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.firstwidget);
                        remoteViews.setImageViewBitmap(R.id.HourImage, createTextBitmap(context, hourString, clockColor));
                        remoteViews.setImageViewBitmap(R.id.MinuteImage, createTextBitmap(context, minuteString, minuteColor));
                        if (!hideCalendar) {
                            // Date is drawn smaller and in a different font than the clock digits
                            int dateFontSizePx = dpToPx(context, 12);
                            // At 24 px (12 dp at density 2.0) the padding is 24/7 = 3. The width
                            // adds 8 paddings, 24 px, to the measured text, and the height is
                            // 24/0.75 = 32.
                            int datePadding = dateFontSizePx / 7;
                            Paint datePaint = new Paint();
                            Typeface dateFont = ResourcesCompat.getFont(context, R.font.robotoregular);
                            datePaint.setAntiAlias(true);
                            datePaint.setTypeface(dateFont);
                            datePaint.setColor(calendarColor);
                            datePaint.setTextSize(dateFontSizePx);
                            int dateWidth = (int) (datePaint.measureText(dateString) + datePadding * 8);
                            Bitmap dateBitmap = Bitmap.createBitmap(dateWidth, (int) (dateFontSizePx / 0.75), Bitmap.Config.ARGB_8888);
                            new Canvas(dateBitmap).drawText(dateString, datePadding, dateFontSizePx, datePaint);
                            remoteViews.setImageViewBitmap(R.id.Date, dateBitmap);
                            remoteViews.setViewVisibility(R.id.Date, View.VISIBLE);
                        } else {

                            remoteViews.setViewVisibility(R.id.Date, View.GONE);

                        }

                        remoteViews.setOnClickPendingIntent(R.id.firstwidget, pendingIntent2);
                    }
			    	// Pushes the views just built for this id. Every id gets the same content,
			    	// since nothing in the loop depends on appWidgetId.
			    	appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			    	
			    }
		
		
	}

 }
