/*
 * Drives the minute and seconds colour pickers as a person would: touching the palette view,
 * pressing the Palette button that swaps between the two placeholder palettes, and pressing back.
 * Back saves the shown colour to the preference the widgets read. The checks read the label text
 * and the layout's background colour, then add a widget and check its view with
 * WidgetsTest.assertText.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both colour pickers, through their activities and the ColorPickerView they show. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    /** The colours of the placeholder palettes: palette's circle and palettebar's bar. */
    private static final String PALETTE = "#E53935";
    private static final String PALETTEBAR = "#1E88E5";

    private static void touch(Activity picker, int x, int y) {
        View palette = picker.findViewById(R.id.colorPickerView);
        long now = SystemClock.uptimeMillis();
        // Only DOWN and MOVE select in ColorPickerView, so the following UP at the same point
        // completes the gesture without changing anything.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String label(Activity picker) {
        return ((TextView) picker.findViewById(R.id.textView)).getText().toString();
    }

    private static void click(Activity picker, String button) {
        HomeScreen.withText(picker.getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void minuteTouchShowsTheColourAndBackSavesItForTheWidgets() {
        Activity picker = Robolectric.buildActivity(MinuteColorPickerActivity.class).setup().get();
        View palette = picker.findViewById(R.id.colorPickerView);
        // On the circle, above where palettebar's bar lies.
        touch(picker, palette.getWidth() / 2, palette.getHeight() / 10);
        // The label shows the selected colour's hex with a leading '#'.
        assertEquals(PALETTE, label(picker));
        assertEquals(Color.parseColor(PALETTE),
                ((ColorDrawable) picker.findViewById(R.id.linearLayout).getBackground()).getColor());
        // The selector moved there: the bar has nothing under it, so the colour stays.
        click(picker, "Palette");
        assertEquals(PALETTE, label(picker));

        // Back finishes the picker and writes the shown colour to minute_clock_color.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(PALETTE, WidgetsTest.prefs().getString("minute_clock_color", null));
        // A widget added after the save reads the new colour when it first draws.
        View widget = HomeScreen.viewOf(HomeScreen.addWidget(NewAppWidget.class));
        WidgetsTest.assertText(widget, R.id.appwidget_text2, PALETTE);
    }

    @Test
    public void backBeforeAnyTouchSavesTheCentreColour() {
        Activity picker = Robolectric.buildActivity(MinuteColorPickerActivity.class).setup().get();
        // The layout done by setup() has already picked the palette's centre, which lies on the
        // circle.
        picker.onBackPressed();
        assertEquals(PALETTE, WidgetsTest.prefs().getString("minute_clock_color", null));
    }

    @Test
    public void backBeforeAColourIsSelectedClosesAndSavesNothing() {
        // Not laid out yet, so the palette has selected nothing.
        Activity minute = Robolectric.buildActivity(MinuteColorPickerActivity.class).create().get();
        // Only create() ran, so the view never got a size and has picked nothing.
        minute.onBackPressed();
        Activity seconds = Robolectric.buildActivity(SecondsColorPickerActivity.class).create().get();
        seconds.onBackPressed();
        assertTrue(minute.isFinishing() && seconds.isFinishing());
        assertNull(WidgetsTest.prefs().getString("minute_clock_color", null));
        assertNull(WidgetsTest.prefs().getString("seconds_color", null));
    }

    @Test
    public void paletteSwapsThePaletteAndATouchOffItChangesNothing() {
        Activity picker = Robolectric.buildActivity(MinuteColorPickerActivity.class).setup().get();
        // Before any touch, the label already shows the centre colour picked at layout.
        assertEquals(PALETTE, label(picker));
        click(picker, "Palette");
        // The swap re-reads the same centre point, which lies on the bar.
        assertEquals(PALETTEBAR, label(picker));
        // (2, 2) is off the bar and (-5, 10000) is outside the view, so neither changes the label.
        touch(picker, 2, 2);
        touch(picker, -5, 10000);
        assertEquals(PALETTEBAR, label(picker));
        // A second press swaps back to the circle palette.
        click(picker, "Palette");
        assertEquals(PALETTE, label(picker));
    }

    @Test
    public void secondsTouchShowsTheColourAndBackSavesItForTheWidgets() {
        Activity picker = Robolectric.buildActivity(SecondsColorPickerActivity.class).setup().get();
        // Swapped to the bar palette before touching, so the touch reads the bar colour.
        click(picker, "Palette");
        View palette = picker.findViewById(R.id.colorPickerView);
        // A third of the way across at half height falls on the bar.
        touch(picker, palette.getWidth() / 3, palette.getHeight() / 2);
        assertEquals(PALETTEBAR, label(picker));
        assertEquals(Color.parseColor(PALETTEBAR),
                ((ColorDrawable) picker.findViewById(R.id.linearLayout).getBackground()).getColor());

        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(PALETTEBAR, WidgetsTest.prefs().getString("seconds_color", null));
        // Turned on before the widget is added so that its first draw includes the seconds text.
        WidgetsTest.prefs().edit().putBoolean("showseconds", true).commit();
        View widget = HomeScreen.viewOf(HomeScreen.addWidget(NewAppWidget.class));
        WidgetsTest.assertText(widget, R.id.appwidget_text3, PALETTEBAR);
    }
}
