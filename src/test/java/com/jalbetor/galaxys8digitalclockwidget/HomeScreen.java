/*
 * Plays the home screen for tests and for a demo run. Widget ids are bound in the shadow
 * AppWidgetManager, and the matching ENABLED, UPDATE, DELETED and DISABLED broadcasts go straight
 * to that one provider class. The main looper is drained after each step so posted work has run
 * before anyone looks. Other tests reuse its helpers to broadcast, read started activities and
 * services, fetch a widget's drawn view and find a view by its text. start() adds every provider,
 * feeds the queued service starts to one ClockService, hosts each widget in an activity window,
 * and prints and saves each screen.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The home screen's part, as Android plays it: it places and removes widgets by sending their
 * providers the system's widget broadcasts, and shows what a widget draws. Run on its own (see the
 * README), start() opens the launcher screen, adds one of each widget, starts the ClockService
 * that they ask for, and prints and saves what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    /**
     * Every widget provider, in the order start() adds and shows them. A provider missing here is
     * left out of the demo run.
     */
    static final List<Class<? extends AppWidgetProvider>> PROVIDERS = Arrays.asList(
            NewAppWidget.class, NewAppWidget2.class, NewAppWidget2x1.class, NewAppWidget2x2.class,
            NewAppWidget3x2.class, NewAppWidget3x2_bicycle.class,
            NewAppWidget3x2_hatandmoustache.class, NewAppWidget3x2_hatandmoustache_two.class,
            NewAppWidget3x2_hourbig.class, NewAppWidget4x1.class, NewAppWidget4x1_timetop.class,
            NewAppWidget4x3_bicycle.class, NewAppWidget4x3_hatandmoustache.class,
            NewAppWidget4x3_hatandmoustache_two.class);

    /**
     * Ids start at 1 and only grow, so each added widget gets an id that no earlier add used.
     */
    private static int nextWidgetId = 1;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(context());
    }

    /** Adds one instance of the provider: ENABLED for its first instance, then UPDATE. */
    static int addWidget(Class<? extends AppWidgetProvider> provider) {
        ComponentName component = new ComponentName(context(), provider);
        // Counted before binding; afterwards the new id would already be listed and ENABLED would
        // never be sent.
        boolean first = widgets().getAppWidgetIds(component).length == 0;
        int id = nextWidgetId++;
        // Without this permission bindAppWidgetIdIfAllowed refuses, and getAppWidgetIds would
        // never list the id.
        shadowOf(widgets()).setAllowedToBindAppWidgets(true);
        widgets().bindAppWidgetIdIfAllowed(id, component);
        if (first) {
            // The first add of NewAppWidget gets ENABLED and then UPDATE with its id. A second add
            // of the same provider gets only UPDATE.
            deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** Removes the provider's last instance: the id goes from the home screen, then DELETED and DISABLED. */
    static void removeLastWidget(Class<? extends AppWidgetProvider> provider, int id) {
        // The id is removed from the shadow's map first, so getAppWidgetIds, as read by
        // ClockService.widgetsPlaced, no longer counts it while DELETED and DISABLED are handled.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(widgets()), "widgetInfos").remove(id);
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    /**
     * Delivers an explicit widget broadcast to the provider's manifest receiver alone, as Android
     * does (Robolectric's sendBroadcast also hands it to every receiver whose filter matches).
     */
    static void deliver(Class<? extends AppWidgetProvider> provider, Intent intent) {
        intent.setComponent(new ComponentName(context(), provider));
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Exact class match, so another widget's receiver, even a subclass, does not also get
            // the broadcast.
            if (receiver.broadcastReceiver.getClass() == provider) {
                receiver.broadcastReceiver.onReceive(context(), intent);
            }
        }
        // Drained so the work the provider posted has run when deliver returns.
        idle();
    }

    static void broadcast(Intent intent) {
        // Robolectric queues broadcasts on the main looper, so idle() is what actually runs the
        // receivers.
        context().sendBroadcast(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static View viewOf(int widgetId) {
        // The view the shadow manager built from the last RemoteViews given for that id.
        return shadowOf(widgets()).getViewFor(widgetId);
    }

    /** The view in the tree that shows the text, as a person finds a button by its label. */
    static View withText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches the plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins, and null means no view in the tree
            // shows the text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void start() throws IOException {
        // The host's clock starts at 1970: the home screen shows the real time.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Launcher screen: " + describe(main.getWindow().getDecorView()));
        save(main.getWindow().getDecorView(), new File(screens, "MainActivity.png"));

        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            addWidget(provider);
        }
        // Each widget's first instance asked for the clock: Android hands every request to one service.
        ServiceController<ClockService> clock = Robolectric.buildService(ClockService.class).create();
        Intent request;
        int startId = 0;
        // Each queued request becomes the next start command. startId ends as the number of
        // requests, which is the count printed below.
        while ((request = nextStartedService()) != null) {
            clock.withIntent(request).startCommand(0, ++startId);
        }
        System.out.println("ClockService: " + startId + " start requests, in the foreground: "
                + (shadowOf(clock.get()).getLastForegroundNotification() != null));

        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            // The first id of each provider, the one added above.
            int id = widgets().getAppWidgetIds(new ComponentName(context(), provider))[0];
            View view = viewOf(id);
            // A home screen shows the widget in its window, where the TextClocks start ticking.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            host.getWindow().getDecorView().setBackgroundColor(Color.DKGRAY);
            host.setContentView(view);
            // Drained so the work done when the view is attached has run before it is described
            // and saved.
            idle();
            System.out.println(provider.getSimpleName() + ": " + describe(view));
            save(host.getWindow().getDecorView(), new File(screens, provider.getSimpleName() + ".png"));
        }
    }

    /** The texts and images that a person sees in the view. */
    private static String describe(View view) {
        // Views that are not visible add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String kind = view instanceof Button ? "button " : "";
            // A TextView returns at once without its children. The trailing space keeps the joined
            // parts apart.
            return kind + "\"" + ((TextView) view).getText() + "\" ";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Named by the view's id entry, because a drawable has no readable label.
            return "[image " + view.getResources().getResourceEntryName(view.getId()) + "] ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(describe(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static void save(View view, File file) throws IOException {
        // Drawn at the laid-out size, and createBitmap throws if either side is 0, so the view
        // must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
