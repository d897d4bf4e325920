/*
 * Sends permission requests under one fixed request code and checks results against that code, so
 * results of other requests reaching the same activity callback are rejected.
 */
package com.telsalio.making.makingfame.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the system for permissions and reads the answer to that request.
 */
public class PermissionHelper {

    private static final int REQUEST_PERMISSIONS = 200;

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
    }

    /**
     * True when the result answers this helper's request and grants every permission asked.
     */
    public boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as refused; requestCode 200 with results {0, -1} fails in
        // the loop, because -1 is not PERMISSION_GRANTED.
        if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
