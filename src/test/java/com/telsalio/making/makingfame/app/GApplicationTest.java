/*
 * Checks that the application seeds its database on start, seeds only once, and that the main
 * screen then opens with its title, two tabs and ad banner. Robolectric creates the application
 * and runs its onCreate before the test body, so the seed rows already exist at the first check.
 */
package com.telsalio.making.makingfame.app;

import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.MainActivity;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.db.DbContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GApplicationTest {

    /**
     * Reads the row count and closes the cursor, so no check leaves a cursor open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The seed is 3 friends, 3 chat lists and 15 chats. They are counted through DataAccess and
     * through a raw provider query.
     */
    private static void assertSeeded(GApplication app) {
        assertEquals(3, count(DataAccess.getFriendCursor(app)));
        assertEquals(3, count(DataAccess.getChatListCursor(app)));
        assertEquals(15, count(app.getContentResolver().query(DbContract.CHAT_URI, null, null, null, null)));
    }

    @Test
    public void firstStartSeedsOnceAndShowsMainScreen() {
        GApplication app = (GApplication) RuntimeEnvironment.getApplication();
        assertSeeded(app);
        // Friend 1 carries the text of R.string.help.
        assertEquals(app.getString(R.string.help), DataAccess.getFriendName(app, 1));

        // A second onCreate must not seed again: the counts stay 3, 3 and 15 rather than doubling.
        app.onCreate();
        assertSeeded(app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Tab 0 is friends and tab 1 is chats.
        assertEquals(app.getString(R.string.tab_friends), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.tab_chats), tabs.getTabAt(1).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
