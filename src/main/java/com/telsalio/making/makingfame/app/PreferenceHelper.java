/*
 * Wraps the default SharedPreferences with typed getters and setters for the app's settings, each
 * setting under one fixed key. The six generic methods get the preferences from the given context,
 * or from the GApplication instance when the context is null. Each named setting calls one of them
 * with its key and default. Writes use apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.telsalio.making.makingfame.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.messenger.possession.android.R;

public class PreferenceHelper {

    public static void putBoolean(Context context, String key, boolean value) {
        // A null context falls back to the application, which only works once
        // GApplication.onCreate has set its instance.
        SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(context == null ? GApplication.getInstance() : context));
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        // apply returns without waiting for the disk write, yet a read right after already sees
        // the new value.
        edit.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(context == null ? GApplication.getInstance() : context));
        return preferences.getBoolean(key, defValue);
    }


    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(context == null ? GApplication.getInstance() : context));
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(context == null ? GApplication.getInstance() : context));
        return preferences.getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(context == null ? GApplication.getInstance() : context));
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = (PreferenceManager.getDefaultSharedPreferences(context == null ? GApplication.getInstance() : context));
        return preferences.getString(key, defValue);

    }

    //is the first run of this application
    public static void setFirstRun(Context context, boolean isFirst) {
        putBoolean(context, "first_run_application", isFirst);
    }
    public static boolean isFirstRun(Context context) {
        // Defaults to true, so every launch counts as the first until GApplication stores false
        // after seeding.
        return getBoolean(context, "first_run_application", true);
    }

    public static void setUserNickName(Context context, String name) {
        putString(context, "user_nick_name", name);
    }
    public static String getUserNickName(Context context) {
        return getString(context, "user_nick_name", "");
    }

    public static void setUserUri(Context context, String uri) {
        putString(context, "user_uri", uri);
    }
    public static String getUserUri(Context context) {
        return getString(context, "user_uri", "");
    }

    public static void setTapTargetMain(Context context, boolean isFirst) {
        putBoolean(context, "tap_target_main", isFirst);
    }
    public static boolean isTapTargetMain(Context context) {
        // Both tap-target flags read true on a fresh install and stay true until set to false.
        return getBoolean(context, "tap_target_main", true);
    }

    public static void setTapTargetChat(Context context, boolean isFirst) {
        putBoolean(context, "tap_target_chat", isFirst);
    }
    public static boolean isTapTargetChat(Context context) {
        return getBoolean(context, "tap_target_chat", true);
    }

    public static void setCloseDialogRate(Context context, int rate) {
        putInt(context, "close_dialog_rate", rate);
    }
    public static int getCloseDialogRate(Context context) {
        return getInt(context, "close_dialog_rate", 0);
    }

    public static void setProfileImageScaleType(Context context, boolean centerCrop) {
        putBoolean(context, "profile_image_scaletype", centerCrop);
    }

    public static boolean isProfileImageScaleType(Context context) {
        return getBoolean(context, "profile_image_scaletype", false);
    }

    public static void setChatColor(Context context, int chatColor) {
        putInt(context, "chat_color", chatColor);
    }
    public static int getChatColor(Context context) {
        // Defaults are chat color 1 and top/bottom margin 8 when unset; both are plain ints, and
        // no range is checked here.
        return getInt(context, "chat_color", 1);
    }

    public static void setHideBarScreenCapture(Context context, boolean hideBar) {
        putBoolean(context, "hide_bar_screen_capture", hideBar);
    }

    public static boolean isHideBarScreenCapture(Context context) {
        return getBoolean(context, "hide_bar_screen_capture", false);
    }

    public static void setChatMarginTopBottom(Context context, int margin) {
        putInt(context, "chat_margin_top_bottom", margin);
    }
    public static int getChatMarginTopBottom(Context context) {
        return getInt(context, "chat_margin_top_bottom", 8);
    }

    public static void setActiveOption(Context context, boolean isActive) {
        putBoolean(context, "active_option", isActive);
    }

    public static boolean isActiveOption(Context context) {
        return getBoolean(context, "active_option", false);
    }

    public static void setActiveOptionMessage(Context context, String message) {
        putString(context, "active_option_message", message);
    }
    public static String getActiveOptionMessage(Context context) {
        // The default is read from resources on each call, in the current language. Because
        // context is dereferenced directly for it, this getter, unlike the others, needs a
        // non-null context.
        return getString(context, "active_option_message", context.getString(R.string.setting_active_option_message_default));
    }
}
