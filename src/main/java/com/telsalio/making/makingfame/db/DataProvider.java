/*
 * A ContentProvider that maps three path names under one authority onto three SQLite tables of the
 * same names, in the database managed by DatabaseHelper. Each call matches the URI to a table
 * code, opens the database through the shared helper and runs the matching SQLiteDatabase
 * operation, passing the caller's selection through unchanged. Unknown URIs fall through every
 * switch, giving a null cursor, a null insert URI, or -1 from delete and update.
 */
package com.telsalio.making.makingfame.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

public class DataProvider extends ContentProvider{


    /**
     * Match codes returned by uriMatcher; they also serve as the keys of mimeTypes.
     */
    private static final int FRIENDS = 1;
    private static final int CHATS = 2;
    private static final int CHAT = 3;

    /**
     * The constructor argument is the code for the bare authority, which no switch case handles.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(0);
    private static final SparseArray<String> mimeTypes = new SparseArray<>();

    static {
        // These path strings must stay equal to the ones DbContract appends, or DbContract's URIs
        // stop matching.
        uriMatcher.addURI(DbContract.CONTENT_URI.getAuthority(), "FriendList", FRIENDS);
        uriMatcher.addURI(DbContract.CONTENT_URI.getAuthority(), "ChatList", CHATS);
        uriMatcher.addURI(DbContract.CONTENT_URI.getAuthority(), "Chat", CHAT);

        // All three types share this prefix and differ only by the table suffix.
        String type = "vnd.android.cursor.item/vnd.com.facebook.messenger.possession.android";
        mimeTypes.put(FRIENDS, type + ".FriendList");
        mimeTypes.put(CHATS, type + ".ChatList");
        mimeTypes.put(CHAT, type + ".Chat");
    }

    private SQLiteOpenHelper dbHelper;


    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The database is opened before the URI is checked, so even an unmatched URI opens it;
        // such a URI then returns null.
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case FRIENDS:
                cursor = sqLiteDatabase.query("FriendList", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CHATS:
                cursor = sqLiteDatabase.query("ChatList", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CHAT:
                cursor = sqLiteDatabase.query("Chat", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // SparseArray.get gives null for a code with no entry, so unknown URIs have no type.
        return mimeTypes.get(uriMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri createdUri = null;
        long id;
        SQLiteDatabase sqLiteDatabase;

        // a failed insert falls through to the next table
        switch (uriMatcher.match(uri)) {
            case FRIENDS:
                sqLiteDatabase = dbHelper.getWritableDatabase();
                id = sqLiteDatabase.insert("FriendList", null, values);
                if (-1 != id) {
                    // For row id 7 on .../FriendList this yields .../FriendList/7;
                    // DataAccess.insertChatList reads that last segment back as the id.
                    createdUri = Uri.withAppendedPath(uri, Long.toString(id));
                    break;
                }
            case CHATS:
                sqLiteDatabase = dbHelper.getWritableDatabase();
                id = sqLiteDatabase.insert("ChatList", null, values);
                if (-1 != id) {
                    createdUri = Uri.withAppendedPath(uri, Long.toString(id));
                    break;
                }
            case CHAT:
                sqLiteDatabase = dbHelper.getWritableDatabase();
                id = sqLiteDatabase.insert("Chat", null, values);
                if (-1 != id) {
                    createdUri = Uri.withAppendedPath(uri, Long.toString(id));
                }
                break;
        }
        // Null when the URI matches no table or when every insert attempted returned -1.
        return createdUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase sqLiteDatabase;
        switch (uriMatcher.match(uri)) {
            case FRIENDS:
                sqLiteDatabase = dbHelper.getWritableDatabase();
                // With a null selection, SQLiteDatabase.delete removes every row of the table.
                count = sqLiteDatabase.delete("FriendList",
                        selection,
                        selectionArgs);
                if (count != 0) {
                    return count;
                }
                break;
            case CHATS:
                sqLiteDatabase = dbHelper.getWritableDatabase();
                count = sqLiteDatabase.delete("ChatList",
                        selection,
                        selectionArgs);
                if (count != 0) {
                    return count;
                }
                break;
            case CHAT:
                sqLiteDatabase = dbHelper.getWritableDatabase();
                count = sqLiteDatabase.delete("Chat",
                        selection,
                        selectionArgs);
                if (count != 0) {
                    return count;
                }
                break;
        }
        // Reached when no table matched or when no row was deleted, so callers see -1 instead of 0
        // in both cases.
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase sqLiteDatabase;
        switch (uriMatcher.match(uri)) {
            case FRIENDS:
                sqLiteDatabase = dbHelper.getWritableDatabase();

                count = sqLiteDatabase.update("FriendList",
                        values, selection,
                        selectionArgs);
                if (count != 0) {
                    return count;
                }
                break;

            case CHATS:
                sqLiteDatabase = dbHelper.getWritableDatabase();

                count = sqLiteDatabase.update("ChatList",
                        values, selection,
                        selectionArgs);
                if (count != 0) {
                    return count;
                }
                break;

            case CHAT:
                sqLiteDatabase = dbHelper.getWritableDatabase();

                // The CHAT case has no break, so a zero count also reaches the final return.
                count = sqLiteDatabase.update("Chat",
                        values, selection,
                        selectionArgs);
                if (count != 0) {
                    return count;
                }
        }

        // -1 stands for both an unmatched URI and zero updated rows.
        return -1;
    }
}
