package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Stand-in for the Mobile Ads SDK (not served by any registry): the native ad template view; it is only shown once an ad has loaded, which never happens. */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is empty here, so no ad content is shown; the library's template fills its child views
     * from the ad.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
