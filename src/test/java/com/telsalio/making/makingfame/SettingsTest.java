/*
 * Drives the settings screen through Robolectric and checks that each control changes both what is
 * shown and the matching PreferenceHelper value. One test walks the option rows in turn: avatar
 * scale type, hiding the bar on capture, the away message, the chat margin slider and the help
 * mail. Another follows a chat colour from the picker screen back to settings and into a newly
 * built chat screen. A third checks that an empty away message is refused. Robolectric gives every
 * test fresh preferences, so the assertions rely on the defaults: scale type 1, both boxes
 * unchecked and a margin of 8.
 */
package com.telsalio.making.makingfame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings screen, colour picker and the chat screen's colour.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs the activity through create, start, resume and first layout. It then drains the paused
     * main looper, so anything posted during start-up has run before the test reads views.
     */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends one touch event at the vertical middle of the view, so only x matters. x is in the
     * view's own pixels: 0 is its left edge and getWidth() its right edge.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    /** Loads a 40x20 picture as a 10x10 avatar; Picasso batches its result on a delayed message. */
    private static Bitmap avatar(Activity activity, File file) throws Exception {
        ImageView image = new ImageView(activity);
        ImageUtils.loadImage(activity, file.getPath(), activity, 10, 10, image);
        // Waits up to 100 rounds. Each round sleeps 20 ms of real time for the background decode,
        // then advances the paused main looper 50 ms so the delayed batch is delivered. If no
        // drawable appears after about 2 s, the cast below yields null and getBitmap throws a
        // NullPointerException rather than failing an assertion.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void optionRowsFlipPreferencesAndRedraw() throws Exception {
        SettingActivity activity = open();
        // Only the 2:1 shape of this PNG matters, since the avatar checks compare heights.
        File file = new File(activity.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView scale = (TextView) activity.findViewById(R.id.tv_profile_image_scale);
        assertEquals(activity.getString(R.string.setting_profile_image_scaletype_1), scale.getText().toString());
        // Scale type 1 fits the whole picture inside 10x10 and keeps its ratio: 40x20 scaled by
        // 10/40 gives 10x5, so the height is 5.
        assertEquals(5, avatar(activity, file).getHeight());
        activity.findViewById(R.id.lin_profile_image_scale).performClick();
        assertEquals(activity.getString(R.string.setting_profile_image_scaletype_2), scale.getText().toString());
        // After the row click, a new load fills the whole 10x10 box, so the height is 10. The type
        // stored by the click reaches loads made afterwards.
        assertEquals(10, avatar(activity, file).getHeight());

        CheckBox hideBar = (CheckBox) activity.findViewById(R.id.checkbox_hide_bar_screen_capture);
        // Clicking the row, not the box, sets both the box and the stored flag. The second click
        // proves the row flips the value rather than only setting it true.
        activity.findViewById(R.id.lin_hide_bar_screen_capture).performClick();
        assertTrue(hideBar.isChecked() && PreferenceHelper.isHideBarScreenCapture(activity));
        activity.findViewById(R.id.lin_hide_bar_screen_capture).performClick();
        assertFalse(hideBar.isChecked() || PreferenceHelper.isHideBarScreenCapture(activity));

        CheckBox active = (CheckBox) activity.findViewById(R.id.checkbox_active_option);
        View messageRow = activity.findViewById(R.id.lin_active_option_message);
        // The message row follows the option: hidden while it is off, shown as soon as the row
        // click turns it on, and hidden again when it is turned off.
        assertEquals(View.GONE, messageRow.getVisibility());
        activity.findViewById(R.id.lin_active_option).performClick();
        assertTrue(active.isChecked() && PreferenceHelper.isActiveOption(activity));
        assertEquals(View.VISIBLE, messageRow.getVisibility());
        ((EditText) activity.findViewById(R.id.et_active_option_message)).setText("Busy");
        // Saving stores the typed text and confirms with the save toast.
        activity.findViewById(R.id.btn_save_active_option_message).performClick();
        assertEquals("Busy", PreferenceHelper.getActiveOptionMessage(activity));
        assertEquals(activity.getString(R.string.save), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.lin_active_option).performClick();
        assertFalse(active.isChecked() || PreferenceHelper.isActiveOption(activity));
        assertEquals(View.GONE, messageRow.getVisibility());

        // Drag the margin slider (max 20, stored 8) to its right end.
        View seekBar = activity.findViewById(R.id.seekbar_chat_margin);
        TextView sample = (TextView) activity.findViewById(R.id.tv_chat_margin_sample);
        View sampleRow = activity.findViewById(R.id.lin_chat_margin_sample);
        float density = activity.getResources().getDisplayMetrics().density;
        // The padding is the stored margin in dp, truncated to pixels. At density 1.5 the default
        // 8 would give 12.
        assertEquals((int) (8 * density), sample.getPaddingTop());
        assertEquals(View.GONE, sampleRow.getVisibility());
        // Pressing at the middle and then moving to the right edge drags the thumb to its maximum,
        // 20.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth());
        // While the thumb is held, the sample row shows and its padding follows the progress live,
        // but the stored margin stays 8.
        assertEquals(View.VISIBLE, sampleRow.getVisibility());
        assertEquals((int) (20 * density), sample.getPaddingTop());
        assertEquals((int) (20 * density), sample.getPaddingBottom());
        assertEquals(8, PreferenceHelper.getChatMarginTopBottom(activity));
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth());
        // The new margin is written only once the touch ends.
        assertEquals(20, PreferenceHelper.getChatMarginTopBottom(activity));

        // Registers one handler for the exact mailto intent that the help button sends, so the
        // shadow package manager resolves it to an activity.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.mail_to))), mailApp);
        activity.findViewById(R.id.btn_help_me).performClick();
        // The mail intent is sent wrapped in a chooser, with the SENDTO intent itself under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.mail_to), mail.getDataString());
        // The subject is the string_email_question format filled with the app name.
        assertEquals(activity.getString(R.string.string_email_question, activity.getString(R.string.app_name)),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pickedColourIsStoredAndUsedByChat() {
        SettingActivity activity = open();
        // The colour row opens ColorPickerActivity for a result. The picker is then built from
        // that same intent.
        activity.findViewById(R.id.lin_chat_color).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ColorPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        LinearLayout colours = (LinearLayout) picker.findViewById(R.id.lin_colors);
        // There are 15 swatches. Child 4 stores colour 5, so a swatch's number is its child index
        // plus one. Picking also sets RESULT_OK and finishes the picker.
        assertEquals(15, colours.getChildCount());
        colours.getChildAt(4).performClick();
        assertEquals(5, PreferenceHelper.getChatColor(picker));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());

        int colour = ContextCompat.getColor(activity, R.color.chat_color_5);
        // Handing RESULT_OK back to the settings screen makes it repaint its swatch in
        // chat_color_5. The shadow matches the result to the request by its intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.iv_chat_color).getBackground()).getColor());

        // A chat screen built after the colour is stored uses that colour both as its theme's
        // colorPrimary and as the toolbar background.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TypedValue primary = new TypedValue();
        chat.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(colour, primary.data);
        assertEquals(colour, ((ColorDrawable) chat.findViewById(R.id.lin_tool_bar).getBackground()).getColor());
    }

    @Test
    public void emptyMessageIsRefused() {
        // These setters are called with a null context before any activity exists, so the test
        // passes only if PreferenceHelper accepts that.
        PreferenceHelper.setActiveOption(null, true);
        PreferenceHelper.setActiveOptionMessage(null, "Away");
        SettingActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_active_option_message)).setText("");
        activity.findViewById(R.id.btn_save_active_option_message).performClick();
        // An empty message is refused with the toast_message text, and the stored Away is kept.
        assertEquals(activity.getString(R.string.toast_message), ShadowToast.getTextOfLatestToast());
        assertEquals("Away", PreferenceHelper.getActiveOptionMessage(activity));
    }
}
