/*
 * Launches MainActivity with a launcher intent, lets pending main-thread work run, then prints the
 * toolbar title, each tab's text and the laid-out rows of the friend and chat lists before drawing
 * the window into a PNG. Row texts come from whichever of the name, names and last-message views a
 * row has.
 */
package com.telsalio.making.makingfame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.view.FragmentChatList;
import com.telsalio.making.makingfame.view.FragmentFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: Robolectric creates the Application from the manifest and launches
 * MainActivity as the launcher does. Prints the main screen and saves it as target/start.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives create, start, postCreate, resume and visible, so the window is attached
        // and measured.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work posted during startup, which Robolectric's paused main looper holds until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        // Other fragments, such as the tab host itself, are skipped by the check below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof FragmentFriend || fragment instanceof FragmentChatList)) {
                continue;
            }
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            // Only rows the RecyclerView has laid out are its children, so rows beyond the screen
            // are not printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(fragment.getClass().getSimpleName() + " row: " + rowText(list.getChildAt(i)));
            }
        }

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view, and NATIVE graphics mode makes draw produce real
        // pixels; createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start.png");
    }

    private static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tv_name, R.id.tv_names, R.id.tv_last_message}) {
            TextView view = (TextView) row.findViewById(id);
            if (view != null) {
                // A row with two of the views prints as first | second; views a row lacks are
                // skipped.
                text.append(text.length() > 0 ? " | " : "").append(view.getText());
            }
        }
        return text.toString();
    }
}
