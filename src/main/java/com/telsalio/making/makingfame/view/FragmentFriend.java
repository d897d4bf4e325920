/*
 * Fragment that shows the user's own profile header, filled from PreferenceHelper, above a list of
 * friends read from the FriendList table. Each friend row has a menu that either creates a new
 * ChatList row with that friend and opens ChatActivity, or opens ProfileActivity with the friend's
 * data. A retained action dialog offers similar actions for the friend at selectedPosition.
 * selectedPosition is set by onItemClick, saved in onSaveInstanceState and restored in onCreate,
 * so the dialog listener finds the same friend after recreation. Every activity is started with
 * request code 999, and any return reloads the header, the friends and the host's chat list.
 */
package com.telsalio.making.makingfame.view;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.ChatActivity;
import com.telsalio.making.makingfame.MainActivity;
import com.telsalio.making.makingfame.ProfileActivity;
import com.telsalio.making.makingfame.adapter.FriendListAdapter;
import com.telsalio.making.makingfame.app.AppLog;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.model.Friend;
import com.telsalio.making.makingfame.dialog.ActionDialogFragment;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.util.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FragmentFriend extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout profileLayout;
    private TextView nameText;
    private CircleImageView avatarImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private DividerItemDecoration dividerDecoration;

    private FriendListAdapter friendListAdapter;

    /**
     * Adapter position of the last tapped friend; the dialog listener reads it to pick the friend.
     */
    int selectedPosition; // for dialog click
    /**
     * Set only when onActivityCreated finds a retained dialog; otherwise it stays null.
     */
    private FriendDialogClickListener dialogClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the adapter and listeners are built, so a reattached dialog acts on the
        // friend chosen before recreation.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedPosition");
        }
        friendListAdapter = new FriendListAdapter(getContext());
        friendListAdapter.setOnItemClickListener(this);
        // The menu item id selects the action: 0 starts a chat and 1 opens the friend's profile;
        // other ids do nothing.
        friendListAdapter.setMenuListener(new FriendListAdapter.FriendMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item, int position) {
                int action = item.getItemId();
                // The friend is fetched by position before the action is chosen.
                Friend friend = friendListAdapter.getFriend(position);
                switch (action) {
                    case 0:
                        createChatWithFriend(friend);
                        break;
                    case 1:
                        openProfile(friend);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    private void openProfile(Friend friend) {
        //go to profile
        Intent intent = new Intent(getContext(),
                ProfileActivity.class);
        // With a null friend, ProfileActivity is started with no extras at all, not even type.
        if (friend != null) {
            // Type 2 is sent with a friend's data; the header click sends 1 and addFriend
            // sends 3.
            intent.putExtra("type", 2);
            intent.putExtra("id", friend.id);
            if (!TextUtils.isEmpty(friend.uri)) {
                intent.putExtra("uri", friend.uri);
            }
            if (!TextUtils.isEmpty(friend.name)) {
                intent.putExtra("name", friend.name);
            }
        }
        startActivityForResult(intent, 999);
    }

    /**
     * Inserts directly rather than through saveChatList, so a new ChatList row is created on every
     * call, even when one already exists for this friend.
     */
    private void createChatWithFriend(Friend friend) {
        // make chat
        ContentValues cv = new ContentValues();
        // member_ids is text of the form -1,<friend id>; for friend id 4 it is -1,4. The same text
        // is passed to ChatActivity below.
        cv.put("member_ids", "-1," + friend.id);
        cv.put("last_time", System.currentTimeMillis());
        // Returns the new row id parsed from the provider's URI, or -1 when the insert produced no
        // URI.
        int chatListId = DataAccess.insertChatList(getContext(), cv);
        AppLog.log("FragmentFriend", "chatListId:" + chatListId);

        // go to chat
        if (chatListId > 0) {
            // Reached only for a positive id. AUTOINCREMENT ids start at 1, while a failed insert
            // gives -1.
            Intent intent = new Intent(getContext(),
                    ChatActivity.class);
            intent.putExtra("id", chatListId);
            intent.putExtra("memberIds", "-1," + friend.id);
            intent.putExtra("names", friend.name);
            startActivityForResult(intent, 999);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the views are rebuilt and the list reloaded each time the
        // fragment's view is created.
        View view = inflater.inflate(R.layout.fragment_friend, null);
        initViews(view);
        loadFriendList();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the dialog may come back under this tag. If it does, a new listener
        // bound to this fragment instance is attached to it; if not, dialogClickListener stays
        // null.
        ActionDialogFragment retainedDialog =
                (ActionDialogFragment) getFragmentManager()
                        .findFragmentByTag("TAG_ACTION_DIALOG");
        if (retainedDialog != null) {
            dialogClickListener = new FriendDialogClickListener();
            retainedDialog.setOnClickListener(dialogClickListener);
        }
    }

    private void initViews(View view) {
        profileLayout = (LinearLayout) view.findViewById(R.id.lin_my_profile);
        profileLayout.setOnClickListener(this);

        nameText = (TextView) view.findViewById(R.id.tv_my_name);
        avatarImage = (CircleImageView) view.findViewById(R.id.circle_image);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayout.VERTICAL);
        dividerDecoration.setDrawable(getResources()
                .getDrawable(R.drawable.divider_vertical));
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(friendListAdapter);
    }

    private void loadFriendList() {
        // The header name and avatar change only when a non-empty value is stored, so a cleared
        // preference leaves the previous text and image in place.
        if (!TextUtils.isEmpty(PreferenceHelper.getUserNickName(getContext()))) {
            nameText.setText(PreferenceHelper.getUserNickName(getContext()));
        }
        if (!TextUtils.isEmpty(PreferenceHelper.getUserUri(getContext()))) {
            // The avatar is loaded at 138 by 138 into avatarImage, with this fragment passed to
            // ImageUtils along with the context.
            ImageUtils.loadImage(getContext(), PreferenceHelper.getUserUri(getContext()), FragmentFriend.this, 138, 138, avatarImage);
        }

        // Unlike the chat list, friends keep the cursor's order with no reverse. A null cursor
        // leaves the adapter untouched; an empty one clears it.
        Cursor cursor = DataAccess.getFriendCursor(getContext());
        ArrayList<Friend> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                int len = cursor.getCount();
                for (int i = 0; i < len; i++) {
                    // _id becomes Friend.id, the value later written into member_ids and passed to
                    // ProfileActivity.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    Friend friend = new Friend(id, uri, name);
                    list.add(friend);
                    AppLog.log("FragmentFriend", "cursor id:" + id + ", uri:" + uri + ", name:" + name);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            friendListAdapter.setFriends(list);
            friendListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_my_profile:
                // go to Profile
                Intent intent = new Intent(getContext(),
                        ProfileActivity.class);
                // Type 1 is sent with no id, uri or name extras.
                intent.putExtra("type", 1);

                startActivityForResult(intent, 999);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is stored; the tap itself opens nothing, and the dialog listener reads
        // this value later.
        selectedPosition = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // kept for the action dialog that is restored with the fragment
        outState.putInt("selectedPosition", selectedPosition);
    }

    public void addFriend() {
        Intent intent = new Intent(getContext(),
                ProfileActivity.class);
        // Type 3 carries no friend extras; on return, the 999 handler reloads the friend list from
        // the provider.
        intent.putExtra("type", 3);

        startActivityForResult(intent, 999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request this fragment sends uses 999, so any return reloads the friends and header
        // and, when getActivity() is not null, MainActivity's chat list. resultCode is never checked.
        if (requestCode == 999) {
            loadFriendList();
            if (!TextUtils.isEmpty(PreferenceHelper.getUserNickName(getContext()))) {
                nameText.setText(PreferenceHelper.getUserNickName(getContext()));
            }
            if (!TextUtils.isEmpty(PreferenceHelper.getUserUri(getContext()))) {
                ImageUtils.loadImage(getContext(), PreferenceHelper.getUserUri(getContext()), FragmentFriend.this, 138, 138, avatarImage);
            }
            // The host is cast to MainActivity, so hosting this fragment in any other activity
            // throws a ClassCastException here.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).refreshChatList();
            }
        }
    }

    /**
     * Handles the action dialog's buttons, reading the friend at selectedPosition from the adapter
     * on each click.
     */
    private class FriendDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //chat with friend
                ContentValues chatCv = new ContentValues();
                // No chatlist_id is put, so saveChatList's lookup finds no row and a new ChatList
                // row is always inserted. Unlike createChatWithFriend, no chat screen is opened.
                chatCv.put("member_ids", "-1," + friendListAdapter.getFriend(selectedPosition).id);
                chatCv.put("last_time", System.currentTimeMillis());
                DataAccess.saveChatList(getContext(), chatCv);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                //view friend's profile
                Friend friend = friendListAdapter.getFriend(selectedPosition);
                // Builds the same intent as openProfile: type 2 with the id and any non-empty uri
                // and name.
                Intent intent = new Intent(getContext(),
                        ProfileActivity.class);
                if (friend != null) {
                    intent.putExtra("type", 2);
                    intent.putExtra("id", friend.id);
                    if (!TextUtils.isEmpty(friend.uri)) {
                        intent.putExtra("uri", friend.uri);
                    }
                    if (!TextUtils.isEmpty(friend.name)) {
                        intent.putExtra("name", friend.name);
                    }
                }
                startActivityForResult(intent, 999);
            }
            // Any button, including ones with no action above, dismisses the dialog after its
            // action runs.
            dialog.dismiss();
        }
    }

}
