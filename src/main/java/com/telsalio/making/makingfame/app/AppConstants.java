/*
 * Holds app-wide constants, all fixed when the class loads: the public Pictures path, an app
 * folder under it named by app_name, and the two external storage permissions. appImagePath reads
 * GApplication's instance, so this class must load after GApplication.onCreate.
 */
package com.telsalio.making.makingfame.app;

import android.Manifest;
import android.os.Environment;

import com.facebook.messenger.possession.android.R;

public class AppConstants {
    public static final String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public static final String appImagePath = picturesPath + "/" + GApplication.getInstance().getString(R.string.app_name);

    public static final String storagePermissions[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
