/*
 * Settings screen whose rows flip or edit values kept by PreferenceHelper. Each click handler
 * writes the new value first and then calls updateViews, which re-reads the preferences to set the
 * scale label, checkboxes, accent color swatch and message row visibility. The chat margin seek
 * bar previews its value live in a sample text and stores it only when a touch ends. The color row
 * delegates to ColorPickerActivity and redraws on return. A banner ad is loaded in initViews and
 * follows the activity lifecycle.
 */
package com.telsalio.making.makingfame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout scaleOption;
    private LinearLayout hideBarOption;
    private LinearLayout chatColorOption;
    private CheckBox hideBarCheckBox;
    private TextView scaleLabel;
    private ImageView chatColorPreview;
    private LinearLayout activeOption;
    private CheckBox activeCheckBox;
    private LinearLayout activeMessageOption;
    private EditText messageEdit;
    private Button saveMessageButton;
    private Button helpButton;
    private AdView adView;

    private SeekBar chatMarginSeekBar;
    private LinearLayout chatMarginSampleContainer;
    private TextView chatMarginSampleText;

    /**
     * Request code that onActivityResult checks to redraw after the color picker returns.
     */
    private final int colorPickerRequest = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        updateViews();
    }

    private void initViews() {
        scaleOption = (LinearLayout) findViewById(R.id.lin_profile_image_scale);
        scaleOption.setOnClickListener(this);
        chatColorOption = (LinearLayout) findViewById(R.id.lin_chat_color);
        chatColorOption.setOnClickListener(this);
        scaleLabel = (TextView) findViewById(R.id.tv_profile_image_scale);
        chatColorPreview = (ImageView) findViewById(R.id.iv_chat_color);
        hideBarOption = (LinearLayout) findViewById(R.id.lin_hide_bar_screen_capture);
        hideBarOption.setOnClickListener(this);
        hideBarCheckBox = (CheckBox) findViewById(R.id.checkbox_hide_bar_screen_capture);
        activeOption = (LinearLayout) findViewById(R.id.lin_active_option);
        activeOption.setOnClickListener(this);
        activeCheckBox = (CheckBox) findViewById(R.id.checkbox_active_option);
        activeMessageOption = (LinearLayout) findViewById(R.id.lin_active_option_message);
        messageEdit = (EditText) findViewById(R.id.et_active_option_message);
        messageEdit.setText(PreferenceHelper.getActiveOptionMessage(this));
        // Puts the cursor after the stored message text.
        messageEdit.setSelection(PreferenceHelper.getActiveOptionMessage(this).length());
        saveMessageButton = (Button) findViewById(R.id.btn_save_active_option_message);
        saveMessageButton.setOnClickListener(this);
        helpButton = (Button) findViewById(R.id.btn_help_me);
        helpButton.setOnClickListener(this);
        chatMarginSampleContainer = (LinearLayout) findViewById(R.id.lin_chat_margin_sample);
        chatMarginSampleText = (TextView) findViewById(R.id.tv_chat_margin_sample);
        // The stored margin is in dp; multiplying by display density and truncating gives pixels.
        // For example, 8 dp at density 2.0 is 16 px, and 3 dp at 1.5 is 4.5, cut to 4 px.
        final int dpValue = (int) (PreferenceHelper.getChatMarginTopBottom(this) * getResources().getDisplayMetrics().density);
        // Only top and bottom change; left and right keep their layout padding.
        chatMarginSampleText.setPadding(chatMarginSampleText.getPaddingLeft(), dpValue,
                chatMarginSampleText.getPaddingRight(), dpValue);
        chatMarginSeekBar = (SeekBar) findViewById(R.id.seekbar_chat_margin);
        // Progress is set before the listener is attached, so this initial value does not fire
        // onProgressChanged; the padding set above covers the first draw.
        chatMarginSeekBar.setProgress(PreferenceHelper.getChatMarginTopBottom(this));
        chatMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same dp-to-pixel conversion as at startup, run on every change whether or not it
                // came from the user.
                chatMarginSampleText.setPadding(chatMarginSampleText.getPaddingLeft(),
                        (int) (progress * getResources().getDisplayMetrics().density),
                        chatMarginSampleText.getPaddingRight(),
                        (int) (progress * getResources().getDisplayMetrics().density));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The sample is revealed on the first touch and is not hidden again by this
                // activity.
                chatMarginSampleContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved only here, so the preference holds the position where the
                // touch was released rather than each intermediate step.
                PreferenceHelper.setChatMarginTopBottom(SettingActivity.this, seekBar.getProgress());
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_profile_image_scale:
                // Each toggle row writes the negation of the stored value and then redraws from
                // preferences.
                PreferenceHelper.setProfileImageScaleType(this,
                        !PreferenceHelper.isProfileImageScaleType(this));
                updateViews();
                break;
            case R.id.lin_chat_color:
                startActivityForResult(new Intent(this, ColorPickerActivity.class), colorPickerRequest);
                break;
            case R.id.lin_hide_bar_screen_capture:
                PreferenceHelper.setHideBarScreenCapture(this,
                        !PreferenceHelper.isHideBarScreenCapture(this));
                updateViews();
                break;
            case R.id.lin_active_option:
                PreferenceHelper.setActiveOption(this,
                        !PreferenceHelper.isActiveOption(this));
                updateViews();
                break;
            case R.id.btn_save_active_option_message:
                // An empty message is refused with a toast, and the stored message is kept.
                if (messageEdit.getText().length() > 0) {
                    PreferenceHelper.setActiveOptionMessage(this, messageEdit.getText().toString());
                    updateViews();
                    Toast.makeText(this, getString(R.string.save), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.toast_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_help_me:
                try {
                    // Tries a mailto SENDTO intent first. If no app resolves it, the thrown
                    // exception routes to the catch, which builds a plain ACTION_SEND instead.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.setType("text/html");
                    emailIntent.setData(Uri.parse("mailto:" + getString(R.string.mail_to)));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.string_email_question, getString(R.string.app_name)));
                    // The chooser itself always starts, so a missing mail app is checked here.
                    if (emailIntent.resolveActivity(getPackageManager()) == null) {
                        throw new ActivityNotFoundException();
                    }
                    startActivity(Intent.createChooser(emailIntent,
                            getString(R.string.string_email_send)));
                } catch (ActivityNotFoundException exNoGmailApp) {
                    // Fallback used when no app handles the mailto intent: the address moves into
                    // EXTRA_EMAIL as a one-element array, and the type is plain text.
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.string_email_question, getString(R.string.app_name)));
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_to)});
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.string_email_send)));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws whatever the result code is, so a cancelled pick simply redraws the current
        // accent color.
        if (requestCode == colorPickerRequest) {
            updateViews();
        }
    }

    /**
     * Redraws every preference-backed widget from stored values, so it can follow any single
     * change. The swatch resolves the color resource returned by getAccentColorRes, and the
     * message row is shown only while the active option is on.
     */
    @SuppressWarnings("deprecation")
    private void updateViews() {
        this.scaleLabel.setText(PreferenceHelper.isProfileImageScaleType(this) ?
                R.string.setting_profile_image_scaletype_2 :
                R.string.setting_profile_image_scaletype_1);
        this.chatColorPreview.setBackgroundColor(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
        this.hideBarCheckBox.setChecked(PreferenceHelper.isHideBarScreenCapture(this));
        this.activeCheckBox.setChecked(PreferenceHelper.isActiveOption(this));
        if(PreferenceHelper.isActiveOption(this)){
            activeMessageOption.setVisibility(View.VISIBLE);
        } else activeMessageOption.setVisibility(View.GONE);
    }

    /**
     * Destroys the banner and clears the field so the null checks in onPause and onResume skip it.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * The banner pauses before the activity does, and onResume resumes it only after super,
     * mirroring the order.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
