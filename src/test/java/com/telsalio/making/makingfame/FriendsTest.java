/*
 * Drives the friends tab, the add-chat screen and the profile screen through Robolectric, checking
 * which activities they start, with which extras, and what they leave in the database and
 * preferences. Each test builds real activities and clicks their views. It then pops the next
 * started intent with started() and feeds results back with receiveResult. Queued work is flushed
 * with idle(), and shown() waits for image loads by pumping the main looper until a bitmap
 * appears. The checks expect three stored friends at the start: id 1 named Help, id 2 Tom and id 3
 * Anna, shown in that row order.
 */
package com.telsalio.making.makingfame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.adapter.FriendAdapter;
import com.telsalio.making.makingfame.app.AppConstants;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.model.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {

    @Test
    public void friendsTabOpensProfilesAndChats() throws Exception {
        // The nickname and picture are stored before launch so that the header shows them; the
        // path points at the 300x300 PNG that picture() writes.
        PreferenceHelper.setUserNickName(RuntimeEnvironment.getApplication(), "Me");
        PreferenceHelper.setUserUri(RuntimeEnvironment.getApplication(), picture().getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Index 1 of the support fragment manager holds the friends tab; the chat list is read
        // later from index 2.
        View root = main.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("Me", ((TextView) root.findViewById(R.id.tv_my_name)).getText().toString());
        shown((ImageView) root.findViewById(R.id.circle_image), 138);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        // The three rows match the three stored friends, and row 2 loads a picture whose bitmap
        // must reach width 138.
        assertEquals(3, list.getChildCount());
        shown((ImageView) list.getChildAt(2).findViewById(R.id.circle_image), 138);

        root.findViewById(R.id.lin_my_profile).performClick();
        // Type 1 is the own-profile mode, the same one used in
        // ownProfileAsksStorageThenSavesPicture.
        assertEquals(1, started(main, ProfileActivity.class).getIntExtra("type", 0));

        // Row 1 is Tom (id 2), and menu item 0 starts a chat. That stores a chat-list row whose
        // member_ids is "-1,2", and lastRoom returns that row's id to compare with the intent.
        menu(list, 1, 0);
        Intent chat = started(main, ChatActivity.class);
        assertEquals(lastRoom(main, "-1,2"), chat.getIntExtra("id", 0));
        assertEquals("-1,2", chat.getStringExtra("memberIds"));
        assertEquals("Tom", chat.getStringExtra("names"));

        // Item 1 on row 0 edits friend id 1 with type 2, and the intent carries that friend's
        // stored picture string.
        menu(list, 0, 1);
        Intent edit = started(main, ProfileActivity.class);
        assertEquals(2, edit.getIntExtra("type", 0));
        assertEquals(1, edit.getIntExtra("id", 0));
        assertEquals("R.drawable.help_default_image", edit.getStringExtra("uri"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();
        assertEquals(profile.getString(R.string.edit_profile), profile.getSupportActionBar().getTitle());
        TextView name = (TextView) profile.findViewById(R.id.editText);
        assertEquals("Help", name.getText().toString());
        name.setText("Helper");
        profile.findViewById(R.id.btn_add).performClick();
        assertTrue(profile.isFinishing());
        // The nickname is changed outside the activity, so the header can only show "You" if the
        // RESULT_OK below makes the activity reload it from preferences.
        PreferenceHelper.setUserNickName(main, "You");
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        assertEquals("You", ((TextView) root.findViewById(R.id.tv_my_name)).getText().toString());
        assertEquals("Helper", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        View chats = main.getSupportFragmentManager().getFragments().get(2).getView();
        // The room made from Tom's row must be among the four items in the chat tab's adapter.
        assertEquals(4, ((RecyclerView) chats.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void addChatStoresRoomAndOpensIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_chat_add);
        Intent add = started(main, AddChatActivity.class);
        AddChatActivity addChat = Robolectric.buildActivity(AddChatActivity.class, add).setup().get();
        RecyclerView list = (RecyclerView) addChat.findViewById(R.id.recyclerView);
        assertEquals(3, list.getChildCount());
        // Tapping row 2 (Anna, id 3) stores a room with members "-1,3" and finishes the screen.
        // The room id is read before the result arrives so it can be matched against the
        // ChatActivity intent.
        list.getChildAt(2).performClick();
        assertTrue(addChat.isFinishing());
        int room = lastRoom(main, "-1,3");
        // The result carries no data, so the chat id in the next intent must come from the stored
        // room.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        Intent chat = started(main, ChatActivity.class);
        assertEquals(room, chat.getIntExtra("id", 0));
        assertEquals("Anna", chat.getStringExtra("names"));

        // A friend with a null picture and an empty name checks that the adapter binds an empty
        // name without failing.
        ArrayList<Friend> nameless = new ArrayList<>();
        nameless.add(new Friend(9, null, ""));
        ((FriendAdapter) list.getAdapter()).setFriends(nameless);
        list.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void ownProfileAsksStorageThenSavesPicture() throws Exception {
        // In type 1 the user edits their own profile, so there is no delete button.
        ProfileActivity profile = profile(new Intent().putExtra("type", 1)).get();
        assertEquals(View.GONE, profile.findViewById(R.id.btn_delete).getVisibility());
        profile.findViewById(R.id.circle_image).performClick();
        // Answering -1 denies both storage permissions, which only shows a toast and starts
        // nothing.
        answer(profile, -1);
        assertEquals(profile.getString(R.string.permission_write_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // The change-picture button asks again, and a grant of 0 lets the pick intent follow.
        profile.findViewById(R.id.btn_change_picture).performClick();
        answer(profile, 0);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.fromFile(picture());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked 300x300 file must appear in the profile image as a bitmap 480 wide.
        shown((ImageView) profile.findViewById(R.id.circle_image), 480);
        ((TextView) profile.findViewById(R.id.editText)).setText("Me");
        profile.findViewById(R.id.btn_add).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Me", PreferenceHelper.getUserNickName(profile));
        // Saving writes both the nickname and the picked URI string to preferences.
        assertEquals(picked.toString(), PreferenceHelper.getUserUri(profile));
    }

    @Test
    public void newFriendNeedsName() {
        // Type 3 adds a new friend. An empty name only shows a toast and leaves three friends;
        // with a name, the friend is saved under the next id, 4.
        ProfileActivity profile = profile(new Intent().putExtra("type", 3)).get();
        profile.findViewById(R.id.btn_add).performClick();
        assertEquals(profile.getString(R.string.empty_edit), ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertEquals(3, friends());
        ((TextView) profile.findViewById(R.id.editText)).setText("Ann");
        profile.findViewById(R.id.btn_add).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Ann", DataAccess.getFriendName(profile, 4));
    }

    @Test
    public void deleteAsksAndSurvivesRotation() {
        // Type 2 with id 3 edits Anna, and the negative button must close the dialog without
        // deleting her.
        ActivityController<ProfileActivity> controller = profile(new Intent().putExtra("type", 2).putExtra("id", 3));
        controller.get().findViewById(R.id.btn_delete).performClick();
        deleteDialog(controller.get(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, friends());
        assertFalse(controller.get().isFinishing());
        controller.get().findViewById(R.id.btn_delete).performClick();
        // The dialog is shown before recreate, so the fragment manager restores the TAG_DELETE
        // dialog into the new activity. Its positive button must then act on that new instance.
        idle();
        controller.recreate();
        deleteDialog(controller.get(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, friends());
        // getFriendName returns an empty string for the deleted id.
        assertEquals("", DataAccess.getFriendName(controller.get(), 3));
        assertTrue(controller.get().isFinishing());
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible. The
     * controller is returned so the rotation test can recreate the activity.
     */
    private static ActivityController<ProfileActivity> profile(Intent intent) {
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup();
    }

    /**
     * Both entries of AppConstants.storagePermissions get the same value: -1 (PERMISSION_DENIED)
     * or 0 (PERMISSION_GRANTED). The two-element result array assumes exactly two permissions.
     */
    private static void answer(ProfileActivity profile, int grant) {
        ShadowActivity.PermissionsRequest ask = shadowOf(profile).getLastRequestedPermission();
        assertArrayEquals(AppConstants.storagePermissions, ask.requestedPermissions);
        shadowOf(profile).getNextStartedActivity(); // the system's permission screen
        profile.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{grant, grant});
    }

    private static void deleteDialog(ProfileActivity profile, int button) {
        idle();
        // The confirmation is looked up by its fragment tag rather than through ShadowAlertDialog,
        // so it is still found after recreate.
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("TAG_DELETE");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Clicking a row opens a list dialog, and item picks one of its entries. Idling after each
     * step lets the dialog appear and the chosen action run.
     */
    private static void menu(RecyclerView list, int row, int item) {
        list.getChildAt(row).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Each call removes the intent it reads, so consecutive calls see consecutive starts. The call
     * fails unless the intent targets the given class.
     */
    private static Intent started(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The last row is taken as the room just created, and its member_ids is checked before
     * chatlist_id is returned.
     */
    private static int lastRoom(Activity activity, String members) {
        try (Cursor rooms = DataAccess.getChatListCursor(activity)) {
            rooms.moveToLast();
            assertEquals(members, rooms.getString(rooms.getColumnIndexOrThrow("member_ids")));
            return rooms.getInt(rooms.getColumnIndexOrThrow("chatlist_id"));
        }
    }

    private static int friends() {
        try (Cursor cursor = DataAccess.getFriendCursor(RuntimeEnvironment.getApplication())) {
            return cursor.getCount();
        }
    }

    /**
     * Runs only the tasks already due on the main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every call overwrites the same p.png with a fresh 300x300 PNG.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void shown(ImageView view, int size) throws Exception {
        // Runs at most 100 rounds. Each round sleeps 20 ms of real time so background decoding can
        // finish, then advances the looper. If no bitmap ever arrives, the cast or getBitmap below
        // fails the test.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso's batch delay
        }
        assertEquals(size, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
