// Stand-in for the Google Mobile Ads SDK, which is not served here: a request carries nothing, as
// there is no ad server to send it to.
package com.google.android.gms.ads;

/**
 * The Builder only builds; the real one also takes keywords and test devices.
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
