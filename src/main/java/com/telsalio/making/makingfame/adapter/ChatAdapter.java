/*
 * Shows a chat conversation in a RecyclerView, one inflated item_chat row per ChatMessage, where
 * each row is a text bubble, a thumb icon, an image thumbnail with share and edit icons, or a date
 * separator. The kind of row comes from the message content and its senderId. senderId also picks
 * the side, the colours and whether the friend's avatar appears. Bindings share a few fields: the
 * padding and margin taken from the first inflated row, and two LayoutParams objects that every
 * bubble reuses. Tapping or long-pressing a row opens a context menu, and the chosen item is
 * passed with its position to the ItemMenuListener set from outside.
 */
package com.telsalio.making.makingfame.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.model.ChatMessage;
import com.telsalio.making.makingfame.model.ImageInfo;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.telsalio.making.makingfame.util.RoundedTransform;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Receives the chosen context-menu item with the adapter position of its row. Item ids are 0
     * edit, 1 delete, 2 read state, 3 cancel, as added in onCreateContextMenu. The holder discards
     * the returned boolean.
     */
    public interface ItemMenuListener {
        boolean onMenuAction(MenuItem item, int position);
    }

    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Read only when binding the user's own rows, to look up the small avatar through
     * Integer.valueOf. A non-empty value must be numeric. When it is empty or null, no small
     * avatar is loaded for those rows.
     */
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Both values come from the tv_chat view of an inflated row and are read again by every
     * binding. textPaddingSide is kept from the first holder only, while bubbleRightMargin is
     * overwritten by each new holder.
     */
    int textPaddingSide = 0;
    int bubbleRightMargin = 0;
    /**
     * These two LayoutParams objects are shared by every row. Each binding sets rightMargin on one
     * of them and assigns the same object to its chat text, so all left bubbles share one set of
     * rules and margin, and all right bubbles share the other.
     */
    RelativeLayout.LayoutParams leftBubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams rightBubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Vertical text padding in dp, read once from preferences in the constructor and converted to
     * pixels after each row is laid out.
     */
    private int basePaddingDp;
    /**
     * Set in the constructor when the active option message matches the default string. Every
     * friend row that shows the large avatar then also shows the green dot.
     */
    private boolean isDefaultOption;

    private ItemMenuListener itemMenuListener;

    public void setItemMenuListener(ItemMenuListener itemMenuListener) {
        this.itemMenuListener = itemMenuListener;
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder
            implements
            MenuItem.OnMenuItemClickListener,
            View.OnClickListener,
            View.OnCreateContextMenuListener {

        View paddingView;
        CircleImageView avatar;
        FrameLayout circleFrame;
        CircleImageView smallAvatar;
        TextView chatText;
        LinearLayout chatBubble;
        TextView dateText;
        ImageView greenDot;
        ImageView thumbIcon;
        ImageView thumbnail;
        ImageView shareIcon;
        ImageView editIcon;
        LinearLayout shareEditLayout;
        AdapterView.OnItemClickListener itemClickListener;

        /**
         * The listener is stored but the row's click handler below does not call it. A click only
         * forwards to the long-click path.
         */
        ChatViewHolder(View itemView, AdapterView.OnItemClickListener adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemClickListener = adapter;

            circleFrame = (FrameLayout) itemView.findViewById(R.id.frm_circle_image);
            avatar = (CircleImageView) itemView.findViewById(R.id.circle_image);
            smallAvatar = (CircleImageView) itemView.findViewById(R.id.circle_image_small);
            paddingView = itemView.findViewById(R.id.padding_first_view);
            chatText = (TextView) itemView.findViewById(R.id.tv_chat);
            // The padding and margin are read from the freshly inflated layout before any binding
            // changes them, so they hold the layout's own values.
            if (chatText != null) {
                if (textPaddingSide == 0) {
                    textPaddingSide = chatText.getPaddingLeft();
                }
                bubbleRightMargin = ((RelativeLayout.LayoutParams) chatText.getLayoutParams()).rightMargin;
            }
            chatBubble = (LinearLayout) itemView.findViewById(R.id.lin_chat);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            thumbIcon = (ImageView) itemView.findViewById(R.id.thumb);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_share);
            editIcon = (ImageView) itemView.findViewById(R.id.iv_edit);
            shareEditLayout = (LinearLayout) itemView.findViewById(R.id.lin_share_edit);
            greenDot = (ImageView) itemView.findViewById(R.id.iv_green_dot);

            // Makes the row build its own context menu. Both a long press and a plain tap (see
            // onClick) reach onCreateContextMenu.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            // Turns a tap into a long click, so a tap opens the same context menu as a long press.
            v.performLongClick();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or a layout is
            // pending. In that case, or with no listener set, the selection is dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemMenuListener != null) {
                itemMenuListener.onMenuAction(item, position);
            }
            // Returning false does not consume the click, so menu dispatch carries on to the next
            // handler, such as the activity's onContextItemSelected.
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                ChatMessage message = messages.get(position);
                if (message != null) {
                    menu.setHeaderTitle(context.getString(R.string.option));
                    // Edit is left out for the thumb marker and for image messages. Empty content
                    // passes both tests and does get Edit. Delete, read state and cancel are
                    // always added.
                    if ((TextUtils.isEmpty(message.content) || !TextUtils.equals(message.content, "thumb_blah_blah")) &&
                            (TextUtils.isEmpty(message.content) || !message.content.startsWith("fame_image_"))) {
                        menu.add(Menu.NONE, 0, 0, R.string.edit_short).setOnMenuItemClickListener(this);
                    }
                    menu.add(Menu.NONE, 1, 0, R.string.delete_short).setOnMenuItemClickListener(this);
                    menu.add(Menu.NONE, 2, 0, R.string.state_read).setOnMenuItemClickListener(this);
                    menu.add(Menu.NONE, 3, 0, R.string.string_cancel).setOnMenuItemClickListener(this);
                }
            }
        }
    }

    Context context;

    public ChatAdapter(Context context) {
        this.context = context;
        // Preferences are read only here, so later changes to the margin or active option take
        // effect only in a new adapter.
        basePaddingDp = PreferenceHelper.getChatMarginTopBottom(this.context);
        leftBubbleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rightBubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The stored value is trimmed before it is compared with the default string, while the
        // emptiness check is done on the untrimmed value.
        if (!TextUtils.isEmpty(PreferenceHelper.getActiveOptionMessage(this.context))
                && PreferenceHelper.getActiveOptionMessage(this.context).trim()
                .equals(this.context.getString(R.string.setting_active_option_message_default))) {
            isDefaultOption = true;
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat, parent, false);

        return new ChatViewHolder(itemView, itemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, final int position) {
        ChatMessage message = messages.get(position);

        // The extra top padding view appears only above the first row. The else branch is needed
        // because holders are recycled between positions.
        if (position == 0) {
            holder.paddingView.setVisibility(View.VISIBLE);
        } else {
            holder.paddingView.setVisibility(View.GONE);
        }

        // INVISIBLE, not GONE, keeps the small avatar's space, so seen and unseen rows line up the
        // same.
        if (message.seen) {
            holder.smallAvatar.setVisibility(View.VISIBLE);
        } else {
            holder.smallAvatar.setVisibility(View.INVISIBLE);
        }

        // -1 marks the user's own messages, -2 a date separator row
        int userType = message.senderId;

        // A date separator row hides the bubble and shows its content as the date text. The steps
        // below still run on it and set the hidden text and avatars.
        if (userType == -2) {
            holder.chatBubble.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(message.content);
        } else {
            holder.chatBubble.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.GONE);
        }

        // The text is set on every row, including image and thumb rows whose chat text is hidden
        // further down.
        holder.chatText.setText(message.content);

        if (userType == -1) {
            // Own messages get the configurable bubble drawable, white text and right alignment.
            // Any other senderId, including -2, gets the fixed grey-style drawable, black text and
            // left alignment.
            holder.chatText.setBackgroundResource(ImageUtils.getChatBackgroundRes(context));
            holder.chatText.setTextColor(ContextCompat.getColor(context, R.color.white_100_ffffff));
            rightBubbleParams.rightMargin = bubbleRightMargin;
            holder.chatText.setLayoutParams(rightBubbleParams);
            holder.chatText.invalidate();

        } else {
            holder.chatText.setBackgroundResource(R.drawable.chat_background_not_me);
            holder.chatText.setTextColor(ContextCompat.getColor(context, R.color.black_100_000000));
            leftBubbleParams.rightMargin = bubbleRightMargin;
            holder.chatText.setLayoutParams(leftBubbleParams);
            holder.chatText.invalidate();
        }

        // The thumb marker shows only the tinted thumb icon, aligned to the sender's side through
        // the same shared bubble params.
        if (message.content.equals("thumb_blah_blah")) {
            if (userType == -1) {
                holder.thumbIcon.setLayoutParams(rightBubbleParams);
            } else {
                holder.thumbIcon.setLayoutParams(leftBubbleParams);
            }
            holder.chatText.setVisibility(View.GONE);
            holder.thumbIcon.setColorFilter(ContextCompat.getColor(context, ImageUtils.getAccentColorRes(context)));
            holder.thumbIcon.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        } else if (message.content.startsWith("fame_image_")) {
            if (userType == -1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                // A rule value of 0 removes the opposite rule, which a recycled holder may still
                // carry from a row bound to the other side.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                // Start and end rules exist only from API 17, so older devices get only the left
                // and right rules.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                }
                // The dp margins become pixels through the screen density. At density 2, 50 dp is
                // 100 px and 18 dp is 36 px.
                lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        50, context.getResources().getDisplayMetrics());
                lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        18, context.getResources().getDisplayMetrics());

                holder.thumbnail.setLayoutParams(lp);

                // For the user's own images, the share and edit icons go on the side opposite the
                // image.
                lp = (RelativeLayout.LayoutParams) holder.shareEditLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                }
                holder.shareEditLayout.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                }
                lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        18, context.getResources().getDisplayMetrics());
                lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        50, context.getResources().getDisplayMetrics());

                holder.thumbnail.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.shareEditLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                }

                holder.shareEditLayout.setLayoutParams(lp);
            }

            int imageSize = 0;
            int width = 0;
            int height = 0;
            // When no ImageInfo is returned, size, width and height stay 0. The halving loop then
            // does not run, and the corner radius falls back to 80.
            ImageInfo info = ImageUtils.getImageSize(context.getContentResolver(), message.content.replace("fame_image_", ""));
            if (info != null) {
                imageSize = info.size;
                width = info.width;
                height = info.height;
            }

            // Halve the requested size while both sides stay at least 1024
            int scale = 1;
            // For example, 4096 x 3000 halves once to 2048 x 1500 with scale 2. It stops there
            // because 1500 / 2 = 750 is under 1024.
            while (width != 0 && height != 0 && width / 2 >= 1024 && height / 2 >= 1024) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // The divider grows with the reported size. For example, 3000 / 22 gives a radius of
            // 136, and 1500 / 18 gives 83.
            int radiusDivider;
            if (imageSize > 2048) {
                radiusDivider = 22;
            } else if (imageSize > 1024) {
                radiusDivider = 18;
            } else {
                radiusDivider = 10;
            }

            // Only images that were halved at least once go through the resizing loader, with the
            // reduced width and height as its target.
            if (scale == 1) {
                ImageUtils.loadTransformedImage(context, message.content.replace("fame_image_", ""), this,
                        new RoundedTransform(imageSize == 0 ? 80 : imageSize / radiusDivider, 5),
                        holder.thumbnail, false);
            } else {
                ImageUtils.loadResizedTransformedImage(context, message.content.replace("fame_image_", ""), this,
                        width == 0 ? scale : width,
                        height == 0 ? scale : height,
                        new RoundedTransform(imageSize == 0 ? 80 : imageSize / radiusDivider, 5),
                        holder.thumbnail, false);
            }
            holder.chatText.setVisibility(View.GONE);
            holder.thumbIcon.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);

            // Both icons take the current accent colour on every bind, because it can differ from
            // the one a recycled view last had.
            holder.shareIcon.setColorFilter(ContextCompat.getColor(context, ImageUtils.getAccentColorRes(context)));
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setColorFilter(ContextCompat.getColor(context, ImageUtils.getAccentColorRes(context)));

        } else {
            holder.chatText.setVisibility(View.VISIBLE);
            holder.thumbIcon.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        }

        // The large avatar is only shown on the last message of a run from the same friend
        if (userType == -1 || (position >= 0 && position + 1 != getItemCount() && userType == messages.get(position + 1).senderId)) {
            if (!TextUtils.isEmpty(userId)) {
                // The own-user branch fills only the small avatar, resolved from the friend entry
                // matching userId.
                String uri = DataAccess.getFriendUri(this.context, Integer.valueOf(userId));
                if (!TextUtils.isEmpty(uri)) {
                    // The stored uri may be a literal drawable name. It is compared exactly and
                    // mapped to the bundled resource, and any other value is loaded as a URI at 69
                    // x 69.
                    if (uri.equals("R.drawable.help_default_image")) {
                        Picasso.with(this.context)
                                .load(R.drawable.help_default_image)
                                .tag(this)
                                .resize(69, 69)
                                .into(holder.smallAvatar);
                    } else if (uri.equals("R.drawable.friend_man")) {
                        Picasso.with(this.context)
                                .load(R.drawable.friend_man)
                                .tag(this)
                                .resize(69, 69)
                                .into(holder.smallAvatar);
                    } else if (uri.equals("R.drawable.friend_woman")) {
                        Picasso.with(this.context)
                                .load(R.drawable.friend_woman)
                                .tag(this)
                                .resize(69, 69)
                                .into(holder.smallAvatar);
                    } else {
                        ImageUtils.loadImage(this.context, uri, this, 69, 69, holder.smallAvatar);
                    }
                } else {
                    Picasso.with(this.context)
                            .load(R.drawable.profile_empty)
                            .tag(this)
                            .resize(69, 69)
                            .into(holder.smallAvatar);
                }
            }
            // INVISIBLE keeps the avatar's space, so bubbles of hidden-avatar rows stay aligned
            // with the ones that show it.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.greenDot.setVisibility(View.GONE);

        } else {
            // The friend's uri is looked up by the message's senderId. The same image goes into
            // both avatars, 138 px for the large one and 69 px for the small one, with
            // profile_empty when no uri is found.
            String uri = DataAccess.getFriendUri(this.context, userType);
            if (!TextUtils.isEmpty(uri)) {
                if (uri.equals("R.drawable.help_default_image")) {
                    Picasso.with(this.context)
                            .load(R.drawable.help_default_image)
                            .tag(this)
                            .resize(138, 138)
                            .into(holder.avatar);
                    Picasso.with(this.context)
                            .load(R.drawable.help_default_image)
                            .tag(this)
                            .resize(69, 69)
                            .into(holder.smallAvatar);
                } else if (uri.equals("R.drawable.friend_man")) {
                    Picasso.with(this.context)
                            .load(R.drawable.friend_man)
                            .tag(this)
                            .resize(138, 138)
                            .into(holder.avatar);
                    Picasso.with(this.context)
                            .load(R.drawable.friend_man)
                            .tag(this)
                            .resize(69, 69)
                            .into(holder.smallAvatar);
                } else if (uri.equals("R.drawable.friend_woman")) {
                    Picasso.with(this.context)
                            .load(R.drawable.friend_woman)
                            .tag(this)
                            .resize(138, 138)
                            .into(holder.avatar);
                    Picasso.with(this.context)
                            .load(R.drawable.friend_woman)
                            .tag(this)
                            .resize(69, 69)
                            .into(holder.smallAvatar);
                } else {
                    ImageUtils.loadImage(this.context, uri, this, 138, 138, holder.avatar);
                    ImageUtils.loadImage(this.context, uri, this, 69, 69, holder.smallAvatar);
                }
            } else {
                Picasso.with(this.context)
                        .load(R.drawable.profile_empty)
                        .tag(this)
                        .resize(138, 138)
                        .into(holder.avatar);
                Picasso.with(this.context)
                        .load(R.drawable.profile_empty)
                        .tag(this)
                        .resize(69, 69)
                        .into(holder.smallAvatar);
            }
            holder.avatar.setVisibility(View.VISIBLE);
            if (isDefaultOption) {
                holder.greenDot.setVisibility(View.VISIBLE);
            } else {
                holder.greenDot.setVisibility(View.GONE);
            }
        }

        // Friend image rows pin the avatar frame to the bottom of the row. Every other row centres
        // it, and this reset is needed for recycled holders.
        if (message.content.startsWith("fame_image_") && userType != -1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.circleFrame.getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            holder.circleFrame.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.circleFrame.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            holder.circleFrame.setLayoutParams(lp);
        }

        // Line count is only known after layout, so the padding is applied shortly afterwards
        holder.chatText.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    int lineCount = holder.chatText.getLineCount();
                    if (lineCount == 1) {
                        // For example, basePaddingDp 6 at density 2 gives 12 px for one line, and
                        // (6 + 4) x 2 = 20 px for several lines.
                        int dp = (int) (basePaddingDp * context.getResources().getDisplayMetrics().density);
                        holder.chatText.setPadding(textPaddingSide, dp, textPaddingSide, dp);
                    } else if (lineCount > 1) {
                        int dp = (int) ((basePaddingDp + 4) * context.getResources().getDisplayMetrics().density);
                        holder.chatText.setPadding(textPaddingSide, dp, textPaddingSide, dp);
                    } else {
                        int dp = (int) (basePaddingDp * context.getResources().getDisplayMetrics().density);
                        holder.chatText.setPadding(textPaddingSide, dp, textPaddingSide, dp);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 10);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Backing list owned by the adapter. It is only changed through setMessages, which copies the
     * given entries into it.
     */
    List<ChatMessage> messages = new ArrayList<>();

    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    /**
     * A null argument is ignored and the old messages stay. The method does not notify
     * RecyclerView, so the caller must call a notify method for the change to show.
     */
    public void setMessages(ArrayList<ChatMessage> chatMessages) {
        if (chatMessages != null) {
            messages.clear();
            messages.addAll(chatMessages);
        }
    }
}
