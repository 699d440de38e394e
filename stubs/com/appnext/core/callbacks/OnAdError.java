// Stand-in for the Appnext ad service, which can't be had here: the callback that Interstitial
// tells of a failed load.
package com.appnext.core.callbacks;

public interface OnAdError {

    void adError(String error);
}
