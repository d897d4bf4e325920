// Stand-in for the Fabric SDK, which is not served here: it keeps the kits it is given and sends
// nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * Starts none of the kits, unlike the real Fabric.with, which initializes them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
