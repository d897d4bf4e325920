/*
 * Shows chat rows in a RecyclerView, where each ChatItem in chatList becomes a row with member
 * names, the last message and a collage of member avatars. setChatList fills the list, and
 * onCreateViewHolder inflates a ChatViewHolder that carries the click listener set at that moment.
 * onBindViewHolder hands each row to bindChatItem. Names and avatar sources come from DataAccess,
 * looked up by the comma-separated ids in memberIds, with -1 skipped. Remote avatars arrive later
 * through Picasso Targets kept on the holder, and these are cancelled whenever the holder is bound
 * again.
 */
package com.telsalio.making.makingfame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.AppLog;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.model.ChatItem;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.stfalcon.multiimageview.MultiImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * The adapter's own copy of the items; setChatList replaces its contents rather than the list
     * object, so references to it stay valid.
     */
    List<ChatItem> chatList = new ArrayList<>();
    /**
     * Read only when a holder is created, so it must be set before the RecyclerView creates rows;
     * holders made earlier keep the old listener.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        View itemVIew = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chatlist, parent, false);
        return new ChatViewHolder(itemVIew, this.itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChatItem((ChatViewHolder)holder, position);
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Joins the friend names of the chat at position with ", ", skipping -1. Only a memberIds
     * value containing a comma is split; a single id with no comma, null or empty gives "".
     * Example: "-1,1" splits to ["-1","1"], -1 is skipped, and the result is the name of friend 1.
     * A non-numeric id makes Integer.valueOf throw NumberFormatException, which is not caught
     * here.
     */
    public String getMemberNames(int position) {
        ChatItem chat = chatList.get(position);
        if (!TextUtils.isEmpty(chat.memberIds)) {
            if (chat.memberIds.contains(",")) {
                String[] ids = chat.memberIds.split(",");
                String names = "";
                for (String id : ids) {
                    if (id.equals("-1")) {// except user
                        continue;
                    } else {
                        // The first name goes in bare and later ones get a leading separator, so
                        // no separator ends up at either end.
                        if (names.equals("")) {
                            names = names.concat(DataAccess.getFriendName(context, Integer.valueOf(id)));
                        } else {
                            names = names.concat(", ").concat(DataAccess.getFriendName(context, Integer.valueOf(id)));
                        }
                    }
                }
                return names;
            }
        }
        return "";
    }

    /**
     * RecyclerView reuses holders, so the name, last message, avatar collage and target list are
     * each reset or overwritten here before anything new is loaded for position.
     */
    public void bindChatItem(ChatViewHolder holder, int position) {
        ChatItem chat = chatList.get(position);
        // Avatar loads still running for the chat the row showed before must not reach it.
        for (Target target : holder.targets) {
            Picasso.with(context).cancelRequest(target);
        }
        // Clearing the list also drops the strong references that kept the old targets alive.
        holder.targets.clear();
        holder.imageView.clear();
        // An empty name still sets "" so a reused row shows no names left from its previous chat.
        if (!TextUtils.isEmpty(getMemberNames(position))) {
            holder.nameText.setText(getMemberNames(position));
        } else {
            holder.nameText.setText("");
        }
        if (!TextUtils.isEmpty(chat.lastMessage)) {
            holder.lastMessageText.setText(chat.lastMessage);
        } else {
            // A missing last message shows the dont_know string instead of leaving the previous
            // row's text.
            holder.lastMessageText.setText(context.getString(R.string.dont_know));
        }
        if (!TextUtils.isEmpty(chat.memberIds)) {
            AppLog.logInfo("ChatListAdapter", getMemberNames(position) + " ^ memberIds:" + chat.memberIds);
            // As in getMemberNames, only a comma-separated list is processed, so a memberIds with
            // a single id and no comma adds no avatar at all.
            if (chat.memberIds.contains(",")) {
                String[] ids = chat.memberIds.split(",");
                final MultiImageView multiImageView = holder.imageView;
                for (final String id : ids) {
                    if (id.equals("-1")) {// except user
                        continue;
                    } else {
                        // Each remote avatar gets its own target, as Picasso cancels an earlier
                        // load into the same target. Each loaded bitmap is appended, so remote
                        // images land after the bundled ones, in the order their loads finish.
                        final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                AppLog.debug("ChatListAdapter", "onBitmapLoaded");
                                multiImageView.addImage(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                AppLog.debug("ChatListAdapter", "onBitmapFailed");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                AppLog.debug("ChatListAdapter", "onPrepareLoad");
                            }
                        };
                        // keep a strong reference to the target while images load
                        holder.targets.add(target);
                        try {
                            // The three marker strings compared below are the uri values
                            // GApplication stores for its seeded friends; each is decoded
                            // synchronously from resources and added to the collage at once.
                            final String imageUri = DataAccess.getFriendUri(context, Integer.valueOf(id));
                            AppLog.debug("ChatListAdapter", "imageUri:" + imageUri);
                            if(!TextUtils.isEmpty(imageUri) && imageUri.equals("R.drawable.help_default_image")) {
                                multiImageView.addImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.help_default_image));
                            } else if(!TextUtils.isEmpty(imageUri) && imageUri.equals("R.drawable.friend_man")) {
                                multiImageView.addImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_man));
                            } else if(!TextUtils.isEmpty(imageUri) && imageUri.equals("R.drawable.friend_woman")) {
                                multiImageView.addImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_woman));
                            } else if(!TextUtils.isEmpty(imageUri)) {
                                // Any other non-empty uri goes through ImageUtils into this
                                // member's target at 138 by 138, with the adapter passed along;
                                // its bitmap reaches the collage only through onBitmapLoaded.
                                ImageUtils.loadImageToTarget(context, DataAccess.getFriendUri(context, Integer.valueOf(id)), this, 138, 138, target);
                            } else if(TextUtils.isEmpty(imageUri)) {
                                // An empty uri falls back to the bundled profile_empty image.
                                multiImageView.addImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_empty));
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The circle shape is set for any non-empty memberIds, even when no image was added.
            holder.imageView.setShape(MultiImageView.Shape.CIRCLE);
        } else {
            AppLog.warn("ChatListAdapter", getMemberNames(position) + " ^ memberIds");
        }
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public ChatItem getChatListItem(int position) {
        return chatList.get(position);
    }

    /**
     * Holds the row views plus the targets of avatar loads still in flight, which bindChatItem
     * cancels and clears on every rebind.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        AdapterView.OnItemClickListener itemClickListener;
        final MultiImageView imageView;
        final List<Target> targets = new ArrayList<>();
        TextView nameText;
        TextView lastMessageText;

        ChatViewHolder(View view, AdapterView.OnItemClickListener itemClickListener) {
            super(view);
            view.setOnClickListener(this);
            this.itemClickListener = itemClickListener;
            imageView = (MultiImageView)view.findViewById(R.id.multi_image);
            nameText = (TextView) view.findViewById(R.id.tv_names);
            lastMessageText = (TextView) view.findViewById(R.id.tv_last_message);
        }

        @Override
        public void onClick(View view) {
            if (this.itemClickListener != null) {
                // Reports through AdapterView's callback with a null parent; position is the
                // current adapter position, which is RecyclerView.NO_POSITION if the row is being
                // removed, and the id argument is the clicked view's id, not an item id.
                this.itemClickListener.onItemClick(null, view, this.getAdapterPosition(), view.getId());
            }
        }
    }

    /**
     * Replaces the contents with chatItems; null is ignored and keeps the old list. The adapter is
     * not notified here, so the caller must notify it for rows to redraw.
     */
    public void setChatList(ArrayList<ChatItem> chatItems) {
        if(chatItems != null) {
            chatList.clear();
            chatList.addAll(chatItems);
        }
    }
}
