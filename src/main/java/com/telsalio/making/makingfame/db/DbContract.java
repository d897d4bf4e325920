/*
 * Holds the provider authority URI and one content URI per table. The appended paths must equal
 * the ones registered in DataProvider's UriMatcher. BaseColumns supplies the _id column name used
 * by FriendList.
 */
package com.telsalio.making.makingfame.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DbContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.facebook.messenger.possession.android");

    public static final Uri FRIEND_LIST_URI = Uri
            .withAppendedPath(CONTENT_URI, "FriendList");
    public static final Uri CHAT_LIST_URI = Uri
            .withAppendedPath(CONTENT_URI, "ChatList");
    public static final Uri CHAT_URI = Uri
            .withAppendedPath(CONTENT_URI, "Chat");
}
