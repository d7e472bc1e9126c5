/*
 * Runs the clock service under Robolectric. A start must put it in the foreground and make each
 * minute tick redraw the widgets. A stop must leave later ticks without effect and stop the
 * service, even when the stop reaches a service that was never started.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {

    private static ServiceController<ClockService> start(String action) {
        Intent intent = new Intent(HomeScreen.context(), ClockService.class).setAction(action);
        // create() and then one start command with startId 1, as the system does for a first
        // start.
        return Robolectric.buildService(ClockService.class, intent).create().startCommand(0, 1);
    }

    private static int hourColorAfterTick(int widgetId) {
        // A colour the widget would never show on its own, so the hour text takes it only if the
        // tick led to a redraw.
        WidgetsTest.prefs().edit().putString("clock_color", "#0A0B0C").commit();
        HomeScreen.broadcast(new Intent(Intent.ACTION_TIME_TICK));
        return ((TextView) HomeScreen.viewOf(widgetId).findViewById(R.id.appwidget_text)).getCurrentTextColor();
    }

    @Test
    public void whileRunningEveryMinuteTickRedrawsTheWidgets() {
        int widgetId = HomeScreen.addWidget(NewAppWidget.class);
        ServiceController<ClockService> clock = start("DigitalClock.ClockStart");
        assertNotNull(shadowOf(clock.get()).getLastForegroundNotification());
        assertEquals(Color.parseColor("#0A0B0C"), hourColorAfterTick(widgetId));
    }

    @Test
    public void stopUnregistersLeavesTheForegroundAndStops() {
        int widgetId = HomeScreen.addWidget(NewAppWidget.class);
        ServiceController<ClockService> clock = start("DigitalClock.ClockStart");
        clock.withIntent(new Intent(HomeScreen.context(), ClockService.class)
                .setAction("DigitalClock.ClockStop")).startCommand(0, 2);
        assertTrue(shadowOf(clock.get()).isStoppedBySelf());
        // Still the white drawn when the widget was added, because after the stop no receiver
        // turned the tick into a redraw.
        assertEquals(Color.WHITE, hourColorAfterTick(widgetId));

        // A stop sent through startForegroundService to a clock that is not running.
        ShadowService stopped = shadowOf(start("DigitalClock.ClockStop").get());
        assertEquals(1, stopped.getLastForegroundNotificationId());
        assertTrue(stopped.isForegroundStopped());
        assertTrue(stopped.isStoppedBySelf());
    }
}
