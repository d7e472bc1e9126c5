/*
 * Works the settings screen through its list as a person would. It checks that choices land in the
 * default preferences and reach a newly added widget, and that the two colour entries start the
 * picker activities.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test starts on a freshly set-up settings
     * screen.
     */
    private final DialogActivity settings = Robolectric.buildActivity(DialogActivity.class).setup().get();

    /** Taps the entry with the key, as a person taps it in the list. */
    private void tap(String key) {
        ListView list = settings.getListView();
        for (int position = 0; position < list.getCount(); position++) {
            if (key.equals(((Preference) list.getItemAtPosition(position)).getKey())) {
                // No row view is passed, and the position doubles as the row id; the list resolves
                // the entry by position.
                list.performItemClick(null, position, position);
                // Runs what the click posted, such as showing the entry's dialog or saving its
                // value, before the caller looks.
                HomeScreen.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void choicesAreStoredAndTheWidgetsShowThem() {
        tap("clock_color");
        // The fourth item of the clock colour list, which stores Red.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Tapping the seconds checkbox turns it from its default off to on.
        tap("showseconds");
        assertEquals("Red", WidgetsTest.prefs().getString("clock_color", null));
        assertTrue(WidgetsTest.prefs().getBoolean("showseconds", false));

        View widget = HomeScreen.viewOf(HomeScreen.addWidget(NewAppWidget2.class));
        WidgetsTest.assertText(widget, R.id.appwidget_text, "Red");
        // The seconds colour was never chosen here, so the widget shows White.
        WidgetsTest.assertText(widget, R.id.appwidget_text3, "White");
    }

    @Test
    public void theColourEntriesOpenThePickers() {
        tap("minute_clock_color_picker");
        Intent started = HomeScreen.nextStartedActivity();
        assertEquals(MinuteColorPickerActivity.class.getName(), started.getComponent().getClassName());
        tap("seconds_color_picker");
        started = HomeScreen.nextStartedActivity();
        assertEquals(SecondsColorPickerActivity.class.getName(), started.getComponent().getClassName());
    }
}
