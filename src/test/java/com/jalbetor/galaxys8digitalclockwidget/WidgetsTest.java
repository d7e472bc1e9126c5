/*
 * Runs every AppWidgetProvider in HomeScreen.PROVIDERS through the same Robolectric scenarios, one
 * parameterized case per provider. Each case commits settings to the default SharedPreferences,
 * adds the widget through HomeScreen, and then checks the drawn view, the started activities and
 * services, and the AlarmManager schedule. Redraws are driven by broadcasting CLOCK_REDRAW, the
 * same action the minute alarm carries. The cases share the preference store, the shadow alarm
 * list and HomeScreen's queues of started intents, which are read in order and consumed as they
 * are read. The below-API-26 case swaps Build.VERSION.SDK_INT and restores it in a finally block
 * so that later cases see the real level.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Each of the 14 widgets, placed, redrawn, tapped and removed as a home screen does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The redraw action; the minute alarm's saved intent must carry exactly this string as well.
     */
    static final String CLOCK_REDRAW = "com.jalbetor.galaxys8digitalclockwidget.action.CLOCK_REDRAW";

    /**
     * Matched to HomeScreen.PROVIDERS by index and used as written: entry i plus "widget" is the
     * root id expected for provider i below API 26, so PROVIDERS may hold at most these 14
     * entries, in this order.
     */
    private static final String[] LEGACY_LAYOUTS = {"first", "second", "third", "fourth", "seventh",
            "ninth", "eleventh", "twelfth", "eight", "fifth", "sixth", "tenth", "thirteenth", "fourteenth"};

    /**
     * Each case is named by its first parameter, the provider's simple name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> providers() {
        List<Object[]> providers = new ArrayList<>();
        for (int i = 0; i < HomeScreen.PROVIDERS.size(); i++) {
            Class<? extends AppWidgetProvider> provider = HomeScreen.PROVIDERS.get(i);
            // The four values follow the constructor's order; for index 1 the modern root id is
            // the lower-cased simple name and the legacy one is "secondwidget".
            providers.add(new Object[] {provider.getSimpleName(), provider,
                    provider.getSimpleName().toLowerCase(), LEGACY_LAYOUTS[i] + "widget"});
        }
        return providers;
    }

    private final Class<? extends AppWidgetProvider> provider;
    private final String rootName;
    private final String legacyRootName;

    public WidgetsTest(String name, Class<? extends AppWidgetProvider> provider, String rootName,
                       String legacyRootName) {
        this.provider = provider;
        this.rootName = rootName;
        this.legacyRootName = legacyRootName;
    }

    static SharedPreferences prefs() {
        // Settings are written with commit(), which writes synchronously, so they are in place
        // before the next step reads them.
        return PreferenceManager.getDefaultSharedPreferences(HomeScreen.context());
    }

    static void redrawAll() {
        // setPackage makes the broadcast explicit to this app, which manifest receivers need for
        // custom actions from API 26.
        HomeScreen.broadcast(new Intent(CLOCK_REDRAW).setPackage(HomeScreen.context().getPackageName()));
    }

    private static int id(String name) {
        // Root ids are looked up by name because they are derived per provider; an unknown name
        // gives 0, which then fails the root id check.
        return HomeScreen.context().getResources().getIdentifier(name, "id", HomeScreen.context().getPackageName());
    }

    /** Asserts that the text view, where the layout has it, is shown in the colour, or hidden. */
    static void assertText(View widget, int viewId, String color) {
        TextView text = widget.findViewById(viewId);
        // A view that a layout does not have is skipped, so layouts without, for example, a
        // seconds view still pass.
        if (text != null) {
            assertEquals(color == null ? View.GONE : View.VISIBLE, text.getVisibility());
            if (color != null) {
                // parseColor takes both "#RRGGBB" and names: "#102030" gives 0xFF102030, and "Red"
                // gives 0xFFFF0000.
                assertEquals(Color.parseColor(color), text.getCurrentTextColor());
            }
        }
    }

    @Test
    public void drawsTheSavedSettingsAndRedrawsWithChangedOnes() {
        prefs().edit().putString("clock_color", "#102030").putString("minute_clock_color", "#405060")
                .putString("calendar_color", "#708090").putString("seconds_color", "#A0B0C0")
                .putBoolean("showseconds", true).commit();
        int widgetId = HomeScreen.addWidget(provider);
        View widget = HomeScreen.viewOf(widgetId);
        // The checks below assume this mapping: text is the clock colour, text2 the minute colour,
        // text3 the seconds colour, and text4 and text5 the calendar colour.
        assertEquals(id(rootName), widget.getId());
        assertText(widget, R.id.appwidget_text, "#102030");
        assertText(widget, R.id.appwidget_text2, "#405060");
        assertText(widget, R.id.appwidget_text3, "#A0B0C0");
        assertText(widget, R.id.appwidget_text4, "#708090");
        assertText(widget, R.id.appwidget_text5, "#708090");

        // This changes the clock to a named colour, turns seconds off and hides the calendar; the
        // minute colour is not checked again.
        prefs().edit().putString("clock_color", "Red").putBoolean("showseconds", false)
                .putBoolean("hidecalendar", true).commit();
        redrawAll();
        // The view is read again after the redraw rather than relying on the earlier one to
        // reflect it.
        widget = HomeScreen.viewOf(widgetId);
        assertText(widget, R.id.appwidget_text, "Red");
        assertText(widget, R.id.appwidget_text3, null);
        assertText(widget, R.id.appwidget_text4, null);
        assertText(widget, R.id.appwidget_text5, null);
    }

    @Test
    public void tappingOpensTheSettings() {
        HomeScreen.viewOf(HomeScreen.addWidget(provider)).performClick();
        // If the click starts no activity, this is null and the next line fails.
        Intent started = HomeScreen.nextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstInstanceSchedulesTheMinuteRedrawAndStartsTheClockLastStopsThem() {
        // Taken before the widget is added, so the trigger must fall strictly after it.
        long now = System.currentTimeMillis();
        int widgetId = HomeScreen.addWidget(provider);
        ShadowAlarmManager alarms = shadowOf(HomeScreen.context().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // RTC is wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(60000, alarm.interval);
        // Together with the next check, this pins the trigger to the next whole minute: now =
        // 125,000 allows only 180,000, and now = 120,000 also gives 180,000.
        assertEquals(0, alarm.triggerAtTime % 60000);
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 60000);
        // Firing the alarm therefore has the same effect as redrawAll.
        assertEquals(CLOCK_REDRAW, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Started services are queued in order; the first one after adding is the ClockStart
        // request.
        Intent start = HomeScreen.nextStartedService();
        assertEquals(ClockService.class.getName(), start.getComponent().getClassName());
        assertEquals("DigitalClock.ClockStart", start.getAction());

        HomeScreen.removeLastWidget(provider, widgetId);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Intent stop = HomeScreen.nextStartedService();
        assertEquals(ClockService.class.getName(), stop.getComponent().getClassName());
        assertEquals("DigitalClock.ClockStop", stop.getAction());
    }

    @Test
    public void removingTheLastOfThisKindKeepsTheRedrawAndTheClockForAnotherKind() {
        // The other provider is index 0 unless this one is NewAppWidget; it differs from this
        // provider only if NewAppWidget is the first entry.
        Class<? extends AppWidgetProvider> other = HomeScreen.PROVIDERS.get(provider == NewAppWidget.class ? 1 : 0);
        int otherId = HomeScreen.addWidget(other);
        int widgetId = HomeScreen.addWidget(provider);
        // The queue is drained so that the later null check sees only what the removal starts.
        while (HomeScreen.nextStartedService() != null) {
            // The ClockStart requests of both kinds.
        }
        ShadowAlarmManager alarms = shadowOf(HomeScreen.context().getSystemService(AlarmManager.class));

        HomeScreen.removeLastWidget(provider, widgetId);
        // While another kind is still placed, the alarm stays scheduled and no ClockStop is sent.
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        assertNull(HomeScreen.nextStartedService());

        HomeScreen.removeLastWidget(other, otherId);
        // Once the last widget of any kind is removed, the alarm is cancelled and ClockStop is
        // sent.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("DigitalClock.ClockStop", HomeScreen.nextStartedService().getAction());
    }

    @Test
    public void belowApi26DrawsBitmapsInTheBundledFonts() {
        prefs().edit().putString("clock_color", "#FF2000").putString("minute_clock_color", "#00FF20")
                .putString("calendar_color", "#2000FF").commit();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the change outlives this test unless the finally block
        // restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            int widgetId = HomeScreen.addWidget(provider);
            View widget = HomeScreen.viewOf(widgetId);
            assertEquals(id(legacyRootName), widget.getId());
            // HourImage must exist in every legacy layout; the other images may be absent, since
            // assertDrawn skips them.
            assertNotNull(widget.findViewById(R.id.HourImage));
            assertDrawn(widget, R.id.HourImage, "#FF2000");
            assertDrawn(widget, R.id.MinuteImage, "#00FF20");
            assertDrawn(widget, R.id.Day, "#2000FF");
            assertDrawn(widget, R.id.Date, "#2000FF");

            prefs().edit().putBoolean("hidecalendar", true).commit();
            redrawAll();
            widget = HomeScreen.viewOf(widgetId);
            // Date is required here: a legacy layout without it makes this throw, whereas Day may
            // be missing or hidden.
            assertEquals(View.GONE, widget.findViewById(R.id.Date).getVisibility());
            View day = widget.findViewById(R.id.Day);
            assertTrue(day == null || day.getVisibility() == View.GONE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Asserts that the image view, where the layout has it, shows text drawn in the colour. */
    private static void assertDrawn(View widget, int viewId, String color) {
        ImageView image = widget.findViewById(viewId);
        if (image == null) {
            return;
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        // A drawable that is not a BitmapDrawable, or a missing one, makes the test fail here.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The loop keeps the most opaque pixel, taken to be inside a glyph; starting at alpha 0,
        // the strict > keeps the first pixel of the highest alpha.
        int opaque = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > Color.alpha(opaque)) {
                    opaque = bitmap.getPixel(x, y);
                }
            }
        }
        // Alpha above 128 means something was drawn at more than half opacity.
        assertTrue("nothing drawn", Color.alpha(opaque) > 128);
        int expected = Color.parseColor(color);
        // Each channel may differ by up to 15 to allow for edge blending; for "#FF2000" this
        // accepts red 240 to 255, green 17 to 47 and blue 0 to 15.
        assertTrue(Math.abs(Color.red(opaque) - Color.red(expected)) < 16
                && Math.abs(Color.green(opaque) - Color.green(expected)) < 16
                && Math.abs(Color.blue(opaque) - Color.blue(expected)) < 16);
    }
}
