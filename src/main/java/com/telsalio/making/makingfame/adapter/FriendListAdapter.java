/*
 * Shows friends in a RecyclerView, each row a name and a circular avatar. Each row opens a context
 * menu, and the chosen item goes to a FriendMenuListener together with the row position.
 * setFriends fills the list, each holder gets the click listener present when it is created, and
 * bindFriend picks the avatar source. A tap on a row is turned into a long click, so tapping opens
 * the menu that onCreateContextMenu builds.
 */
package com.telsalio.making.makingfame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.model.Friend;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter {

    Context context;
    List<Friend> friends = new ArrayList<>();
    private FriendMenuListener menuListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    public void setMenuListener(FriendMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Receives the chosen context menu item, whose id is 0 for chatting and 1 for edit profile,
     * along with the friend's adapter position; the boolean it returns is ignored.
     */
    public interface FriendMenuListener {
        boolean onMenuItemSelected(MenuItem item, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFriendViewHolder(parent, viewType);
    }

    public FriendViewHolder createFriendViewHolder(ViewGroup parent, int viewType) {
        View itemVIew = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friendlist, parent, false);
        return new FriendViewHolder(itemVIew, this.itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFriend((FriendViewHolder)holder, position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Picks the avatar in this order: a uri marker naming a bundled drawable, then any other
     * non-empty uri through ImageUtils. With no uri, a bundled drawable is matched by the friend's
     * name, with profile_empty as the last resort. Every path except ImageUtils loads through
     * Picasso, resized to 138 by 138, tagged with this adapter and sent into the holder's
     * ImageView, which replaces any earlier request for that view.
     */
    public void bindFriend(FriendViewHolder holder, int position) {
        Friend friend = friends.get(position);
        if (!TextUtils.isEmpty(friend.name)) {
            holder.nameText.setText(friend.name);
        } else {
            holder.nameText.setText("");
        }
        if (!TextUtils.isEmpty(friend.uri)) {
            if(friend.uri.equals("R.drawable.help_default_image")) {
                Picasso.with(context).load(R.drawable.help_default_image).tag(this).resize(138, 138).into(holder.avatarImage);
            } else if(friend.uri.equals("R.drawable.friend_man")) {
                Picasso.with(context).load(R.drawable.friend_man).tag(this).resize(138, 138).into(holder.avatarImage);
            } else if(friend.uri.equals("R.drawable.friend_woman")) {
                Picasso.with(context).load(R.drawable.friend_woman).tag(this).resize(138, 138).into(holder.avatarImage);
            } else{
                ImageUtils.loadImage(context, friend.uri, this, 138, 138, holder.avatarImage);
            }
        } else {
            // Without a uri the name decides, and it must equal the current text of the help,
            // friend_man or friend_woman string exactly.
            if (!TextUtils.isEmpty(friend.name) && TextUtils.equals(friend.name, context.getString(R.string.help))) {
                Picasso.with(context).load(R.drawable.help_default_image).tag(this).resize(138, 138).into(holder.avatarImage);
            } else if (!TextUtils.isEmpty(friend.name) && TextUtils.equals(friend.name, context.getString(R.string.friend_man))) {
                Picasso.with(context).load(R.drawable.friend_man).tag(this).resize(138, 138).into(holder.avatarImage);
            } else if (!TextUtils.isEmpty(friend.name) && TextUtils.equals(friend.name, context.getString(R.string.friend_woman))) {
                Picasso.with(context).load(R.drawable.friend_woman).tag(this).resize(138, 138).into(holder.avatarImage);
            } else {
                Picasso.with(context).load(R.drawable.profile_empty).tag(this).resize(138, 138).into(holder.avatarImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public Friend getFriend(int position) {
        return friends.get(position);
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
            View.OnCreateContextMenuListener {
        AdapterView.OnItemClickListener itemClickListener;
        TextView nameText;
        CircleImageView avatarImage;

        FriendViewHolder(View view, AdapterView.OnItemClickListener itemClickListener) {
            super(view);
            view.setOnClickListener(this);
            this.itemClickListener = itemClickListener;
            avatarImage = (CircleImageView)view.findViewById(R.id.circle_image);
            nameText = (TextView) view.findViewById(R.id.tv_name);

            // Registering this listener makes a long click on the row open the context menu.
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // Routes a plain tap into the long-click path, so a tap also shows the context menu.
            view.performLongClick();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // NO_POSITION means the row left the adapter after the menu opened, and the choice is
            // then dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (menuListener != null) {
                    menuListener.onMenuItemSelected(item, position);
                }
            }
            // Returning false leaves the click unconsumed, so other menu handlers still receive it
            // after the listener.
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Friend friend = friends.get(position);
                if (friend != null) {
                    contextMenu.setHeaderTitle(friend.name);
                    // Item ids 0 and 1 are what FriendMenuListener gets to tell chatting from edit
                    // profile; both items call back into this holder's onMenuItemClick.
                    contextMenu.add(0, 0 , 0, R.string.chatting).setOnMenuItemClickListener(this);
                    contextMenu.add(0, 1 , 0, R.string.edit_profile).setOnMenuItemClickListener(this);
                }
            }
        }
    }

    /**
     * Replaces the contents with friendz; null is ignored and keeps the old list. No notify
     * happens here, so the caller must refresh the adapter.
     */
    public void setFriends(ArrayList<Friend> friendz) {
        if(friendz != null) {
            friends.clear();
            friends.addAll(friendz);
        }
    }
}
