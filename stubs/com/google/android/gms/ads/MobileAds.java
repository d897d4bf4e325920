// Stand-in for the Google Mobile Ads SDK, which is not served here: there is no service to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Ignores both arguments, unlike the real initialize, which starts the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
