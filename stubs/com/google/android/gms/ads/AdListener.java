// Stand-in for the Google Mobile Ads SDK, which is not served here: the callbacks the app overrides.
package com.google.android.gms.ads;

/**
 * The real AdListener also has onAdOpened and onAdLeftApplication; they are absent here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
