/*
 * Creates and versions the local SQLite database behind DataProvider, with three tables for
 * friends, chat lists and chat messages.
 */
package com.telsalio.making.makingfame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1. Raising or lowering this number triggers onUpgrade or onDowngrade, and both
        // discard all stored data.
        super(context,
                "MakingFameDb",
                null,
                1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id uses the BaseColumns name that DbContract inherits and that DataAccess uses as the
        // friend key.
        db.execSQL("CREATE TABLE IF NOT EXISTS FriendList (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uri TEXT," +
                "name TEXT)");

        //user's chat list
        db.execSQL("CREATE TABLE IF NOT EXISTS ChatList (chatlist_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "member_ids TEXT," +
                "last_message TEXT," +
                "last_time INTEGER)");

        // chatlist_id here holds a ChatList.chatlist_id value but has no foreign-key constraint,
        // so deleting a chat list leaves its messages.
        db.execSQL("CREATE TABLE IF NOT EXISTS Chat (chat_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "chatlist_id INTEGER," +
                "chat TEXT," +
                "writer INTEGER," +
                "no_read_members TEXT," +
                "time INTEGER," +
                "circle_image INTEGER default 0" +
                ")");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped before onCreate runs, so its IF NOT EXISTS statements build
        // fresh, empty tables.
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FriendList");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ChatList");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Chat");
    }

}
