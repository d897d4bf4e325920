// Stand-in for the Google Mobile Ads SDK, which is not served here: an interstitial that never
// fills. Loads go through a banner stand-in, so every load ends in
// onAdFailedToLoad(ERROR_CODE_NO_FILL) after loadAd has returned; isLoaded stays false and show
// does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final AdView loader;
    private String adUnitId;

    public InterstitialAd(Context context) {
        loader = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }

    /**
     * Unlike the real class, this never throws when no ad unit id was set; adUnitId is never read.
     */
    public void loadAd(AdRequest request) {
        loader.loadAd(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
