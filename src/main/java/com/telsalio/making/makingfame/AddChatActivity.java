/*
 * Lists the friends from DataAccess in a divided vertical RecyclerView; tapping one saves a new
 * chat entry and closes the screen. onCreate builds the adapter and registers the click listener,
 * then sets up the list and loads the rows. loadFriends turns cursor rows into Friend objects for
 * the adapter. onItemClick writes member_ids and last_time through DataAccess.saveChatList.
 */
package com.telsalio.making.makingfame;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.adapter.FriendAdapter;
import com.telsalio.making.makingfame.model.Friend;
import com.telsalio.making.makingfame.db.DataAccess;

import java.util.ArrayList;

public class AddChatActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DividerItemDecoration itemDecoration;
    private FriendAdapter friendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter has to exist before initRecyclerView attaches it.
        friendAdapter = new FriendAdapter(AddChatActivity.this);
        friendAdapter.setOnItemClickListener(this);

        setContentView(R.layout.activity_addchat);

        // initRecyclerView needs the layout inflated above, and loadFriends needs the list wired
        // to friendAdapter.
        initRecyclerView();
        loadFriends();

        setTitle(getString(R.string.add_chat));
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // VERTICAL draws a divider between stacked rows, using divider_vertical.
        itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(friendAdapter);
    }

    private void loadFriends(){

        Cursor cursor = DataAccess.getFriendCursor(AddChatActivity.this);

        ArrayList<Friend> friends = new ArrayList<>();
        // A null cursor leaves the adapter unchanged; an empty cursor is still closed and gives
        // the adapter an empty list.
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int count = cursor.getCount();
                // Walks exactly getCount rows, advancing after each one; a missing column name
                // makes getColumnIndexOrThrow throw IllegalArgumentException.
                for (int i = 0; i < count; i++) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    Friend friend = new Friend(id, url, name);
                    friends.add(friend);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // notifyDataSetChanged redraws every row from the new list.
            friendAdapter.setFriends(friends);
            friendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ContentValues values = new ContentValues();
        // member_ids is a comma-separated list with -1 before the chosen friend's id, so friend id
        // 7 gives "-1,7".
        values.put("member_ids", "-1,"+friendAdapter.getItem(position).id);
        // Stored as epoch milliseconds.
        values.put("last_time", System.currentTimeMillis());
        DataAccess.saveChatList(AddChatActivity.this, values);

        finish();
    }
}
