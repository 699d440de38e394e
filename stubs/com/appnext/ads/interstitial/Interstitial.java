// Stand-in for the Appnext ad service, which can't be had here: no ad is ever available, and each
// load is logged under the tag "Interstitial" and reports its failure to the callback set at that
// time, as the service does when it has no ad.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {

    private OnAdError onAdError;

    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void loadAd() {
        Log.i("Interstitial", "loadAd");
        if (onAdError != null) {
            onAdError.adError("No Ads");
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
