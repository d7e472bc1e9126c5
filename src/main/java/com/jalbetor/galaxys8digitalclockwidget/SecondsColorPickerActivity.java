/*
 * Lets the user choose the colour of the seconds text. Each pick in the ColorPickerView writes "#"
 * plus its code into a text view and tints the layout background. Pressing back shows an
 * interstitial ad if one has loaded, stores that code under "seconds_color" for the widget, and
 * closes. Three click handlers change the picker's palette, move its selector to a random point,
 * or swap its selector image.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SecondsColorPickerActivity extends Activity {

    private ColorPickerView colorPickerView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Both flags start false, so the first click of either button shows the alternate image, and
     * each later click swaps back.
     */
    private boolean paletteShown = false;
    private boolean selectorShown = false;
    private TextView colorCodeText;

    @Override
    public void onBackPressed(){
        // The ad is shown only if it has finished loading; either way the colour is saved and the
        // activity closes.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Stored as "#" plus the picker's code, which the widget reads back through
        // Color.parseColor, once a colour is selected. commit writes synchronously, so the value
        // is on disk before finish.
        if (colorCodeText != null) {
            editor.putString("seconds_color",colorCodeText.getText().toString());
        }
        editor.commit();
        // super.onBackPressed is not called, so finish alone closes the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpickerlayout);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest2 = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest2);

        colorPickerView = findViewById(R.id.colorPickerView);
        colorPickerView.setColorListener(new ColorPickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // The text view stays null until the first selection, which is what onBackPressed
                // tests before saving.
                colorCodeText = findViewById(R.id.textView);
                colorCodeText.setText("#"+colorPickerView.getColorHtml());

                LinearLayout layout = findViewById(R.id.linearLayout);
                // The background uses the listener's colour argument, while the text uses the
                // picker's code string.
                layout.setBackgroundColor(color);

            }
        });
    }

    public void palette(View v) {
        colorPickerView.setPaletteDrawable(ContextCompat.getDrawable(this,
                paletteShown ? R.drawable.palette : R.drawable.palettebar));
        paletteShown = !paletteShown;
    }

    public void points(View v) {
        // Math.random is in [0, 1), so x falls in 100–699 and y in 150–549.
        int x = 100 + (int) (Math.random() * 600);
        int y = 150 + (int) (Math.random() * 400);

        colorPickerView.setSelectorPoint(x, y);
    }

    public void selector(View v) {
        colorPickerView.setSelectorDrawable(ContextCompat.getDrawable(this,
                selectorShown ? R.drawable.wheel : R.drawable.wheel_dark));
         selectorShown = !selectorShown;
    }
}
