/*
 * Shows a list of friends in a RecyclerView, one inflated item_friendlist row with a name and a
 * round avatar per Friend held in the adapter's own list. setFriends copies entries into that
 * list, onBindViewHolder picks each avatar source from the friend's uri or, without one, from the
 * name, and a row tap goes to the listener set through setOnItemClickListener. The listener must
 * be set before the rows are created, because each holder copies the reference when it is built.
 */
package com.telsalio.making.makingfame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {

    private AdapterView.OnItemClickListener itemClickListener;
    Context context;

    public class FriendViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        CircleImageView avatar;
        TextView nameText;
        AdapterView.OnItemClickListener itemClickListener;

        /**
         * The listener reference is copied here, so setting a listener after rows exist does not
         * reach those rows.
         */
        FriendViewHolder(View itemView, AdapterView.OnItemClickListener adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemClickListener = adapter;
            avatar = (CircleImageView) itemView.findViewById(R.id.circle_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The AdapterView argument is always null, and the view's id is passed as the item
                // id. The position may be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and it is passed on unchecked.
                itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
            }
        }
    }

    public FriendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friendlist, parent, false);

        return new FriendViewHolder(itemView, itemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        Friend friend = friends.get(position);
        if (!TextUtils.isEmpty(friend.name)) {
            holder.nameText.setText(friend.name);
        } else {
            // An empty string is set explicitly so a recycled row never shows the previous
            // friend's name.
            holder.nameText.setText("");
        }

        if (!TextUtils.isEmpty(friend.uri)) {
            // uri may name one of three bundled drawables as a literal string and is
            // compared exactly; any other value goes to ImageUtils as a URI.
            if (friend.uri.equals("R.drawable.help_default_image")) {
                Picasso.with(this.context)
                        .load(R.drawable.help_default_image)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            } else if (friend.uri.equals("R.drawable.friend_man")) {
                Picasso.with(this.context)
                        .load(R.drawable.friend_man)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            } else if (friend.uri.equals("R.drawable.friend_woman")) {
                Picasso.with(this.context)
                        .load(R.drawable.friend_woman)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            } else {
                ImageUtils.loadImage(this.context, friend.uri, this,
                        138, 138, holder.avatar);
            }
        } else {
            // Without a uri, the name is matched against localized strings to pick a
            // bundled image; any other or empty name falls back to profile_empty.
            if (!TextUtils.isEmpty(friend.name) && TextUtils.equals(friend.name, context.getString(R.string.help))) {
                Picasso.with(this.context)
                        .load(R.drawable.help_default_image)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            } else if (!TextUtils.isEmpty(friend.name) && TextUtils.equals(friend.name, context.getString(R.string.friend_man))) {
                Picasso.with(this.context)
                        .load(R.drawable.friend_man)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            } else if (!TextUtils.isEmpty(friend.name) && TextUtils.equals(friend.name, context.getString(R.string.friend_woman))) {
                Picasso.with(this.context)
                        .load(R.drawable.friend_woman)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            } else {
                Picasso.with(this.context)
                        .load(R.drawable.profile_empty)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
            }
        }

    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Backing list owned by the adapter. getItem and getItemCount read it, and only setFriends
     * replaces its contents.
     */
    List<Friend> friends = new ArrayList<>();

    public Friend getItem(int position) {
        return friends.get(position);
    }

    /**
     * A null argument leaves the current friends unchanged. Nothing here notifies RecyclerView, so
     * the caller must call a notify method for the change to show.
     */
    public void setFriends(ArrayList<Friend> users) {
        if (users != null) {
            friends.clear();
            friends.addAll(users);
        }
    }
}
