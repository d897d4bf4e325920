/*
 * Fragment that lists chat lists read from the ChatList table through DataAccess, with the last
 * row read shown first, and opens ChatActivity for a tapped entry. loadChatList rebuilds the
 * adapter's list from a fresh cursor each time the view is created and whenever ChatActivity or
 * AddChatActivity returns. After AddChatActivity returns, the top entry of the reloaded list is
 * opened straight away.
 */
package com.telsalio.making.makingfame.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.AddChatActivity;
import com.telsalio.making.makingfame.ChatActivity;
import com.telsalio.making.makingfame.adapter.ChatListAdapter;
import com.telsalio.making.makingfame.app.AppLog;
import com.telsalio.making.makingfame.model.ChatItem;
import com.telsalio.making.makingfame.db.DataAccess;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentChatList extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private DividerItemDecoration dividerDecoration;

    private ChatListAdapter chatListAdapter;

    /**
     * Request code for AddChatActivity. ChatActivity launches use 999, and onActivityResult tells
     * the two apart by these values.
     */
    int REQUEST_ADD_CHAT = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built once per fragment instance, before any view exists, and is reused
        // by every view that onCreateView makes.
        chatListAdapter = new ChatListAdapter(getContext());
        chatListAdapter.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_chat, null);
        initRecyclerView(view);
        // The list is read synchronously from the provider on the calling thread each time the
        // view is created.
        loadChatList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayout.VERTICAL);
        dividerDecoration.setDrawable(getResources()
                .getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(chatListAdapter);
    }

    /**
     * Reads every ChatList row into ChatItem objects and replaces the adapter's list. The loop
     * runs getCount times, moving forward one row per pass. The result is then reversed, so rows
     * read as ids 1, 2, 3 appear as 3, 2, 1. A null cursor leaves the adapter unchanged; an empty
     * one clears it.
     */
    public void loadChatList() {
        Cursor cursor = DataAccess.getChatListCursor(getContext());
        ArrayList<ChatItem> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int len = cursor.getCount();
                for (int i = 0; i < len; i++) {
                    // Column indexes are looked up again on every row; getColumnIndexOrThrow
                    // throws if the table lacks the column.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("chatlist_id"));
                    String membersIds = cursor.getString(cursor.getColumnIndexOrThrow("member_ids"));
                    String lastmessage = cursor.getString(cursor.getColumnIndexOrThrow("last_message"));
                    long lastTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_time"));
                    ChatItem chatItem = new ChatItem(id, membersIds, lastmessage, lastTime);
                    list.add(chatItem);
                    AppLog.log("FragmentChatList", "cursor chatListId:" + id + ", membersIds:" + membersIds + ", lastmessage:" + lastmessage +
                            ", lastTime:" + lastTime);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (list.size() > 0) {
                Collections.reverse(list);
            }
            chatListAdapter.setChatList(list);
            chatListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's reversed list, so it matches the row the user tapped.
        ChatItem item = chatListAdapter.getChatListItem(position);

        Intent intent = new Intent(getContext(),
                ChatActivity.class);
        // ChatActivity receives the chat list key, the raw member_ids text and the display names
        // the adapter builds for that row.
        intent.putExtra("id", item.chatListId);
        intent.putExtra("memberIds", item.memberIds);
        intent.putExtra("names", chatListAdapter.getMemberNames(position));
        // When the chat closes, request code 999 makes onActivityResult reload the list.
        startActivityForResult(intent, 999);
    }

    public void addChat() {
        Intent intent = new Intent(getContext(), AddChatActivity.class);
        startActivityForResult(intent, REQUEST_ADD_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so a cancelled add still reloads the list, and if any chats
        // exist the top one is opened.
        if (requestCode == REQUEST_ADD_CHAT || requestCode == 999) {
            // isAdded guards against a result arriving while the fragment is detached, when
            // getContext would return null.
            if (isAdded()) {
                loadChatList();
                //go to chatActivity
                if (requestCode == REQUEST_ADD_CHAT && chatListAdapter != null && chatListAdapter.getItemCount() > 0) {
                    // After the reverse in loadChatList, position 0 is the last ChatList row the
                    // cursor returned. This launch uses 999, so when the chat closes the list
                    // reloads without opening another chat.
                    ChatItem item = chatListAdapter.getChatListItem(0);
                    Intent intent = new Intent(getContext(),
                            ChatActivity.class);
                    intent.putExtra("id", item.chatListId);
                    intent.putExtra("memberIds", item.memberIds);
                    intent.putExtra("names", chatListAdapter.getMemberNames(0));
                    startActivityForResult(intent, 999);
                }
            }
        }
    }
}
