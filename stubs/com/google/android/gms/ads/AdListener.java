// Stand-in for the AdMob ad service, which can't be had here: the listener that InterstitialAd
// tells of a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
