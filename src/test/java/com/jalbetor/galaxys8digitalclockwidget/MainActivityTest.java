/*
 * Drives the launcher activity: its preview carousel, its ad setup, the rating prompt, and the
 * exit and back buttons. The prompt's counters live in the apprater preferences. Exit and back
 * either offer the upgrade or, once the paid package exists, close the screen or open the paid
 * app. Time passes by moving the stored first-launch time back, not by changing the clock. The
 * paid app is a package, and where needed a launcher activity, registered with the shadow package
 * manager.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.dkj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package name of the paid app, looked up to decide between the upgrade offer and closing.
     */
    private static final String PAID = "com.jalbetor.galaxys8digitalclockwidgetpaid";

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences rater() {
        return HomeScreen.context().getSharedPreferences("apprater", 0);
    }

    /** Moves the recorded first launch back, as if that much time had passed since. */
    private static void hoursPass(int hours) {
        // Long arithmetic, so large values cannot overflow: 600 hours is 2,160,000,000 ms, beyond
        // the int limit of 2,147,483,647. For 25 hours the time moves back 90,000,000 ms.
        rater().edit().putLong("date_firstlaunch", rater().getLong("date_firstlaunch", 0) - hours * 3600000L).commit();
    }

    private static View promptButton(String text) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Also asserts that the latest dialog is still showing; returns null if no view in it
        // shows the text.
        return HomeScreen.withText(prompt.getWindow().getDecorView(), text);
    }

    private static void installPaidApp() {
        PackageInfo paid = new PackageInfo();
        paid.packageName = PAID;
        // A PackageInfo with only a name, enough for a lookup of the package to succeed. It has no
        // activities to start.
        shadowOf(HomeScreen.context().getPackageManager()).installPackage(paid);
    }

    @Test
    public void nextCyclesThroughTheThreePreviewsAndWraps() {
        MainActivity main = launch();
        int[] colors = {Color.rgb(198, 40, 40), Color.rgb(46, 125, 50), Color.rgb(21, 101, 192),
                Color.rgb(198, 40, 40)};
        for (int color : colors) {
            ImageView image = main.findViewById(R.id.imageview);
            assertEquals(color, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(100, 120));
            main.findViewById(R.id.nextbt).performClick();
        }
    }

    @Test
    public void adsSetUpWithoutAnAdAndTheTemplateStaysHidden() {
        MainActivity main = launch();
        HomeScreen.idle();
        assertNotNull(dkj.a().b);
        assertNotNull(dkj.a().d);
        // With no ad loaded, the native ad template stays GONE.
        assertEquals(View.GONE, main.findViewById(R.id.my_template).getVisibility());
    }

    @Test
    public void ratingPromptComesOnTheSecondLaunchADayLaterAndRateOpensTheStore() {
        launch();
        // The first launch only records itself and shows no prompt.
        assertNull(ShadowDialog.getLatestDialog());
        hoursPass(25);
        launch();
        View remind = promptButton("Remind me later");
        ViewGroup buttons = (ViewGroup) remind.getParent();
        // The button placed just before Remind me later in the same row, the rate button, is
        // clicked by position.
        buttons.getChildAt(buttons.indexOfChild(remind) - 1).performClick();
        assertEquals(Uri.parse("market://details?id=com.jalbetor.galaxys8digitalclockwidget"),
                HomeScreen.nextStartedActivity().getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Rating did not turn the prompt off: the next launch shows it again, and Remind me later
        // just closes it.
        launch();
        promptButton("Remind me later").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingPromptWaitsADayAfterTheFirstLaunch() {
        launch();
        hoursPass(5);
        launch();
        // Five hours is under a day, so the second launch shows no prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noThanksStopsTheRatingPromptForGood() {
        launch();
        hoursPass(25);
        launch();
        promptButton("No, thanks").performClick();
        assertTrue(rater().getBoolean("dontshowagain", false));
        // Cleared so the null check below sees only dialogs from the third launch.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // The third launch is not counted once the prompt is off for good.
        assertEquals(2, rater().getLong("launch_count", 0));
    }

    @Test
    public void withoutThePaidAppExitAndBackOfferTheUpgrade() {
        MainActivity main = launch();
        main.onBackPressed();
        // Back is held: the screen stays open and shows the upgrade dialog instead.
        assertFalse(main.isFinishing());
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade To Premium Version", shadowOf(upgrade).getTitle().toString());
        upgrade.dismiss();

        main.findViewById(R.id.exitbt).performClick();
        upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        // The negative button closes the screen without opening any store page.
        upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HomeScreen.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void installOpensTheStoreOrElseTheWebPage() {
        MainActivity main = launch();
        main.findViewById(R.id.exitbt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeScreen.idle();
        // The store app's market link is tried first.
        assertEquals("market", HomeScreen.nextStartedActivity().getData().getScheme());

        // No store app: the https page opens in a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + PAID));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.findViewById(R.id.exitbt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeScreen.idle();
        assertEquals(web.getData(), HomeScreen.nextStartedActivity().getData());
    }

    @Test
    public void withThePaidAppExitAndBackCloseTheScreen() {
        installPaidApp();
        MainActivity main = launch();
        main.findViewById(R.id.exitbt).performClick();
        // With the paid package present, exit finishes at once and no dialog is ever built.
        assertTrue(main.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main = launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void paidAppInstalledWhileTheScreenIsOpenIsStartedOnExit() {
        MainActivity main = launch();
        // Installed after launch, so this only works if the check for the paid app runs when exit
        // is pressed.
        installPaidApp();
        ComponentName launcher = new ComponentName(PAID, PAID + ".MainActivity");
        // A MAIN/LAUNCHER activity lets a launch intent for the paid package resolve.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        main.findViewById(R.id.exitbt).performClick();
        // Exit starts the paid app's launcher activity instead of offering the upgrade.
        assertEquals(launcher, HomeScreen.nextStartedActivity().getComponent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
