/*
 * Static helpers that read and write the FriendList, ChatList and Chat tables through the app's
 * content provider, using the URIs from DbContract. The save methods first query by the table's
 * key column and then update the matching row or insert a new one, so one save makes two provider
 * calls. Methods that return a Cursor pass it to the caller, who must close it. The lookup methods
 * close their own cursors and return an empty string when no row is found.
 */
package com.telsalio.making.makingfame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DataAccess {

    /**
     * Upsert keyed on _id. If fvs has no _id, getAsInteger gives null and String.valueOf turns it
     * into the text null, which no integer _id equals, so the values are inserted as a new row.
     */
    public static void saveFriend(Context context, ContentValues fvs) {
        Uri uri = DbContract.FRIEND_LIST_URI;

        String sql = "_id = ? ";
        String[] params = new String[]{String.valueOf(fvs.getAsInteger("_id"))};
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                sql,
                params,
                null);
        try {
            // When the query returns null, neither update nor insert runs and the values are
            // silently dropped.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The update reuses the same selection and arguments, so only the row the
                    // query found is changed; DataProvider.update reports -1 rather than 0 when no
                    // row changed.
                    context.getContentResolver().update(uri, fvs, sql, params);
                } else {
                    context.getContentResolver().insert(uri, fvs);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every FriendList row with all columns and no sort order; the caller owns the cursor
     * and must close it.
     */
    public static Cursor getFriendCursor(Context context) {
        Uri uri = DbContract.FRIEND_LIST_URI;
        return context.getContentResolver().query(uri, null, null, null, null);
    }

    /**
     * Only the _id value of fvs is used. Any exception from the provider is printed and swallowed,
     * so the caller gets no sign of failure.
     */
    public static void deleteFriend(Context context, ContentValues fvs) {
        Uri uri = DbContract.FRIEND_LIST_URI;
        String sql = "_id = ? ";
        String[] params = new String[]{String.valueOf(fvs.getAsInteger("_id"))};

        try {
            context.getContentResolver().delete(uri, sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up one friend by _id and returns its name column. It returns an empty string when the
     * cursor is null or empty, or when the column is missing, because the exception from
     * getColumnIndexOrThrow is caught. The cursor is closed in every case.
     */
    public static String getFriendName(Context context, int friendId) {
        Uri uri = DbContract.FRIEND_LIST_URI;
        String sql = "_id = ? ";
        String[] params = new String[]{String.valueOf(friendId)};
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                sql,
                params,
                null);
        String name = "";
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Same lookup as getFriendName, but returns the uri column text, with the same empty-string
     * fallback.
     */
    public static String getFriendUri(Context context, int friendId) {
        Uri uri = DbContract.FRIEND_LIST_URI;
        String sql = "_id = ? ";
        String[] params = new String[]{String.valueOf(friendId)};
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                sql,
                params,
                null);
        String strUri = "";
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                strUri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strUri;
    }

    // CHAT LIST
    public static void saveChatList(Context context, ContentValues fvs) {
        // Upsert on chatlist_id, built the same way as saveFriend. Values with no chatlist_id,
        // such as the ones FragmentFriend's dialog passes, always take the insert path and create
        // a new chat list row.
        Uri uri = DbContract.CHAT_LIST_URI;

        String sql = "chatlist_id = ? ";
        String[] params = new String[]{String.valueOf(fvs.getAsInteger("chatlist_id"))};
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                sql,
                params,
                null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    context.getContentResolver().update(uri, fvs, sql, params);
                } else {
                    context.getContentResolver().insert(uri, fvs);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int insertChatList(Context context, ContentValues fvs) {
        Uri uri = DbContract.CHAT_LIST_URI;
        // The provider returns the requested URI with the new row id appended, e.g.
        // .../ChatList/12, so the last path segment parses to 12. A null result, from an unmatched
        // or failed insert, gives -1. Integer.valueOf throws if that segment is not a number.
        Uri u = context.getContentResolver().insert(uri, fvs);
        return (u != null ? Integer.valueOf(u.getLastPathSegment()) : -1);
    }

    public static void deleteChatList(Context context, int chatListId) {
        Uri uri = DbContract.CHAT_LIST_URI;
        String sql = "chatlist_id = ? ";
        String[] params = new String[]{String.valueOf(chatListId)};
        // Unlike deleteFriend, exceptions from the provider reach the caller. Only the ChatList
        // row is deleted; Chat rows with this chatlist_id stay in place.
        context.getContentResolver().delete(uri, sql, params);
    }

    public static Cursor getChatListCursor(Context context) {
        Uri uri = DbContract.CHAT_LIST_URI;
        return context.getContentResolver().query(uri, null, null, null, null);
    }

    // CHAT
    public static void saveChat(Context context, ContentValues fvs) {
        // Upsert keyed on chat_id, following the same query-then-update-or-insert steps as
        // saveFriend.
        Uri uri = DbContract.CHAT_URI;

        String sql = "chat_id = ? ";
        String[] params = new String[]{String.valueOf(fvs.getAsInteger("chat_id"))};
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                sql,
                params,
                null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    context.getContentResolver().update(uri, fvs, sql, params);
                } else {
                    context.getContentResolver().insert(uri, fvs);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void deleteChat(Context context, int chatId) {
        Uri uri = DbContract.CHAT_URI;
        String sql = "chat_id = ? ";
        String[] params = new String[]{String.valueOf(chatId)};

        // Has no exception handling, so provider failures reach the caller.
        context.getContentResolver().delete(uri, sql, params);
    }


    /**
     * Every message of one chat list.
     */
    public static Cursor getChatCursor(Context context, int chatListId) {
        // Filters Chat on its chatlist_id column, which holds the ChatList key. The result is
        // unsorted and must be closed by the caller.
        Uri uri = DbContract.CHAT_URI;
        String sql = "chatlist_id = ? ";
        String[] params = new String[]{String.valueOf(chatListId)};

        return context.getContentResolver().query(uri, null, sql, params, null);
    }

}
