/*
 * Runs the app's launcher screen: it counts launches to decide whether to show a rate prompt,
 * checks whether the paid package is installed, starts the Mobile Ads SDK, loads a native and a
 * banner ad, and lets the user page through screenshots with a Next button. The
 * paidVersionInstalled flag is set once in onCreate and decides what Exit and Back do. When the
 * paid package is present they finish; otherwise they call openPaidVersion, which launches the
 * paid app or offers to install it from the Play Store. Launch counts and the rate-prompt opt-out
 * live in the "apprater" shared preferences file.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.dhs;
import com.google.android.gms.internal.ads.dhy;
import com.google.android.gms.internal.ads.die;
import com.google.android.gms.internal.ads.djl;
import com.google.android.gms.internal.ads.dkj;
import com.google.android.gms.internal.ads.dkl;
import com.google.android.gms.internal.ads.dkn;
import com.google.android.gms.internal.ads.dkp;
import com.google.android.gms.internal.ads.dle;
import com.google.android.gms.internal.ads.dlp;
import com.google.android.gms.internal.ads.dmb;
import com.google.android.gms.internal.ads.iq;
import com.google.android.gms.internal.ads.iv;
import com.google.android.gms.internal.ads.vk;
import com.google.android.gms.internal.ads.vv;

/**
 * Implements View.OnClickListener so the activity itself can serve as a click handler; its onClick
 * only finishes.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    

    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * The order here is the order the Next button cycles through.
     */
    private Integer[] screenImages = {
            R.drawable.screen_one,
            R.drawable.screen_two,
            R.drawable.screen_three

    };
    /**
     * Index into screenImages of the screenshot now shown; the Next handler's wrap keeps it in
     * 0..length-1.
     */
    private int screenIndex = 0;
    /**
     * Assigned only when a native ad loads, so it stays null until then.
     */
    private TemplateView nativeAdTemplate;
    /**
     * Read once in onCreate and never refreshed, so installing or removing the paid app while this
     * activity lives does not change Exit and Back until the activity is recreated.
     */
    private boolean paidVersionInstalled;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The light-status-bar flag asks for dark status bar icons and is only honoured from API
        // 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        
        setContentView(R.layout.activity_main);

        // Stays false unless both SDK flags checked below allow it. While false, it forces the
        // fallback branch further down.
        boolean initAvailable = false;

        // if it's the first launch, save the date in shared preferences
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        // Once the user taps "No, thanks", this whole block is skipped, so the launch counter
        // stops advancing as well.
        if (!prefs.getBoolean("dontshowagain", false))
        {
            SharedPreferences.Editor editor = prefs.edit();

            // increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero is the default when the key is absent, so it marks a first launch; the current
            // time is stored then and never overwritten afterwards.
            if (date_firstLaunch == 0)
            {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // wait at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT)
            {
                // Both gates must pass. With 2 launches and 1 day, the int-times-long product is
                // 86,400,000 ms. A second launch 10 hours after the first shows nothing, while any
                // launch from the second on that comes at least 24 hours after the first shows the
                // dialog, again on every such launch until "No, thanks".
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT  * MILLIS_PER_DAY))
                {
                    // A plain Dialog built in code; its content is a vertical LinearLayout holding
                    // the message and then three buttons, added in that order.
                    Dialog dialog = new Dialog(this);
                    dialog.setTitle("Rate Galaxy S8 Digital Clock Widget");

                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    TextView tv = new TextView(this);
                    tv.setText("If you enjoy using Galaxy S8 Digital Clock Widget, please take a moment to rate it. Thanks for your support!");
                    // setWidth takes pixels, not dp, so the message width does not scale with
                    // screen density.
                    tv.setWidth(240);
                    tv.setPadding(4, 0, 4, 10);
                    tv.setTextColor(Color.WHITE);
                    ll.addView(tv);

                    Button b = new Button(this);
                    b.setText("Rate Galaxy S8 Digital Clock Widget");
                    b.setTextColor(Color.BLACK);
                    b.setBackgroundResource(R.drawable.button);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tries the Play Store app's market: scheme first; if no activity
                            // handles it, the catch opens the web page for the same package id.
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id=com.jalbetor.galaxys8digitalclockwidget"));
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalbetor.galaxys8digitalclockwidget")));
                            }
                            // The dialog closes either way, but the opt-out flag is not set, so
                            // the prompt shows again on the next launch that passes both gates.
                            dialog.dismiss();
                        }
                    });
                    ll.addView(b);

                    b = new Button(this);
                    b.setText("Remind me later");
                    b.setTextColor(Color.BLACK);
                    b.setBackgroundResource(R.drawable.button);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only dismisses; the counters keep their values, so the prompt
                            // returns on the next launch that passes both gates.
                            dialog.dismiss();
                        }
                    });
                    ll.addView(b);

                    b = new Button(this);
                    b.setText("No, thanks");
                    b.setTextColor(Color.BLACK);
                    b.setBackgroundResource(R.drawable.button);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reuses the outer editor, whose counter writes were already committed
                            // at the end of the block; this commit persists the opt-out flag that
                            // makes the block above skip on later launches.
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
                    ll.addView(b);

                    dialog.setContentView(ll);
                    dialog.show();
                }
            }
            // Runs right after show() returns, before the user answers, because the dialog does
            // not block; the new count and first-launch time are saved whether or not a prompt
            // appeared.
            editor.commit();
        }


        paidVersionInstalled = isPackageInstalled("com.jalbetor.galaxys8digitalclockwidgetpaid");

        // Empty callback, still handed to the initialization below, which may post it to run later
        // instead of calling it inline.
        OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };

        // Mobile Ads SDK initialization
        dkj settingManager = dkj.a();
        // The block runs only while settingManager.b is still null, under the lock on dkj.a_4, so
        // a later onCreate that finds b set skips it entirely.
        synchronized (dkj.a_4) {
            if (settingManager.b == null) {
                try {
                    iq.a().a(this, null);
                    dhs clientFactory = die.b();
                    settingManager.b = new dhy(clientFactory, this).a(this, false);
                    settingManager.b.a(new dkp(settingManager, initListener, (byte) 0));
                    settingManager.b.a(new iv());
                    settingManager.b.a();
                    settingManager.b.a(null, ObjectWrapper.wrap((Runnable) () -> settingManager.a(this)));
                    // The request configuration is forwarded only when at least one of the two
                    // fields of settingManager.c differs from -1.
                    if (settingManager.c.a != -1 || settingManager.c.b != -1) {
                        try {
                            settingManager.b.a(new dle(settingManager.c));
                        } catch (RemoteException e) {
                            vv.c("Unable to set request configuration parcel.", e);
                        }
                    }
                    dmb.a(this);
                    dlp<Boolean> initDisabledFlag = dmb.cV;
                    // initAvailable becomes true only when flag cV reads false and flag cW reads
                    // true; every other combination leaves it false.
                    if (!die.e().a(initDisabledFlag).booleanValue()) {
                        dlp<Boolean> initEnabledFlag = dmb.cW;
                        if (die.e().a(initEnabledFlag).booleanValue()) {
                            initAvailable = true;
                        }
                    }
                    // When initAvailable is false or b() returns true, initListener is handed over
                    // through a post instead of being called inline.
                    if (!initAvailable || settingManager.b()) {
                        vv.c("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.d = new dkn(settingManager);
                        vk.a.post(new dkl(settingManager, initListener));
                    }
                } catch (RemoteException e) {
                    // A RemoteException anywhere in the block is logged and swallowed; onCreate
                    // goes on to request ads either way.
                    vv.d("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        // Start loading the ad in the background.
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The template view is looked up and made visible only once an ad arrives.
                        nativeAdTemplate = findViewById(R.id.my_template);
                        nativeAdTemplate.setNativeAd(unifiedNativeAd);
                        nativeAdTemplate.setVisibility(View.VISIBLE);
                    }

                })
                .withAdListener(new AdListener() {
                    // Load failures are ignored, so the template keeps whatever visibility the
                    // layout gives it.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        // The native request and the banner request below are independent and both load
        // asynchronously.
        adLoader.loadAd(new AdRequest.Builder().build());

        adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);       

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Shows screenImages[0] at start, since screenIndex begins at 0.
        showCurrentScreen();

        Button nextButton = findViewById(R.id.nextbt);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                screenIndex++;

                // With three images, index 2 steps to 3, which equals the length, so it resets to
                // 0 and the first screenshot shows again.
                if (screenIndex == screenImages.length) {
                    screenIndex = 0;
                }

                showCurrentScreen();
            }
        });

        Button exitButton = findViewById(R.id.exitbt);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Exit closes only when the paid package was found in onCreate; otherwise it
                // routes to openPaidVersion and this activity stays open.
                if(paidVersionInstalled) {

                    finish();
                } else {
                    openPaidVersion();


                }

            }

        });
    }

    /**
     * A successful lookup means the package is installed, and NameNotFoundException means it is
     * not. GET_ACTIVITIES only widens what is fetched and does not change that yes/no answer.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();   

    }
    
    /**
     * Looks the ImageView up on every call and shows the drawable at screenIndex, so screenIndex
     * must already be in range.
     */
    private void showCurrentScreen() {
        ImageView imageView = findViewById(R.id.imageview);
        imageView
                .setImageResource(screenImages[screenIndex]);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the Exit button. super.onBackPressed is never called, so without the paid
        // package Back shows the upgrade path instead of leaving.
        if(paidVersionInstalled) {

            finish();
        }else {
            openPaidVersion();


        }



    }

    /**
     * Both rate-prompt thresholds must be met together. MILLIS_PER_DAY is a long, so the day
     * product in onCreate is computed in long arithmetic.
     */
    private static final int DAYS_UNTIL_PROMPT = 1;
    private static final int LAUNCHES_UNTIL_PROMPT = 2;
    private static final long MILLIS_PER_DAY = 86400000L; // 24 hours

    @Override
    public void onClick(View v) {

        // Closes the activity for any view that uses it as its click listener.
        finish();
    }
    
/**
 * Launches the paid app when it is installed and has a launcher intent; otherwise shows an upgrade
 * dialog pointing at its Play Store listing.
 */
public final void openPaidVersion(){
        
        PackageManager pm = this.getPackageManager();
    Intent intent;

    try {
    		// Throws NameNotFoundException when the package is missing, which jumps straight to
    		// the dialog.
    		pm.getPackageInfo("com.jalbetor.galaxys8digitalclockwidgetpaid", PackageManager.GET_ACTIVITIES);
    		intent = pm.getLaunchIntentForPackage("com.jalbetor.galaxys8digitalclockwidgetpaid");
    		// An installed package without a launcher activity yields null here; throwing the same
    		// exception sends that case to the dialog too.
    		if (null == intent) {
    		        throw new PackageManager.NameNotFoundException();
    		      }
    		      intent.addCategory(Intent.CATEGORY_LAUNCHER);
    		      startActivity(intent);
    		}

    		catch (PackageManager.NameNotFoundException e) {

    			// Cancelable, so Back closes only the dialog and leaves this activity open.
    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set title
               
                // set dialog message
                alertDialogBuilder
                        
                        .setTitle("Upgrade To Premium Version")
                      
                        .setCancelable(true)
                        .setPositiveButton("Install", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This listener sits on the positive button, so which is
                                // BUTTON_POSITIVE here and the else branch does not run.
                                if(which == DialogInterface.BUTTON_POSITIVE){
                                    try
                                    {
                                        // Same market-then-web fallback as the rate prompt, but
                                        // for the paid package; this activity is not finished
                                        // after the store opens.
                                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalbetor.galaxys8digitalclockwidgetpaid")));
                                    }
                                    catch (ActivityNotFoundException anfe)
                                    {
                                        MainActivity.this.startActivity(
                                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalbetor.galaxys8digitalclockwidgetpaid"))
                                        );


                                    }
                                } else {
                                    dialog.dismiss();
                                    MainActivity.this.finish();


                                }
                            }

                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This listener sits on the negative button, so which is
                                // BUTTON_NEGATIVE and only the else branch runs: dismiss, then
                                // close.
                                if(which == DialogInterface.BUTTON_POSITIVE){
                                    try
                                    {
                                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalbetor.galaxys8digitalclockwidgetpaid")));
                                    }
                                    catch (ActivityNotFoundException anfe)
                                    {
                                        MainActivity.this.startActivity(
                                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalbetor.galaxys8digitalclockwidgetpaid"))
                                        );


                                    }
                                } else {
                                    dialog.dismiss();
                                    MainActivity.this.finish();


                                }
                            }

                        })
                        .setIcon(R.drawable.galaxys8digitalclockwidgetpro)
                .setMessage("Enjoy Ads Free  Version!!"  + "\n\nGalaxy S8 Digital Clock Widget App Pro\n\nLike to install it?");
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();




    		}
        
        
    }
}
