/*
 * Drives the chat screens through Robolectric as a user would: rooms and messages are created
 * through DataAccess, activities get the same extras the chat list sends, and every click,
 * long-press menu choice and permission answer is followed by idling the main looper. Results are
 * read back from the database as compact text, from row views and from Robolectric's toast, dialog
 * and started-activity shadows. Picasso finishes loads on other threads, so picture checks poll
 * with short real sleeps.
 */
package com.telsalio.making.makingfame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.telsalio.making.makingfame.adapter.ChatAdapter;
import com.telsalio.making.makingfame.adapter.ChatListAdapter;
import com.telsalio.making.makingfame.app.AppConstants;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.db.DbContract;
import com.telsalio.making.makingfame.model.ChatItem;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.telsalio.making.makingfame.view.FragmentChatList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Chats tab, the chat screen and saving the chat as a picture, driven as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Moves the paused main looper's clock 500 ms ahead and runs everything due by then, so
        // posted work and short delays after each action complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The intent FragmentChatList sends for a room. */
    private Intent room(int id, String memberIds, String names) {
        // Keys id, memberIds and names, the same ones chatsTabListsRoomsLastStoredFirstAndOpensOne
        // checks on the intent from a row click.
        return new Intent(app, ChatActivity.class).putExtra("id", id).putExtra("memberIds", memberIds)
                .putExtra("names", names);
    }

    private ChatActivity open(int id, String memberIds, String names) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, room(id, memberIds, names)).setup().get();
        idle();
        return activity;
    }

    private int newRoom(String memberIds) {
        ContentValues values = new ContentValues();
        values.put("member_ids", memberIds);
        // The returned value is used as the room id in every test below.
        return DataAccess.insertChatList(app, values);
    }

    /** The room's messages as "writer:chat:circle_image" lines, in stored order. */
    private String chats(int id) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = DataAccess.getChatCursor(app, id)) {
            while (cursor.moveToNext()) {
                // Columns 3, 2 and 6 of the chat cursor; "hello" from friend 2 without a read mark
                // reads "2:hello:0".
                text.append(cursor.getInt(3)).append(':').append(cursor.getString(2)).append(':')
                        .append(cursor.getInt(6)).append('\n');
            }
        }
        return text.toString();
    }

    /** The room's last_message, or "gone" when the room is not stored. */
    private String lastMessage(int id) {
        try (Cursor cursor = app.getContentResolver().query(DbContract.CHAT_LIST_URI, null, "chatlist_id = ?",
                new String[]{String.valueOf(id)}, null)) {
            // Column 2 of a chat-list row holds last_message; no matching row means the room was
            // deleted.
            return cursor.moveToFirst() ? cursor.getString(2) : "gone";
        }
    }

    /** Long-presses the view and picks the context menu's item at index. */
    private static void menu(View view, int index) {
        // The long press must be consumed, and the menu it opens is the latest AlertDialog, whose
        // list row at index is clicked.
        assertTrue(view.performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        idle();
    }

    private static View row(Activity activity, int position) {
        return row(activity.getWindow().getDecorView(), position);
    }

    private static View row(View root, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        // Gives null for a position not yet laid out, which fails here with NullPointerException;
        // callers idle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Replies to the last request with the same answer twice: 0 is PERMISSION_GRANTED and -1
        // is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        idle();
    }

    private static void send(Activity activity, String message) {
        ((EditText) activity.findViewById(R.id.editText)).setText(message);
        // An empty field makes this button send a thumb, stored as "thumb_blah_blah".
        activity.findViewById(R.id.btn_thumb_or_send).performClick();
        idle();
    }

    @Test
    public void chatsTabListsRoomsLastStoredFirstAndOpensOne() {
        // Room of the user with friends 1 and 2; being the newest, it shows as the first row of
        // the chat list.
        int room = newRoom("-1,1,2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The chat list is found among the activity's fragments, where ChatTabsFragment's pager
        // adds it.
        Fragment chats = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentChatList) {
                chats = fragment;
            }
        }
        // Friend 1 shows as "Help", and the user, -1, is left out of the names.
        String names = "Help, " + DataAccess.getFriendName(app, 2);
        View first = row(chats.getView(), 0);
        assertEquals(names, text(first, R.id.tv_names));
        // A room without messages shows the dont_know text as its last message.
        assertEquals(app.getString(R.string.dont_know), text(first, R.id.tv_last_message));
        assertNotNull(((ImageView) first.findViewById(R.id.multi_image)).getDrawable());
        // Row 1 is the Help room that exists without this test creating it, with its stock last
        // message.
        assertEquals(app.getString(R.string.help_last_message_woman), text(row(chats.getView(), 1), R.id.tv_last_message));
        ChatListAdapter rooms = (ChatListAdapter) ((RecyclerView) chats.getView().findViewById(R.id.recyclerView)).getAdapter();
        // The adapter's item 1 carries the time in column 3 of cursor row 2, so the shown order is
        // not the cursor's order.
        try (Cursor stored = DataAccess.getChatListCursor(app)) {
            stored.moveToPosition(2);
            assertEquals(stored.getLong(3), rooms.getChatListItem(1).lastTime);
        }

        first.performClick();
        // The click starts ChatActivity; Robolectric records the intent instead of launching it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(room, intent.getIntExtra("id", 0));
        assertEquals("-1,1,2", intent.getStringExtra("memberIds"));
        assertEquals(names, intent.getStringExtra("names"));

        // The room's last message is changed directly in storage, then a RESULT_OK return makes
        // the list reread it.
        ContentValues values = new ContentValues();
        values.put("chatlist_id", room);
        values.put("last_message", "Back again");
        DataAccess.saveChatList(app, values);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Back again", text(row(chats.getView(), 0), R.id.tv_last_message));
    }

    @Test
    public void chatScreenShowsHeaderAndSendsByChosenWriter() {
        // Colour 5 and the active option must be stored before the activity is built, since theme
        // and header are checked right after creation.
        PreferenceHelper.setChatColor(app, 5);
        PreferenceHelper.setActiveOption(app, true);
        int room = newRoom("-1,2");
        ChatActivity activity = open(room, "-1,2", "Tom");
        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The activity theme's colorPrimary follows the stored chat colour.
        assertEquals(app.getResources().getColor(R.color.chat_color_5), primary.data);
        assertEquals("Tom", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertNotNull(((ImageView) activity.findViewById(R.id.multi_image)).getDrawable());
        assertEquals("Active now", text(activity.getWindow().getDecorView(), R.id.tv_active_message));
        // With the active option on, the header shows the active text and the video dot.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_video_dot).getVisibility());

        // tv_yours makes the next message come from the friend, so "hello" is stored with writer
        // 2.
        activity.findViewById(R.id.tv_yours).performClick();
        send(activity, "hello");
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
        assertEquals("hello", lastMessage(room));
        try (Cursor stored = DataAccess.getChatCursor(app, room)) {
            stored.moveToFirst();
            ChatAdapter messages = (ChatAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
            // The shown message's time is the stored time from column 5, not a new clock reading.
            assertEquals(stored.getLong(5), messages.getItem(0).time);
        }
        // tv_i switches back to the user, writer -1; the empty send then stores a thumb.
        activity.findViewById(R.id.tv_i).performClick();
        send(activity, "");
        assertEquals("2:hello:0\n-1:thumb_blah_blah:0\n", chats(room));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.thumb).getVisibility());

        for (int id : new int[]{R.id.btn_call, R.id.btn_video, R.id.btn_mic, R.id.btn_emoji, R.id.btn_info}) {
            // Reset so a toast left from the previous button cannot satisfy the check.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals(app.getString(R.string.toast_message_ready_to_service), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void plusAndMessageMenusAddDateCaptureModePhotoDeleteAndReadMark() throws Exception {
        int room = newRoom("-1,2");
        ChatActivity activity = open(room, "-1,2", "Tom");
        // Two messages, so one can be deleted while the other remains for the read mark.
        send(activity, "one");
        send(activity, "two");
        View plus = activity.findViewById(R.id.btn_plus);
        // Plus menu item 0 adds a date row; item 1 turns on capture mode, hiding the input target
        // and the banner.
        menu(plus, 0);
        menu(plus, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.lin_target).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        ((EditText) activity.findViewById(R.id.editText)).setText("x");
        // Typing into the field ends capture mode and brings both back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_target).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // Message menu item 1 deletes row 0, "one"; item 2 on the new row 0, "two", sets its read
        // mark.
        menu(row(activity, 0), 1);
        menu(row(activity, 0), 2);
        // The date row is stored with writer -2 and today's long date label as its text.
        assertEquals("-1:two:1\n-2:" + ImageUtils.getTodayLabel(app) + ":0\n", chats(room));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.circle_image_small).getVisibility());
        assertEquals(ImageUtils.getTodayLabel(app), text(row(activity, 1), R.id.tv_date));

        // The file exists before the pick, so the returned URI points at real picture data.
        File picture = picture("picked.png", Color.TRANSPARENT);
        menu(plus, 2);
        // Plus item 2 asks for permissions, and granting them starts a picker intent with
        // ACTION_PICK.
        answerPermissions(activity, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // The pick is stored as "fame_image_" followed by the file URI string, after the two
        // earlier rows.
        assertTrue(chats(room).endsWith("-1:fame_image_" + Uri.fromFile(picture) + ":0\n"));
        assertNotNull(thumbnail(activity, 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoStoredAsFilePathDrawsWithRoundedCorners() throws Exception {
        // Solid red 300 by 200 PNG, so any transparent pixel in the result comes from the
        // rounding.
        File picture = picture("stored.png", Color.RED);
        int room = newRoom("-1,2");
        ContentValues values = new ContentValues();
        values.put("chatlist_id", room);
        // Stored as an absolute path rather than a URI string, covering the file form of a stored
        // picture.
        values.put("chat", "fame_image_" + picture.getAbsolutePath());
        values.put("writer", -1);
        values.put("no_read_members", "-1,2");
        values.put("time", System.currentTimeMillis());
        DataAccess.saveChat(app, values);
        Bitmap shown = ((BitmapDrawable) thumbnail(open(room, "-1,2", "Tom"), 0)).getBitmap();
        // Corner (0, 0) lies outside the rounded rectangle and stays transparent; the centre keeps
        // the source red.
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomRowShowsEachFriendsPictureAndNoneOfTheRoomItShowedBefore() throws Exception {
        int[] colors = {Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN};
        for (int color : colors) {
            ContentValues values = new ContentValues();
            values.put("name", "F" + color);
            values.put("uri", picture(color + ".png", color).getAbsolutePath());
            DataAccess.saveFriend(app, values); // friends 4 to 7
        }
        ChatListAdapter adapter = new ChatListAdapter(app);
        // A themed parent lets the row layout resolve theme attributes; the holder is then bound
        // directly, with no RecyclerView around it.
        ChatListAdapter.ChatViewHolder holder = adapter.createChatViewHolder(
                new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)), 0);
        ImageView collage = (ImageView) holder.itemView.findViewById(R.id.multi_image);

        // Both pictures show side by side, in the order their loads finish.
        bindRoom(adapter, holder, "-1,4,5");
        // Polls up to 100 rounds of 20 ms until the sample at x 50 and the one at x 150 differ,
        // meaning both halves are painted.
        for (int i = 0; i < 100 && collageColor(collage, 50) == collageColor(collage, 150); i++) {
            Thread.sleep(20);
            idle();
        }
        // Compared as sets because either picture may land on the left.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)),
                new HashSet<>(Arrays.asList(collageColor(collage, 50), collageColor(collage, 150))));

        // Rebound to a room whose picture is cached while the yellow and cyan loads still run.
        bindRoom(adapter, holder, "-1,6,7");
        // The rebind follows at once, before the yellow and cyan loads can deliver.
        bindRoom(adapter, holder, "-1,4");
        // About half a second of real time, so the yellow and cyan loads have time to finish and
        // reach the main looper.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        // Both samples red: the single friend's picture fills the collage, and no late yellow or
        // cyan result replaced it.
        assertEquals(Color.RED, collageColor(collage, 50));
        assertEquals(Color.RED, collageColor(collage, 150));
    }

    private static void bindRoom(ChatListAdapter adapter, ChatListAdapter.ChatViewHolder holder, String memberIds) {
        ArrayList<ChatItem> rooms = new ArrayList<>();
        rooms.add(new ChatItem(9, memberIds, "", 0));
        adapter.setChatList(rooms);
        adapter.bindChatItem(holder, 0);
    }

    /** The collage's colour at x on its middle row, 0 while it shows nothing. */
    private static int collageColor(ImageView collage, int x) {
        Drawable shown = collage.getDrawable();
        // Reads the middle row at y 100, so the collage must be at least 151 by 101 pixels.
        return shown == null ? 0 : ((BitmapDrawable) shown).getBitmap().getPixel(x, 100);
    }

    /** A 300 by 200 PNG of one colour in the cache folder. */
    private File picture(String name, int color) throws Exception {
        File picture = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG ignores the quality argument and is lossless, so decoded pixels equal the erased
            // colour exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The photo row's picture once Picasso has delivered it. */
    private static Drawable thumbnail(Activity activity, int position) throws InterruptedException {
        ImageView thumbnail = (ImageView) row(activity, position).findViewById(R.id.iv_thumbnail);
        // Up to 100 rounds of 20 ms sleep plus idling, because Picasso decodes on its own threads
        // and hands the result to the main looper.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return thumbnail.getDrawable();
    }

    @Test
    public void editKeepsDialogOpenOnBlankTextAndSavesOtherText() {
        int room = newRoom("-1,2");
        ChatActivity activity = open(room, "-1,2", "Tom");
        send(activity, "one");
        // Message menu item 0 opens the edit dialog under the tag "TAG_DIALOG_EDIT".
        menu(row(activity, 0), 0);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_EDIT");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The EditText is the only child of the alert's custom view container.
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("one", field.getText().toString());
        // Blank text is refused: a toast appears and the dialog stays open.
        field.setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.toast_message), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Surrounding spaces are trimmed before saving, as the stored "edited" shows.
        field.setText(" edited ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("-1:edited:0\n", chats(room));
    }

    @Test
    public void cameraSavesChatAsPngWithHideBarAndAsksConsentWithout() throws Exception {
        // With hide-bar capture on, the camera button saves the chat without asking for capture
        // consent.
        PreferenceHelper.setHideBarScreenCapture(app, true);
        ChatActivity activity = open(1, "-1,1", "Help");
        activity.findViewById(R.id.btn_camera).performClick();
        answerPermissions(activity, 0);
        // The progress dialog is the latest dialog right after permission is granted.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        String saved = app.getString(R.string.toast_save_file, AppConstants.appImagePath);
        // Polls up to 250 rounds of 20 ms, about 5 s, for the saved toast, because saving
        // completes later than the click.
        for (int i = 0; i < 250 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // The folder must start empty for this count to be exactly 1.
        File[] files = new File(AppConstants.appImagePath).listFiles();
        assertEquals(1, files.length);
        // A name of eight digits, an underscore and six digits, ending in .png.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(files[0])) {
            in.read(head);
        }
        // Bytes 1 to 3 of the PNG signature spell PNG; byte 0 is not ASCII.
        assertEquals("PNG", new String(head, 1, 3));

        activity.findViewById(R.id.btn_camera).performClick();
        answerPermissions(activity, -1);
        // A denied answer only shows the permission toast.
        assertEquals(app.getString(R.string.permission_write_read_capture), ShadowToast.getTextOfLatestToast());

        PreferenceHelper.setHideBarScreenCapture(app, false);
        activity.findViewById(R.id.btn_camera).performClick();
        answerPermissions(activity, 0);
        // Without hide-bar capture, granting leads to an activity started for result with request
        // code 300.
        assertEquals(300, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void backKeyWaitsForBannerAndBackArrowDeletesEmptyRoom() {
        int room = newRoom("-1,2");
        // Built without visible(), which would idle the main looper and deliver the banner's callback.
        ChatActivity early = Robolectric.buildActivity(ChatActivity.class, room(room, "-1,2", "Tom"))
                .create().start().postCreate(null).resume().get();
        // Before the banner's callback has arrived, back is ignored and the activity stays.
        early.onBackPressed();
        assertFalse(early.isFinishing());
        // Idling delivers the banner callback, after which back finishes the activity.
        idle();
        early.onBackPressed();
        assertTrue(early.isFinishing());

        ChatActivity help = open(1, "-1,1", "Help");
        help.findViewById(R.id.btn_back).performClick();
        assertTrue(help.isFinishing());
        // The Help room keeps its stock last message after leaving through the back arrow.
        assertEquals(app.getString(R.string.help_last_message), lastMessage(1));
        open(room, "-1,2", "Tom").findViewById(R.id.btn_back).performClick();
        // An empty new room is deleted when left through the back arrow.
        assertEquals("gone", lastMessage(room));
    }

    @Test
    public void tutorialShowsPlusCameraGalleryOnFirstVisitOnly() {
        ChatActivity activity = open(1, "-1,1", "Help");
        for (int id : new int[]{R.id.btn_plus, R.id.btn_camera, R.id.btn_gallery}) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // Each tutorial step adds a TapTargetView as the decor view's last child.
            View target = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(target instanceof TapTargetView);
            View button = activity.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            float x = at[0] + button.getWidth() / 2f;
            float y = at[1] + button.getHeight() / 2f;
            // A down then up at the highlighted button's centre counts as a tap on the target and
            // dismisses it.
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            idle();
            // The tapped view is removed, and the next step, if any, adds a new one in its place.
            assertNull(target.getParent());
        }
        // The first-visit flag is cleared after the last step, so reopening below shows no
        // tutorial.
        assertFalse(PreferenceHelper.isTapTargetChat(app));
        ViewGroup decor = (ViewGroup) open(1, "-1,1", "Help").getWindow().getDecorView();
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
    }
}
