/*
 * Shows and edits one stored chat thread, chosen by the launching intent's id, memberIds and names
 * extras, and can save the screen as a PNG image. onCreate applies the saved color theme and sets
 * up a banner ad and a timed interstitial ad. It then binds the views, fills the header, and loads
 * the messages from DataAccess into ChatAdapter. Sending, date rows, edits, deletions and picked
 * photos all write through DataAccess and then reload the whole list. The camera button asks for
 * storage permission and then takes one of two paths: screen-projection consent plus one frame
 * grabbed on a background HandlerThread, or a drawing of rootView written out in an AsyncTask.
 * Both paths write into AppConstants.appImagePath and request a media scan.
 */
package com.telsalio.making.makingfame;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.adapter.ChatAdapter;
import com.telsalio.making.makingfame.app.AppConstants;
import com.telsalio.making.makingfame.app.AppLog;
import com.telsalio.making.makingfame.app.GApplication;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.model.ChatMessage;
import com.telsalio.making.makingfame.dialog.EditChatDialog;
import com.telsalio.making.makingfame.dialog.ProgressDialogs;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.telsalio.making.makingfame.util.PermissionHelper;
import com.telsalio.making.makingfame.util.WeakHandler;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.stfalcon.multiimageview.MultiImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements Handler.Callback, whose handleMessage loads an interstitial ad. It is also the
 * TextWatcher for editText, the click listener for the buttons wired in bindViews, and the item
 * click listener handed to ChatAdapter.
 */
public class ChatActivity extends AppCompatActivity implements Handler.Callback, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManger;
    private ChatAdapter mAdapter;

    private PermissionHelper mPermissionHelper;
    /**
     * Remembers which button started the storage permission request, REQUEST_CAMERA or
     * REQUEST_GALLERY, so onRequestPermissionsResult knows whether to open the picker or start a
     * capture. It stays 0 until either button is clicked.
     */
    private int mPendingAction;

    private TextView tv_yours;
    private TextView tv_me;
    private EditText editText;

    private ImageButton btn_back;

    private MultiImageView multi_image;
    private TextView tv_title;
    private TextView tv_active_message;
    private ImageButton btn_call;
    private ImageButton btn_video;
    private View view_video_dot;
    private ImageButton btn_info;
    private ImageButton btn_plus;
    private ImageButton btn_camera;
    private ImageButton btn_gallery;
    private ImageButton btn_mic;
    private ImageButton btn_emoji;
    private ImageButton btn_send_or_thumb;

    private LinearLayout rootView;
    private LinearLayout lin_target;

    /**
     * Adapter position of the message whose item menu was used last. saveMessage reads it when the
     * edit dialog confirms, so it must be set before the dialog opens.
     */
    private int clickedPosition;

    private MediaProjectionManager mProjectionManager;
    private SaveLayoutTask mSaveLayoutTask;

    private String memberIds;
    private String memberNames;
    /**
     * Writer id stored on outgoing rows: -1 for the "me" side (set by tv_me), or a member id
     * chosen by updateWriterFromMembers when tv_yours is tapped. Date rows use -2 instead.
     */
    private int writerId = -1;

    /**
     * These values are kept in mPendingAction. Only REQUEST_PICK_IMAGE is passed to
     * startActivityForResult.
     */
    private int REQUEST_CAMERA = 50;
    private int REQUEST_GALLERY = 51;
    private final int REQUEST_PICK_IMAGE = 100;

    private AdView adView;
    /**
     * Set by the banner listener on either a load or a failure. onBackPressed ignores the back key
     * until it is true.
     */
    private boolean isAdLoaded;
    /**
     * Holds the activity weakly. onCreate queues message 0 on it with a random delay, and
     * onDestroy removes that message and nulls the field.
     */
    private WeakHandler<ChatActivity> adTimerHandler = new WeakHandler<ChatActivity>(this);
    private InterstitialAd interstitialAd;

    /**
     * Edge flag for the keyboard listener, true while the keyboard is hidden. It makes the
     * scroll-to-bottom and the button hiding run once per keyboard opening rather than on every
     * layout pass.
     */
    boolean isShowKeyboard = true;
    /**
     * Holds MODE_OFF or MODE_ON. MODE_ON hides lin_target and the banner, and any text change
     * resets it to MODE_OFF.
     */
    int captureMode = 0;
    final int MODE_OFF = 0;
    final int MODE_ON = 1;
    /**
     * True while the edit dialog is open. The keyboard listener then skips its scroll to the last
     * message.
     */
    boolean mDialogEditing;
    /**
     * Static, so it is shared by every instance of this activity. Within this class it is written
     * only by markCapturing and markNotCapturing.
     */
    static AtomicInteger sCaptureState = new AtomicInteger(0); // 0:Not Capturing, 1:Capturing
    /**
     * Created lazily by getCaptureHandler; onDestroy quits its looper.
     */
    Handler mCaptureHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView inflates the layout, or the chosen theme would
        // not reach the views.
        applyTheme();
        mPermissionHelper = new PermissionHelper(this);
        // Missing extras leave chatListId at -1 and the member strings null. finish uses
        // chatListId > -1 to decide whether an empty thread may be deleted.
        if(getIntent() != null) {
            chatListId = getIntent().getIntExtra("id", -1);
            memberIds = getIntent().getStringExtra("memberIds");
            memberNames = getIntent().getStringExtra("names");
        }
        setContentView(R.layout.activity_chat);

        findViewById(R.id.lin_tool_bar).setBackgroundColor(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                AppLog.logInfo("ChatActivity", "onAdFailedToLoad");
                // A failure also counts as loaded, so the back key is enabled once the banner
                // request finishes either way.
                isAdLoaded = true;
            }

            @Override
            public void onAdLoaded() {
                AppLog.logInfo("ChatActivity", "onAdLoaded");
                isAdLoaded = true;
            }
        });

        adView.loadAd(adRequest);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.ad_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_chatting));

        if(adTimerHandler != null) {
            adTimerHandler.removeMessages(0);
            // Schedules one interstitial attempt between 60 and just under 300 seconds after
            // creation: 60,000 ms plus a random 0 to 239,999 ms. For example, a draw of 90,000
            // gives a 150 second delay.
            adTimerHandler.sendEmptyMessageDelayed(0, 60 * 1000 + new Random().nextInt(240 * 1000));
        }

        // bindViews must run first, because bindHeader and loadChatMessages use tv_title,
        // multi_image and mAdapter, which are only assigned there.
        bindViews();

        bindHeader();
        loadChatMessages(true);

        showTapTargetPlus();

        Toast.makeText(this, getString(R.string.explain_chat), Toast.LENGTH_LONG).show();
    }

    private void applyTheme() {
        // Color values 1 to 15 each select the matching theme. Any other value leaves the current
        // theme unchanged.
        int chatColor = PreferenceHelper.getChatColor(this);
        if(chatColor == 1) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else if(chatColor == 2) {
            setTheme(R.style.AppTheme_NoActionBar_2);
        } else if(chatColor == 3) {
            setTheme(R.style.AppTheme_NoActionBar_3);
        } else if(chatColor == 4) {
            setTheme(R.style.AppTheme_NoActionBar_4);
        } else if(chatColor == 5) {
            setTheme(R.style.AppTheme_NoActionBar_5);
        } else if(chatColor == 6) {
            setTheme(R.style.AppTheme_NoActionBar_6);
        } else if(chatColor == 7) {
            setTheme(R.style.AppTheme_NoActionBar_7);
        } else if(chatColor == 8) {
            setTheme(R.style.AppTheme_NoActionBar_8);
        } else if(chatColor == 9) {
            setTheme(R.style.AppTheme_NoActionBar_9);
        } else if(chatColor == 10) {
            setTheme(R.style.AppTheme_NoActionBar_10);
        } else if(chatColor == 11) {
            setTheme(R.style.AppTheme_NoActionBar_11);
        } else if(chatColor == 12) {
            setTheme(R.style.AppTheme_NoActionBar_12);
        } else if(chatColor == 13) {
            setTheme(R.style.AppTheme_NoActionBar_13);
        } else if(chatColor == 14) {
            setTheme(R.style.AppTheme_NoActionBar_14);
        } else if(chatColor == 15) {
            setTheme(R.style.AppTheme_NoActionBar_15);
        }
    }

    private void bindHeader() {
        // The projection manager is obtained only on Lollipop and later, and
        // onRequestPermissionsResult uses it only on that same branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(memberNames)) {
            tv_title.setText(memberNames);
        }

        // With the active option on, the subtitle shows its message. The dot by the video button
        // appears only when that message, trimmed, equals the default text. An empty message
        // leaves the dot as the layout set it.
        if(PreferenceHelper.isActiveOption(this)) {
            tv_active_message.setVisibility(View.VISIBLE);
            tv_active_message.setText(PreferenceHelper.getActiveOptionMessage(this));
            if(!TextUtils.isEmpty(PreferenceHelper.getActiveOptionMessage(this))) {
                if(PreferenceHelper.getActiveOptionMessage(this).trim().equals(getString(R.string.setting_active_option_message_default))) {
                    view_video_dot.setVisibility(View.VISIBLE);
                } else {
                    view_video_dot.setVisibility(View.GONE);
                }
            }
        } else {
            tv_active_message.setVisibility(View.GONE);
        }

        // Avatars are added only when memberIds holds a comma-separated list, and ids equal to -1
        // are skipped. Each remaining id overwrites currentMemberId and the adapter's user id, so
        // the last one wins. For example, "-1,4,9" ends with 9 and adds two avatars.
        if(!TextUtils.isEmpty(memberIds)) {
            if (memberIds.contains(",")) {
                String[] members = memberIds.split(",");
                for (String id : members) {
                    if (!id.equals("-1")) {
                        currentMemberId = id;
                        mAdapter.setUserId(currentMemberId);
                        try {
                            String url = DataAccess.getFriendUri(this, Integer.valueOf(id));

                            // Some stored URIs are names of bundled drawables and are decoded
                            // locally. Any other non-empty value is loaded through Picasso at
                            // 138x138, and its bitmap is added only when it arrives, so it may
                            // land after locally decoded avatars.
                            if(!TextUtils.isEmpty(url) && url.equals("R.drawable.help_default_image")) {
                                multi_image.addImage(BitmapFactory.decodeResource(getResources(), R.drawable.help_default_image));
                            } else if(!TextUtils.isEmpty(url) && url.equals("R.drawable.friend_man")) {
                                multi_image.addImage(BitmapFactory.decodeResource(getResources(), R.drawable.friend_man));
                            } else if(!TextUtils.isEmpty(url) && url.equals("R.drawable.friend_woman")) {
                                multi_image.addImage(BitmapFactory.decodeResource(getResources(), R.drawable.friend_woman));
                            } else if(!TextUtils.isEmpty(url)) {
                                ImageUtils.loadImageToTarget(this, DataAccess.getFriendUri(this, Integer.valueOf(id)),
                                        this, 138, 138, new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                multi_image.addImage(bitmap);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {

                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        });
                            } else if(TextUtils.isEmpty(url)) {
                                multi_image.addImage(BitmapFactory.decodeResource(getResources(), R.drawable.profile_empty));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            multi_image.setShape(MultiImageView.Shape.CIRCLE);
        }
    }

    private void bindViews() {
        tv_yours = (TextView) findViewById(R.id.tv_yours);
        tv_yours.setOnClickListener(this);
        tv_me = (TextView) findViewById(R.id.tv_i);
        tv_me.setOnClickListener(this);
        tv_me.setBackgroundColor(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));

        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(this);

        rootView = (LinearLayout) findViewById(R.id.rootView);
        lin_target = (LinearLayout) findViewById(R.id.lin_target);
        try {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);

                    // The visible frame's bottom shrinks when the soft keyboard covers the window.
                    // For example, a root height of 1920 and a frame bottom of 1200 give a
                    // heightDiff of 720.
                    int heightDiff = rootView.getRootView().getHeight() - r.bottom;

                    AppLog.debug("ChatActivity", "onGlobalLayout " + heightDiff + ", keyboardControlAble:" + isShowKeyboard + ", count:" + mAdapter.getItemCount());

                    // a positive difference means the soft keyboard is showing
                    if (heightDiff > 0) {
                        if (isShowKeyboard) {
                            if (mAdapter.getItemCount() > 0) {
                                // Skipped during an edit so that opening the keyboard for the
                                // dialog does not jump the list.
                                if(!mDialogEditing) {
                                    mLayoutManger.scrollToPosition(mAdapter.getItemCount() - 1);
                                }
                            }
                            isShowKeyboard = false;
                            // The camera, gallery and mic buttons are hidden while typing and
                            // shown again once the keyboard closes.
                            btn_camera.setVisibility(View.GONE);
                            btn_gallery.setVisibility(View.GONE);
                            btn_mic.setVisibility(View.GONE);
                        }
                    } else {
                        isShowKeyboard = true;
                        btn_camera.setVisibility(View.VISIBLE);
                        btn_gallery.setVisibility(View.VISIBLE);
                        btn_mic.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        multi_image = (MultiImageView) findViewById(R.id.multi_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_active_message = (TextView) findViewById(R.id.tv_active_message);

        btn_call = (ImageButton) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);

        btn_video = (ImageButton) findViewById(R.id.btn_video);
        btn_video.setOnClickListener(this);
        view_video_dot = findViewById(R.id.view_video_dot);

        btn_info = (ImageButton) findViewById(R.id.btn_info);
        btn_info.setOnClickListener(this);

        btn_plus = (ImageButton) findViewById(R.id.btn_plus);
        btn_plus.setColorFilter(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
        btn_plus.setOnClickListener(this);
        // The three items are added each time the menu opens, with ids 0, 1 and 2 for add-date,
        // capture mode and send photo. Each listener returns false, so the click is not reported
        // as consumed.
        btn_plus.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(Menu.NONE, 0, Menu.NONE, R.string.add_date)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case 0:
                                        ContentValues values = new ContentValues();
                                        values.put("chatlist_id", chatListId);
                                        values.put("chat", ImageUtils.getTodayLabel(ChatActivity.this));
                                        // Writer -2 marks a date divider row whose text is today's
                                        // label; no no_read_members value is written for it.
                                        values.put("writer", -2);
                                        values.put("time", System.currentTimeMillis());
                                        DataAccess.saveChat(ChatActivity.this, values);
                                        loadChatMessages(true);
                                        showAddDateToast();
                                        break;
                                }
                                return false;
                            }
                        });
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.change_capture_mode)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case 1:
                                        // Flips captureMode and applies it at once to lin_target
                                        // and the banner.
                                        toggleCaptureMode();
                                        updateAdVisibility();
                                        break;
                                }
                                return false;
                            }
                        });
                menu.add(Menu.NONE, 2, Menu.NONE, R.string.send_photo)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case 2:
                                        // Goes through the gallery button so the same storage
                                        // permission request runs.
                                        btn_gallery.performClick();
                                        break;
                                }
                                return false;
                            }
                        });
            }
        });

        btn_camera = (ImageButton) findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(this);
        btn_gallery = (ImageButton) findViewById(R.id.btn_gallery);
        btn_gallery.setOnClickListener(this);
        btn_mic = (ImageButton) findViewById(R.id.btn_mic);
        btn_mic.setOnClickListener(this);
        btn_emoji = (ImageButton) findViewById(R.id.btn_emoji);
        btn_emoji.setOnClickListener(this);
        btn_emoji.setColorFilter(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
        btn_send_or_thumb = (ImageButton) findViewById(R.id.btn_thumb_or_send);
        btn_send_or_thumb.setOnClickListener(this);
        btn_send_or_thumb.setColorFilter(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManger = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManger);
        mAdapter = new ChatAdapter(this);
        mAdapter.setOnItemClickListener(this);
        // Item menu ids 0, 1 and 2 mean edit, delete and toggle circle image. The position is
        // stored before the switch because saveMessage reads clickedPosition later.
        mAdapter.setItemMenuListener(new ChatAdapter.ItemMenuListener() {
            @Override
            public boolean onMenuAction(MenuItem item, int position) {
                int itemId = item.getItemId();
                clickedPosition = position;
                ChatMessage currentMessage = mAdapter.getItem(position);
                switch (itemId) {
                    case 0:
                        showEditDialog(currentMessage);
                        break;

                    case 1:
                        deleteChat(currentMessage);
                        break;

                    case 2:
                        toggleCircleImage(currentMessage);
                        break;
                }
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showAddDateToast() {
        Toast.makeText(ChatActivity.this, getString(R.string.toast_date), Toast.LENGTH_SHORT).show();
    }

    private void toggleCaptureMode() {
        if (captureMode == MODE_OFF) {
            captureMode = MODE_ON;
        } else if (captureMode == MODE_ON) {
            captureMode = MODE_OFF;
        }
    }

    private void updateAdVisibility() {
        if (captureMode == MODE_OFF) {
            lin_target.setVisibility(View.VISIBLE);
            // The banner is resumed only if it was hidden. Repeated MODE_OFF calls, which
            // onTextChanged makes on every keystroke, do not resume it again.
            if (adView != null && adView.getVisibility() == View.GONE) {
                adView.setVisibility(View.VISIBLE);
                adView.resume();
            }
        } else if (captureMode == MODE_ON) {
            lin_target.setVisibility(View.GONE);
            if (adView != null) {
                adView.pause();
                adView.setVisibility(View.GONE);
            }
        }
    }

    private void showEditDialog(ChatMessage currentMessage) {
        // Looking up the tag first keeps a second edit dialog from opening while one is already
        // attached.
        EditChatDialog editChatDialog = (EditChatDialog) this.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_EDIT");
        if (editChatDialog == null) {
            EditChatDialog message = EditChatDialog.newInstance(R.string.edit,
                    currentMessage.content,
                    0,
                    1,
                    R.string.string_confirm, R.string.string_cancel);

            message.setListener(new EditDialogListener(this));
            message.show(this.getSupportFragmentManager(), "TAG_DIALOG_EDIT");

            mDialogEditing = true;
        }
    }

    private void deleteChat(ChatMessage currentMessage) {
        DataAccess.deleteChat(this, currentMessage.chatId);
        // Reloads without scrolling so the list stays where the user left it.
        loadChatMessages(false);
    }

    private void toggleCircleImage(ChatMessage currentMessage) {
        ContentValues values = new ContentValues();
        values.put("chat_id", currentMessage.chatId);
        // Writes the inverse of the message's seen flag, so repeated use alternates between 1 and
        // 0.
        values.put("circle_image", currentMessage.seen ? 0 : 1);
        DataAccess.saveChat(this, values);

        loadChatMessages(false);
    }

    boolean isPaused;

    @Override
    protected void onPause() {
        // isPaused stops handleMessage from loading an interstitial while the activity is not in
        // the foreground.
        isPaused = true;
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs when the delayed timer message arrives. If the activity is paused or finishing,
        // nothing is loaded and no new timer is queued. Otherwise the interstitial is shown as
        // soon as it finishes loading.
        if (adTimerHandler != null && interstitialAd != null) {
            if (!isPaused && !isFinishing()) {
                try {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                    interstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        AppLog.logInfo("ChatActivity", "onDestroy");
        if(adTimerHandler != null) {
            // Removing the pending message and dropping the handler keeps the ad timer from acting
            // after destruction.
            adTimerHandler.removeMessages(0);
            adTimerHandler = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (mCaptureHandler != null) {
            // quitSafely lets messages already due run before the capture thread's looper stops;
            // delayed ones are dropped.
            mCaptureHandler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    /**
     * Holds the activity weakly. Cancel always closes the dialog. Confirm closes it only after
     * saveMessage accepts the text, so blank input keeps the dialog open with a toast. If the
     * activity is gone, confirm simply closes the dialog.
     */
    private class EditDialogListener implements EditChatDialog.EditChatDialogListener {
        WeakReference<ChatActivity> activityWeakReference;

        EditDialogListener(ChatActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onDialogResult(DialogInterface dialog, int which, String newMessage) {
            if(which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();

                mDialogEditing = false;
            }

            if (which == DialogInterface.BUTTON_POSITIVE) {
                ChatActivity activity = activityWeakReference.get();
                if(activity != null) {
                    if (activity.saveMessage(newMessage)) {
                        loadChatMessages(false);
                        dialog.dismiss();
                        mDialogEditing = false;
                    }
                } else {
                    dialog.dismiss();
                    mDialogEditing = false;
                }
            }
        }
    }

    /**
     * Returns false without saving when the text is blank after trimming. Otherwise it updates the
     * row at clickedPosition with the trimmed text and a fresh time.
     */
    private boolean saveMessage(String newMessage) {
        boolean isDone = true;
        String trimmedString = newMessage.trim();
        if (TextUtils.isEmpty(trimmedString)) {
            Toast.makeText(this, getString(R.string.toast_message), Toast.LENGTH_LONG).show();
            isDone = false;
        } else {
            ChatMessage currentMessage = mAdapter.getItem(clickedPosition);

            ContentValues values = new ContentValues();
            values.put("chat_id", currentMessage.chatId);
            values.put("chat", trimmedString);
            values.put("time", System.currentTimeMillis());
            DataAccess.saveChat(this, values);
        }
        return isDone;
    }

    private int chatListId;

    private void loadChatMessages(boolean scroll) {
        // Rebuilds the whole list from the cursor on every call. A null cursor leaves the adapter
        // as it was, and an empty cursor clears it.
        Cursor cursor = DataAccess.getChatCursor(this, chatListId);
        ArrayList<ChatMessage> messages = new ArrayList<>();
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        // Column indexes are looked up by name on every row; getColumnIndexOrThrow
                        // throws if a column is missing.
                        int chatId = cursor.getInt(cursor.getColumnIndexOrThrow("chat_id"));
                        int cListId = cursor.getInt(cursor.getColumnIndexOrThrow("chatlist_id"));
                        String chat = cursor.getString(cursor.getColumnIndexOrThrow("chat"));
                        int writer = cursor.getInt(cursor.getColumnIndexOrThrow("writer"));
                        String noReadMembers = cursor.getString(cursor.getColumnIndexOrThrow("no_read_members"));
                        long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                        int circleInt = cursor.getInt(cursor.getColumnIndexOrThrow("circle_image")); // 1 = true, 0 = false
                        boolean circleImage = circleInt == 1;
                        messages.add(new ChatMessage(chatId, cListId, chat, writer, noReadMembers, time, circleImage));
                        AppLog.debug("ChatActivity", "cursor chatId:" + chatId + ", chatListId:" + cListId + ", chat:" + chat
                                + ", writer:" + writer + ", noReadMembers:" + noReadMembers + ", time:" + time + ", circleImage:" + circleImage);

                        cursor.moveToNext();
                    }
                }
            }
            // Closing before the adapter update is fine because every row has already been copied
            // into a ChatMessage.
            cursor.close();

            mAdapter.setMessages(messages);
            mAdapter.notifyDataSetChanged();
            // Scroll is requested only by callers that add rows at the end; edits and deletions
            // pass false.
            if(scroll && mAdapter.getItemCount() > 0) {
                mLayoutManger.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    private String currentMemberId;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void updateSendButton() {
        // Shows the send icon when there is text and the thumb icon when the box is empty; the
        // tint is the same accent color in both cases.
        if(editText.getText().length() > 0) {
            btn_send_or_thumb.setImageResource(R.drawable.chat_send);
            btn_send_or_thumb.setColorFilter(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
        } else {
            btn_send_or_thumb.setImageResource(R.drawable.chat_thumb);
            btn_send_or_thumb.setColorFilter(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
        // Any edit, including clearing the box after sending, turns capture mode off and brings
        // the banner area back.
        captureMode = MODE_OFF;
        updateAdVisibility();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_yours) {
            tv_yours.setBackgroundColor(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
            tv_me.setBackgroundResource(R.drawable.drawable_btn_chat_not_select);
            // Highlights the "yours" tab and takes the writer from the member list.
            updateWriterFromMembers();
        } else if(id == R.id.tv_i) {
            tv_yours.setBackgroundResource(R.drawable.drawable_btn_chat_not_select);
            tv_me.setBackgroundColor(ContextCompat.getColor(this, ImageUtils.getAccentColorRes(this)));
            // The "me" tab resets the writer to -1.
            writerId = -1;
        } else if(id == R.id.btn_thumb_or_send) {
            // Typed text is saved as typed, without trimming. With an empty box the button posts a
            // thumb row whose chat text is the fixed marker below.
            if(editText.getText().toString().length() > 0) {
                ContentValues values = new ContentValues();
                values.put("chatlist_id", chatListId);
                values.put("chat", editText.getText().toString());
                values.put("writer", writerId);
                values.put("no_read_members", memberIds);
                values.put("time", System.currentTimeMillis());
                DataAccess.saveChat(this, values);

                loadChatMessages(true);
                // saveLastMessage reads editText, so it must run before the box is cleared. On the
                // thumb path it stores an empty last_message.
                saveLastMessage();

                editText.setText("");
                // Puts the cursor at position 0 of the now empty box.
                editText.setSelection("".length());
            } else {
                ContentValues values = new ContentValues();
                values.put("chatlist_id", chatListId);
                values.put("chat", "thumb_blah_blah");
                values.put("writer", writerId);
                values.put("no_read_members", memberIds);
                values.put("time", System.currentTimeMillis());
                DataAccess.saveChat(this, values);

                loadChatMessages(true);
                saveLastMessage();
            }
        } else if(id == R.id.btn_back) {
            finish();
        } else if(id == R.id.btn_call || id == R.id.btn_video
                  || id == R.id.btn_mic
                  || id == R.id.btn_emoji
                  || id == R.id.btn_info) {
            // These buttons only show the toast_message_ready_to_service text.
            Toast.makeText(this, getString(R.string.toast_message_ready_to_service), Toast.LENGTH_SHORT).show();
        } else if(id == R.id.btn_plus) {
            // A short tap opens the same context menu as a long press.
            btn_plus.performLongClick();
        } else if(id == R.id.btn_camera) {
            // Both buttons need storage permission first, and the result callback reads
            // mPendingAction to decide what follows.
            mPendingAction = REQUEST_CAMERA;
            mPermissionHelper.requestPermissions(AppConstants.storagePermissions);
        } else if(id == R.id.btn_gallery) {
            mPendingAction = REQUEST_GALLERY;
            mPermissionHelper.requestPermissions(AppConstants.storagePermissions);
        }
    }

    private void saveLastMessage() {
        // Updates the thread's summary row with the current input text and the current time.
        ContentValues values = new ContentValues();
        values.put("chatlist_id", chatListId);
        values.put("last_message", editText.getText().toString());
        values.put("last_time", System.currentTimeMillis());
        DataAccess.saveChatList(this, values);
    }

    private void updateWriterFromMembers() {
        // Only a two-entry list is used, and the writer becomes the last entry that is not -1; for
        // example, "-1,7" gives 7. A list of any other size, or one with no comma, leaves writerId
        // unchanged.
        if(memberIds.contains(",")) {
            String[] ids = memberIds.split(",");
            if(ids.length > 0 && ids.length == 2) {
                for (int i = 0; i < ids.length; i++) {
                    if(Integer.valueOf(ids[i]) != -1) {
                        writerId = Integer.valueOf(ids[i]);
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // an empty chat room is removed when leaving it
        if(mAdapter != null && mAdapter.getItemCount() == 0 && chatListId > -1) {
            // Uses the application context and ignores any error, so a failed delete does not stop
            // the activity from finishing.
            try {
                DataAccess.deleteChatList(GApplication.getInstance(), chatListId);
            } catch (Exception e) {
            }
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing until the banner has loaded or failed. The toolbar back button
        // calls finish directly and is not held back.
        if (isAdLoaded) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = mPermissionHelper.handlePermissionsResult(requestCode, permissions, grantResults);
        // Any value other than REQUEST_GALLERY, as set by the camera button, leads to a capture.
        if(mPendingAction == REQUEST_GALLERY) {
            if (granted) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_write_read), Toast.LENGTH_LONG).show();
            }
        } else {
            if (granted) {
                // On Lollipop and later, unless the hide-bar preference is set, the capture uses
                // screen projection, and the consent result returns to onActivityResult with code
                // 300. Otherwise only this activity's rootView is drawn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && !PreferenceHelper.isHideBarScreenCapture(this)) {
                    startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 300);
                } else {
                    showProgress(true);
                    // An earlier task is cancelled before the new one starts; a cancelled
                    // AsyncTask does not receive onPostExecute.
                    if (mSaveLayoutTask != null) {
                        mSaveLayoutTask.cancel(true);
                    }
                    mSaveLayoutTask = new SaveLayoutTask();
                    // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                    // waiting in the serial queue.
                    mSaveLayoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_write_read_capture), Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showProgress(boolean show) {
        if (this.getSupportFragmentManager() != null) {
            if (show) {
                ProgressDialogs.show(this.getSupportFragmentManager(), true, null);
            } else {
                ProgressDialogs.hide(this.getSupportFragmentManager());
            }
        }
    }

    /**
     * Snapshots rootView in the constructor, which runs on the calling UI thread, then compresses
     * and writes the PNG in the background. saved becomes true only after the file is written and
     * a media scan is requested.
     */
    private class SaveLayoutTask extends AsyncTask<Void, Void, Void> {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap;
        String fileName;
        boolean saved;

        public SaveLayoutTask() {
            rootView.setDrawingCacheEnabled(true);
            // The drawing cache is copied with createBitmap before caching is disabled, because
            // disabling it can free the cached bitmap.
            bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            fileName = timestampFileName();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The quality value of 100 has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            try {
                File path = new File(AppConstants.appImagePath);
                // mkdirs returns false when the folder already exists, and its result is not
                // needed.
                path.mkdirs();
                File file = new File(path, fileName + ".png");

                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(stream.toByteArray());
                outputStream.close();

                if (bitmap != null && !bitmap.isRecycled()) {
                    // Frees the pixel memory before the scan, since the bitmap is not used again.
                    bitmap.recycle();
                    bitmap = null;
                }

                scanMediaFile(file.toString());
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveDone(aVoid);
        }


        /**
         * Dismisses the progress dialog whatever the outcome; the toast naming the folder appears
         * only when saved is true.
         */
        protected void onSaveDone(Void result) {
            ProgressDialogs.dismiss();
            if (saved) {
                Toast.makeText(ChatActivity.this, getString(R.string.toast_save_file, AppConstants.appImagePath), Toast.LENGTH_LONG).show();
            }
        }
    }

    public String timestampFileName() {
        // Second resolution only, so two saves within the same second get the same name, and the
        // later write replaces the earlier file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * The connection field must be set before connect() is called, because onMediaScannerConnected
     * uses it to start the scan. The connection is closed once the scan completes.
     */
    class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        final String scanPath;
        MediaScannerConnection connection;
        MediaScanClient(String scanPath) {
            this.scanPath = scanPath;
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(scanPath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    private MediaScannerConnection mediaScanner;

    public void scanMediaFile(String path) {
        MediaScanClient mediaScanClient = new MediaScanClient(path);
        // Each call replaces the field; the client keeps its own connection for its callbacks.
        mediaScanner = new MediaScannerConnection(ChatActivity.this, mediaScanClient);
        mediaScanClient.connection = mediaScanner;
        mediaScanner.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 300 is the screen-projection consent; a declined request starts no capture.
        if(requestCode == 300) {
            if(resultCode == RESULT_OK) {
                startScreenCapture(resultCode, data);
            }
        } else if(requestCode == REQUEST_PICK_IMAGE) {
            if(data != null && data.getData() != null) {
                ContentValues values = new ContentValues();
                values.put("chatlist_id", chatListId);
                String path;
                // On KitKat and later the content URI is resolved to a file path. If that yields
                // nothing, the URI string is stored instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = ImageUtils.getRealPathFromUri(this, data.getData());
                } else {
                    path = data.getData().toString();
                }
                // fame_image_ 접두어 붙임
                values.put("chat", "fame_image_" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TextUtils.isEmpty(path) ?
                        data.getData().toString() : path));
                values.put("writer", writerId);
                values.put("no_read_members", memberIds);
                values.put("time", System.currentTimeMillis());
                DataAccess.saveChat(this, values);

                loadChatMessages(true);
                saveLastMessage();
            }
        }
    }

    ////////// 화면 캡쳐 모드
    private synchronized void markCapturing() {
        // Both markers are synchronized on the activity instance, while the state itself is a
        // static AtomicInteger.
        sCaptureState.set(1);
    }

    private synchronized void markNotCapturing() {
        sCaptureState.set(0);
    }

    /**
     * Runs the capture on the capture thread after a 200 ms delay. It builds a projection from the
     * consent result, a screen-sized ImageReader holding at most 2 images, and a virtual display
     * feeding that reader. The first frame delivered is saved, and then every resource is
     * released, so each consent yields one image.
     */
    private void startScreenCapture(final int resultCode, final Intent data) {
        final Runnable postCreate = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    markCapturing();
                    MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

                    final MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);

                    Point point = ImageUtils.getScreenSize(ChatActivity.this);
                    final int width = point.x;
                    final int height = point.y;

                    final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                    // The display's size matches the reader's, so each captured row holds width
                    // pixels plus any padding; density is fixed at medium.
                    final VirtualDisplay virtualDisplay = projection.createVirtualDisplay("screen-mirror",
                            width, height, DisplayMetrics.DENSITY_MEDIUM,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                            reader.getSurface(), null, null);
                    reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader reader) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Image image = null;
                                boolean saved = false;
                                try {
                                    image = reader.acquireLatestImage();
                                    if (image != null) {
                                        Image.Plane[] planes = image.getPlanes();
                                        if (planes.length > 0) {
                                            ByteBuffer buffer = planes[0].getBuffer();
                                            int pixelStride = planes[0].getPixelStride();
                                            // Buffer rows can be longer than width pixels. For
                                            // example, width 1080, pixelStride 4 and rowStride
                                            // 4352 give rowPadding 32 bytes. The bitmap is then
                                            // made 1080 + 32 / 4 = 1088 pixels wide and cropped
                                            // back to 1080.
                                            int rowPadding = planes[0].getRowStride() - pixelStride * width;
                                            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                                            bitmap.copyPixelsFromBuffer(buffer);
                                            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            try {
                                                File path = new File(AppConstants.appImagePath);
                                                path.mkdirs();
                                                File file = new File(path, timestampFileName() + ".png");
                                                FileOutputStream outputStream = new FileOutputStream(file);
                                                outputStream.write(stream.toByteArray());
                                                outputStream.close();

                                                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                                                    cropBitmap.recycle();
                                                    cropBitmap = null;
                                                }

                                                scanMediaFile(file.toString());
                                                saved = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // cropBitmap is already null when the write succeeded;
                                            // recycling an already recycled bitmap has no effect.
                                            if(cropBitmap != null) {
                                                cropBitmap.recycle();
                                            }

                                            if(bitmap != null) {
                                                bitmap.recycle();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block tears everything down after the first
                                    // frame, success or not, and resets the capture state, so a
                                    // later capture needs a fresh consent.
                                    if (image != null) {
                                        image.close();
                                    }

                                    if (reader != null) {
                                        reader.close();
                                    }

                                    if (virtualDisplay != null) {
                                        virtualDisplay.release();
                                    }

                                    reader.setOnImageAvailableListener(null, null);
                                    projection.stop();
                                    markNotCapturing();

                                    ProgressDialogs.dismiss();
                                    if (saved) {
                                        Toast.makeText(ChatActivity.this, getString(R.string.toast_save_file, AppConstants.appImagePath), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }, getCaptureHandler());
                }
            }
        };

        // The Runnable and the image listener both run on the same background looper, not on the
        // UI thread.
        getCaptureHandler().postDelayed(postCreate, 200);
    }

    /**
     * Creates one background HandlerThread lazily and reuses it for every later capture in this
     * activity; onDestroy quits it.
     */
    private Handler getCaptureHandler() {
        if (mCaptureHandler == null) {
            HandlerThread thread = new HandlerThread("captrue", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mCaptureHandler = new Handler(thread.getLooper());
        }
        return mCaptureHandler;
    }

    private void showTapTargetPlus() {
        if(PreferenceHelper.isTapTargetChat(this)) {
            // The guide goes plus, then camera, then gallery, each shown when the previous one is
            // dismissed. Only dismissing the last one clears the preference, so a guide left early
            // runs again on the next visit.
            TapTargetView.showFor(ChatActivity.this,
                    TapTarget.forView(findViewById(R.id.btn_plus), // plus
                            getString(R.string.taptarget_chat_plus),
                            getString(R.string.taptarget_chat_plus_1)).targetRadius(29),
                    new TapTargetView.Listener() {

                        @Override
                        public void onTargetDismissed(TapTargetView tapTarget, boolean longClick) {
                            showTapTargetCamera();
                        }
                    });
        }
    }

    private void showTapTargetCamera() {
        TapTargetView.showFor(ChatActivity.this,
                TapTarget.forView(findViewById(R.id.btn_camera), // camera
                        getString(R.string.taptarget_chat_camera),
                        getString(R.string.taptarget_chat_camera_1)).targetRadius(29),
                new TapTargetView.Listener() {

                    @Override
                    public void onTargetDismissed(TapTargetView tapTarget, boolean longClick) {
                        showTapTargetGallery();
                    }
                });
    }

    private void showTapTargetGallery() {
        TapTargetView.showFor(ChatActivity.this,
                TapTarget.forView(findViewById(R.id.btn_gallery), // gallery
                        getString(R.string.taptarget_chat_gallery),
                        getString(R.string.taptarget_chat_gallery_1)).targetRadius(29),
                new TapTargetView.Listener() {

                    @Override
                    public void onTargetDismissed(TapTargetView tapTarget, boolean longClick) {
                        PreferenceHelper.setTapTargetChat(ChatActivity.this, false);
                    }
                });
    }
}
