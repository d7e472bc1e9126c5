/*
 * Lets the user pick the widget's minute colour. Each selection on the ColorPickerView writes a
 * hex label and tints a layout. Leaving with Back shows the interstitial if loaded, stores the
 * label text as "minute_clock_color" and closes. A banner and an interstitial ad are requested
 * when the screen is created.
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MinuteColorPickerActivity extends Activity {

  private InterstitialAd interstitialAd;
private ColorPickerView colorPickerView;
private TextView hexText;
private AdView adView;

@Override
public void onBackPressed() {

  		// Shown only if the interstitial has finished loading by now; the save and finish below
  		// run either way.
  		if(interstitialAd.isLoaded())
          interstitialAd.show();
      //Saving the color which we pick
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MinuteColorPickerActivity.this).edit();
	    // Saved as "#" plus the getColorHtml() text, once a colour is selected. NewAppWidget reads
	    // "minute_clock_color" with Color.parseColor, so this text must be in a form it accepts.
	    if (hexText != null) {
	        editor.putString("minute_clock_color", hexText.getText().toString());
	    }
	    editor.commit();
      finish();
}


@Override
protected void onCreate(Bundle savedInstanceState) 
{
super.onCreate(savedInstanceState);
setContentView(R.layout.colorpickerlayout);
adView = findViewById(R.id.adView);
AdRequest request = new AdRequest.Builder().build();
adView.loadAd(request);
  interstitialAd = new InterstitialAd(this);
interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
  interstitialAd.loadAd(new AdRequest.Builder().build());

colorPickerView = findViewById(R.id.colorPickerView);
colorPickerView.setColorListener(new ColorPickerView.ColorListener() 
{
@Override
public void onColorSelected(int color) 
{
hexText = findViewById(R.id.textView);
hexText.setText("#" + colorPickerView.getColorHtml());
LinearLayout linearLayout = findViewById(R.id.linearLayout);
linearLayout.setBackgroundColor(color);	
}
});
}

private boolean selectorToggled = false; 

private boolean paletteToggled = false;

public void palette(View view) 
{
// Alternates the palette image. The first tap, with the flag false, sets palettebar; the next sets
// palette, and so on.
colorPickerView.setPaletteDrawable(ContextCompat.getDrawable(this, paletteToggled ? R.drawable.palette : R.drawable.palettebar ));
paletteToggled = !paletteToggled;
}
public void selector(View view) 
{
colorPickerView.setSelectorDrawable(ContextCompat.getDrawable(this, selectorToggled ? R.drawable.wheel : R.drawable.wheel_dark ));
selectorToggled = !selectorToggled;
}public void points(View view) 
{
// Math.random() is in [0,1), so x lands in 100..699 and y in 150..549 before being handed to the
// picker.
int x = (int) (Math.random() * 600) + 100;
int y = (int) (Math.random() * 400) + 150;
colorPickerView.setSelectorPoint(x, y);
}

}
