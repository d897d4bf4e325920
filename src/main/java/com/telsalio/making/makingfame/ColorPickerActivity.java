/*
 * Builds one full-width colour strip per entry of ImageUtils.CHAT_COLORS at runtime; a tap writes
 * that strip's 1-based number through PreferenceHelper.setChatColor and closes the screen with
 * RESULT_OK.
 */
package com.telsalio.making.makingfame;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.util.ImageUtils;

/**
 * Shows the 15 chat colours; tapping one stores it and closes.
 */
public class ColorPickerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        setTitle(getString(R.string.pick_color));

        LinearLayout colorList = (LinearLayout) findViewById(R.id.lin_colors);
        // 48 dp turned into pixels by the screen density, so at density 2.0 each strip is 96 px
        // tall.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < ImageUtils.CHAT_COLORS.length; i++) {
            View colorView = new View(this);
            colorView.setBackgroundColor(ContextCompat.getColor(this, ImageUtils.CHAT_COLORS[i]));
            // stored as 1 to 15
            colorView.setTag(i + 1);
            colorView.setOnClickListener(this);
            colorList.addView(colorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreate is an Integer, so the cast holds; strip index 4 stores 5, which
        // ImageUtils reads back as CHAT_COLORS[4].
        PreferenceHelper.setChatColor(this, (Integer) v.getTag());
        // Set before finish so the calling screen receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
