/*
 * Checks MainActivity's first-run tutorial overlay, its loading overlay on later launches, how the
 * add button and menu items pick the activity to start from the shown tab, and the exit and rating
 * prompts. launch() and idle() advance the main looper by two seconds so delayed work runs.
 * tapTutorial taps the centre of the fab and reads the overlay's private title by reflection.
 * Preferences last for the whole test, so the second launch in the first test finds the tutorial
 * already finished.
 */
package com.telsalio.making.makingfame;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.messenger.possession.android.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.telsalio.making.makingfame.app.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tutorial and interstitial, add button and menu, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Moves the looper clock two seconds ahead and runs everything posted up to then, including
     * delayed tasks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static TapTargetView tutorial(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tutorial overlay sits as the last child of the decor view; null means no tutorial is
        // showing.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? (TapTargetView) last : null;
    }

    /** Taps the middle of the add button on the tutorial overlay and returns the title it showed. */
    private static String tapTutorial(MainActivity activity) throws Exception {
        TapTargetView view = tutorial(activity);
        // title is a private field of the library class, so this lookup fails if the field is
        // renamed.
        Field title = TapTargetView.class.getDeclaredField("title");
        title.setAccessible(true);
        View fab = activity.findViewById(R.id.fab);
        int[] at = new int[2];
        fab.getLocationOnScreen(at);
        // For example, a fab at (900, 1600) that is 168 wide and high gives a tap at (984, 1684).
        float x = at[0] + fab.getWidth() / 2f, y = at[1] + fab.getHeight() / 2f;
        // A down and an up at the same time and place form a single tap on the overlay's target.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The title is read from the tapped view, so it names the step that was tapped even if the
        // next step adds a new overlay.
        return title.get(view).toString();
    }

    private static int selectedTab(MainActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition();
    }

    /**
     * Returns null when nothing new was started.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchTutorialThenInterstitialOnNextLaunch() throws Exception {
        MainActivity first = launch();
        assertEquals(0, selectedTab(first));
        // The first tap moves to tab 1 and leaves the flag true; the second tap ends the tutorial
        // and clears the flag.
        assertEquals(first.getString(R.string.taptarget_main_add_friend), tapTutorial(first));
        assertEquals(1, selectedTab(first));
        assertTrue(PreferenceHelper.isTapTargetMain(first));
        assertEquals(first.getString(R.string.taptarget_main_add_chat), tapTutorial(first));
        assertNull(tutorial(first));
        assertFalse(PreferenceHelper.isTapTargetMain(first));

        // Only create() runs at first, so the loading overlay can be seen before resume. It must
        // be hidden after two seconds of looper time, and with the flag cleared no tutorial
        // returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        View overlay = controller.get().findViewById(R.id.rel_progress);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        controller.start().resume().visible();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(tutorial(controller.get()));
    }

    @Test
    public void addButtonAndMenuFollowTheShownTab() {
        // Clearing the tutorial flag keeps the overlay from covering the fab.
        PreferenceHelper.setTapTargetMain(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = launch();
        activity.addButton.performClick();
        Intent intent = next(activity);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // On tab 0, both the fab and menu_person_add open ProfileActivity with type 3.
        assertEquals(3, intent.getIntExtra("type", 0));
        shadowOf(activity).clickMenuItem(R.id.menu_person_add);
        assertEquals(3, next(activity).getIntExtra("type", 0));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        activity.addButton.performClick();
        assertEquals(AddChatActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_chat_add);
        assertEquals(AddChatActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.setting);
        assertEquals(SettingActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void addButtonIgnoredWhileOverlayShows() {
        PreferenceHelper.setTapTargetMain(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = launch();
        // The stand-in fails at once; a slow ad request leaves the overlay up as onCreate shows it.
        activity.findViewById(R.id.rel_progress).setVisibility(View.VISIBLE);
        activity.addButton.performClick();
        // A null intent shows that the click started nothing.
        assertNull(next(activity));
    }

    @Test
    public void backAsksBeforeExitAndThirtiethLaunchAsksForRating() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first back press shows only the exit dialog, with no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // With the stored count at 29, the back press on the next launch must show the rating
        // toast.
        PreferenceHelper.setCloseDialogRate(activity, 29);
        launch().onBackPressed();
        assertEquals(activity.getString(R.string.request_rate), ShadowToast.getTextOfLatestToast());
    }
}
