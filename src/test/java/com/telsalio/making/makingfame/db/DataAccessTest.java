/*
 * Checks DataAccess and the content provider behind the DbContract URIs against the seeded
 * database. It covers saving and reading back, upserts keyed on each table's id column, and
 * deletes. It also covers the provider's own return values for update, delete, insert and getType.
 * Every test starts from the same seed, so the ids and counts below are worked out from it. The
 * count and read helpers query the provider directly, so the checks do not rest on DataAccess's
 * readers alone.
 */
package com.telsalio.making.makingfame.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * GApplication seeds friends 1-3, chat lists 1-3 and chats 1-15 (6, 8 and 1 per list) first.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

    /**
     * Robolectric gives each test a new application and database, so every test sees only the seed
     * rows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void savedFriendRoomAndMessagesAreReadBack() {
        // With no _id, the friend is inserted and takes id 4, the next after seed friends 1-3. The
        // new chat list likewise gets 4, which insertChatList returns.
        DataAccess.saveFriend(context, values("name", "Ann", "uri", "content://pic/1"));
        int roomId = DataAccess.insertChatList(context, values("member_ids", "-1,4"));
        DataAccess.saveChat(context, values("chatlist_id", roomId, "chat", "hi", "writer", 4));
        DataAccess.saveChat(context, values("chatlist_id", roomId, "chat", "yo", "writer", -1));

        assertEquals(4, roomId);
        assertEquals("Ann content://pic/1", read(DbContract.FRIEND_LIST_URI, "_id = 4", "name", "uri"));
        assertEquals("-1,4", read(DbContract.CHAT_LIST_URI, "chatlist_id = 4", "member_ids"));
        // The two chats come back in insertion order, each as its chat text followed by its
        // writer.
        assertEquals("hi 4 yo -1", read(DbContract.CHAT_URI, "chatlist_id = 4", "chat", "writer"));
        assertEquals("Ann", DataAccess.getFriendName(context, 4));
        assertEquals("content://pic/1", DataAccess.getFriendUri(context, 4));
    }

    @Test
    public void upsertsUpdateAnExistingKeyAndInsertOtherwise() {
        // A key that exists is updated in place: friend 2 is renamed and the friend count stays 3.
        // The list save without chatlist_id inserts list 4 instead.
        DataAccess.saveFriend(context, values("_id", 2, "name", "Bo"));
        DataAccess.saveChatList(context, values("chatlist_id", 2, "last_message", "bye"));
        DataAccess.saveChatList(context, values("member_ids", "-1,3"));
        // Chat 7 is the first chat of list 2: list 1 holds chats 1-6, list 2 chats 7-14 and list 3
        // chat 15. Updating only its text keeps chatlist_id 2 and leaves the count at 15.
        DataAccess.saveChat(context, values("chat_id", 7, "chat", "edited"));

        assertEquals(3, count(DbContract.FRIEND_LIST_URI));
        assertEquals("Bo", DataAccess.getFriendName(context, 2));
        assertEquals(4, count(DbContract.CHAT_LIST_URI));
        assertEquals("bye", read(DbContract.CHAT_LIST_URI, "chatlist_id = 2", "last_message"));
        assertEquals("-1,3", read(DbContract.CHAT_LIST_URI, "chatlist_id = 4", "member_ids"));
        assertEquals(15, count(DbContract.CHAT_URI));
        assertEquals("edited 2", read(DbContract.CHAT_URI, "chat_id = 7", "chat", "chatlist_id"));
    }

    @Test
    public void deletesRemoveOnlyTheirRowAndUnknownIdsGiveEmptyText() {
        // deleteFriend takes the key in ContentValues; the other two deletes take the id itself.
        DataAccess.deleteFriend(context, values("_id", 2));
        DataAccess.deleteChatList(context, 3);
        DataAccess.deleteChat(context, 1);

        // An unknown friend id gives empty text, not null.
        assertEquals("", DataAccess.getFriendName(context, 2));
        assertEquals("", DataAccess.getFriendUri(context, 2));
        assertEquals(2, count(DbContract.FRIEND_LIST_URI));
        assertEquals("1 2", read(DbContract.CHAT_LIST_URI, null, "chatlist_id"));
        // Deleting chat 1 leaves 5 of list 1's 6 chats. Deleting list 3 does not remove its chat,
        // which still counts 1.
        assertEquals(5, DataAccess.getChatCursor(context, 1).getCount());
        assertEquals(8, DataAccess.getChatCursor(context, 2).getCount());
        assertEquals(1, DataAccess.getChatCursor(context, 3).getCount());
    }

    @Test
    public void updateAndDeleteThatMatchNoFriendLeaveOtherTables() {
        // An update that matches no row returns -1 rather than 0. A delete with no selection
        // removes all 3 friends, and repeating it on the empty table also gives -1.
        assertEquals(-1, resolver.update(DbContract.FRIEND_LIST_URI, values("name", "X"), "_id = 99", null));
        assertEquals(3, resolver.delete(DbContract.FRIEND_LIST_URI, null, null));
        assertEquals(-1, resolver.delete(DbContract.FRIEND_LIST_URI, null, null));
        assertEquals(3, count(DbContract.CHAT_LIST_URI));
        assertEquals(15, count(DbContract.CHAT_URI));
    }

    @Test
    public void insertReturnsRowUriAndTypeFollowsTable() {
        // Insert returns the table URI with the new row id appended: 16, after seeded chats 1-15.
        assertEquals(Uri.parse(DbContract.CHAT_URI + "/16"),
                resolver.insert(DbContract.CHAT_URI, values("chatlist_id", 1)));
        // Each table reports a single-item type, even for the whole-table URI. A path outside the
        // three tables gives null.
        String base = "vnd.android.cursor.item/vnd.com.facebook.messenger.possession.android.";
        assertEquals(base + "FriendList", resolver.getType(DbContract.FRIEND_LIST_URI));
        assertEquals(base + "ChatList", resolver.getType(DbContract.CHAT_LIST_URI));
        assertEquals(base + "Chat", resolver.getType(DbContract.CHAT_URI));
        assertNull(resolver.getType(Uri.withAppendedPath(DbContract.CONTENT_URI, "Other")));
    }

    /**
     * Builds ContentValues from alternating key and value arguments. Integer values go in as
     * integers and anything else is cast to String, so another type throws ClassCastException. An
     * odd argument count throws ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return values;
    }

    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Joins the named columns of every matching row with single spaces. Rows come in the order the
     * provider returns them when no sort order is given. A null selection reads the whole table.
     */
    private String read(Uri uri, String selection, String... columns) {
        Cursor cursor = resolver.query(uri, columns, selection, null, null);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < columns.length; i++) {
                text.append(text.length() > 0 ? " " : "").append(cursor.getString(i));
            }
        }
        cursor.close();
        return text.toString();
    }
}
