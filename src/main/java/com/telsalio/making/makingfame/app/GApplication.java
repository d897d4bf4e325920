/*
 * Application subclass that exposes itself as a static singleton, starts Crashlytics through
 * Fabric and seeds the local database with demo content on first launch. onCreate sets the
 * instance before anything else and then runs populateDefaultData. The seed writes three friends
 * and, for each, a chat list pairing the user (-1) with that friend. Each list then gets its
 * messages, all saved through DataAccess. Only after all of that is the first-run flag in
 * PreferenceHelper cleared.
 */
package com.telsalio.making.makingfame.app;

import android.app.Application;
import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.db.DataAccess;

import io.fabric.sdk.android.Fabric;

public class GApplication extends Application {
    /**
     * Null until onCreate runs; PreferenceHelper's null-context fallback and AppConstants both
     * read it, so they need onCreate to have run first.
     */
    private static GApplication instance;
    public static GApplication getInstance() {  return instance; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the seeding below, and any PreferenceHelper call given a null
        // context, can reach the instance.
        instance = this;

        Fabric.with(this, new Crashlytics());

        // Runs on the main thread at every launch; the first-run check keeps the database work to
        // launches where the flag is still true.
        populateDefaultData();
    }

    private void populateDefaultData() {
        // The flag defaults to true, so a fresh install, or one whose preferences were cleared,
        // seeds again.
        if(PreferenceHelper.isFirstRun(this)) {

            //help friend add
            ContentValues helpContentValues = new ContentValues();
            helpContentValues.put("name", getString(R.string.help));
            helpContentValues.put("uri", "R.drawable.help_default_image");
            DataAccess.saveFriend(this, helpContentValues);

            //help chatlist add
            ContentValues helpChatListContentValues = new ContentValues();
            // Member ids refer to friend rows by number: -1 is the user and 1 is taken to be the
            // help friend saved just above. That holds only if friends receive ids 1, 2 and 3 in
            // insertion order.
            helpChatListContentValues.put("member_ids", "-1,1");
            helpChatListContentValues.put("last_message", getString(R.string.help_last_message));
            helpChatListContentValues.put("last_time", System.currentTimeMillis());
            DataAccess.saveChatList(this, helpChatListContentValues);

            //help chat history add
            ContentValues chatContentValues1 = new ContentValues();
            // chatlist_id 1 likewise takes the chat list just saved to have id 1; lists 2 and 3
            // below follow the same pattern.
            chatContentValues1.put("chatlist_id", 1);
            chatContentValues1.put("chat", getString(R.string.help_message1));
            // writer -1 marks a message from the user and writer 1 one from the help friend; this
            // chat alternates the two across six messages.
            chatContentValues1.put("writer", -1);
            chatContentValues1.put("no_read_members", "");
            // Each message reads its own currentTimeMillis, so times never fall in save order, and
            // messages saved within the same millisecond share a time.
            chatContentValues1.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues1);

            ContentValues chatContentValues2 = new ContentValues();
            chatContentValues2.put("chatlist_id", 1);
            chatContentValues2.put("chat", getString(R.string.help_message2));
            chatContentValues2.put("writer", 1);
            chatContentValues2.put("no_read_members", "");
            chatContentValues2.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues2);

            ContentValues chatContentValues3 = new ContentValues();
            chatContentValues3.put("chatlist_id", 1);
            chatContentValues3.put("chat", getString(R.string.help_message3));
            chatContentValues3.put("writer", -1);
            chatContentValues3.put("no_read_members", "");
            chatContentValues3.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues3);

            ContentValues chatContentValues4 = new ContentValues();
            chatContentValues4.put("chatlist_id", 1);
            chatContentValues4.put("chat", getString(R.string.help_message4));
            chatContentValues4.put("writer", 1);
            chatContentValues4.put("no_read_members", "");
            chatContentValues4.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues4);

            ContentValues chatContentValues5 = new ContentValues();
            chatContentValues5.put("chatlist_id", 1);
            chatContentValues5.put("chat", getString(R.string.help_message5));
            chatContentValues5.put("writer", -1);
            chatContentValues5.put("no_read_members", "");
            chatContentValues5.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues5);

            ContentValues chatContentValues6 = new ContentValues();
            chatContentValues6.put("chatlist_id", 1);
            // The final message repeats the list's last_message, so the chat row and the end of
            // its history show the same text.
            chatContentValues6.put("chat", getString(R.string.help_last_message));
            chatContentValues6.put("writer", 1);
            chatContentValues6.put("no_read_members", "");
            chatContentValues6.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues6);

            //help friend man add
            ContentValues helpFriendContentValues = new ContentValues();
            helpFriendContentValues.put("name", getString(R.string.friend_man));
            helpFriendContentValues.put("uri", "R.drawable.friend_man");
            DataAccess.saveFriend(this, helpFriendContentValues);

            //help chatlist man add
            ContentValues helpChatListContentValues2 = new ContentValues();
            // Second pair: friend 2 and chat list 2, whose eight messages are written five by
            // friend 2 and three by the user.
            helpChatListContentValues2.put("member_ids", "-1,2");
            helpChatListContentValues2.put("last_message", getString(R.string.help_last_message_man));
            helpChatListContentValues2.put("last_time", System.currentTimeMillis());
            DataAccess.saveChatList(this, helpChatListContentValues2);

            //help chat history man add
            ContentValues chatContentValues7 = new ContentValues();
            chatContentValues7.put("chatlist_id", 2);
            chatContentValues7.put("chat", getString(R.string.help_message1_man));
            chatContentValues7.put("writer", 2);
            chatContentValues7.put("no_read_members", "");
            chatContentValues7.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues7);

            ContentValues chatContentValues8 = new ContentValues();
            chatContentValues8.put("chatlist_id", 2);
            chatContentValues8.put("chat", getString(R.string.help_message2_man));
            chatContentValues8.put("writer", 2);
            chatContentValues8.put("no_read_members", "");
            chatContentValues8.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues8);

            ContentValues chatContentValues9 = new ContentValues();
            chatContentValues9.put("chatlist_id", 2);
            chatContentValues9.put("chat", getString(R.string.help_message3_man));
            chatContentValues9.put("writer", -1);
            chatContentValues9.put("no_read_members", "");
            chatContentValues9.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues9);

            ContentValues chatContentValues10 = new ContentValues();
            chatContentValues10.put("chatlist_id", 2);
            chatContentValues10.put("chat", getString(R.string.help_message4_man));
            chatContentValues10.put("writer", 2);
            chatContentValues10.put("no_read_members", "");
            chatContentValues10.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues10);

            ContentValues chatContentValues11 = new ContentValues();
            chatContentValues11.put("chatlist_id", 2);
            chatContentValues11.put("chat", getString(R.string.help_message5_man));
            chatContentValues11.put("writer", 2);
            chatContentValues11.put("no_read_members", "");
            chatContentValues11.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues11);

            ContentValues chatContentValues12 = new ContentValues();
            chatContentValues12.put("chatlist_id", 2);
            chatContentValues12.put("chat", getString(R.string.help_message6_man));
            chatContentValues12.put("writer", -1);
            chatContentValues12.put("no_read_members", "");
            chatContentValues12.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues12);

            ContentValues chatContentValues13 = new ContentValues();
            chatContentValues13.put("chatlist_id", 2);
            chatContentValues13.put("chat", getString(R.string.help_message7_man));
            chatContentValues13.put("writer", 2);
            chatContentValues13.put("no_read_members", "");
            chatContentValues13.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues13);

            ContentValues chatContentValues14 = new ContentValues();
            chatContentValues14.put("chatlist_id", 2);
            // As in the first chat, the final message equals this list's last_message.
            chatContentValues14.put("chat", getString(R.string.help_last_message_man));
            chatContentValues14.put("writer", -1);
            chatContentValues14.put("no_read_members", "");
            chatContentValues14.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues14);

            //help friend woman add
            ContentValues helpFriendWomanContentValues = new ContentValues();
            helpFriendWomanContentValues.put("name", getString(R.string.friend_woman));
            helpFriendWomanContentValues.put("uri", "R.drawable.friend_woman");
            DataAccess.saveFriend(this, helpFriendWomanContentValues);

            //help chatlist woman add
            ContentValues helpChatListContentValues3 = new ContentValues();
            // Third pair: friend 3 and chat list 3, whose only message is written by the friend
            // and has the same text as the list's last_message.
            helpChatListContentValues3.put("member_ids", "-1,3");
            helpChatListContentValues3.put("last_message", getString(R.string.help_last_message_woman));
            helpChatListContentValues3.put("last_time", System.currentTimeMillis());
            DataAccess.saveChatList(this, helpChatListContentValues3);

            //help chat history woman add
            ContentValues chatContentValues15 = new ContentValues();
            chatContentValues15.put("chatlist_id", 3);
            chatContentValues15.put("chat", getString(R.string.help_last_message_woman));
            chatContentValues15.put("writer", 3);
            chatContentValues15.put("no_read_members", "");
            chatContentValues15.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, chatContentValues15);

            // Cleared only after every save, so a process that dies mid-seed leaves the flag true
            // and the next launch runs every save again.
            PreferenceHelper.setFirstRun(this, false);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getInstance returns null until a new onCreate.
        this.instance = null;
    }
}
