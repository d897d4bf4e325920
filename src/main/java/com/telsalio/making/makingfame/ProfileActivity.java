/*
 * Edits a single profile, either the user's own (kept through PreferenceHelper) or a friend record
 * (passed to DataAccess), chosen by the int extra "type". onCreate reads the intent into fields
 * before initViews binds the widgets and updateViews paints them, so updateViews relies on both
 * having run first. Changing the picture goes through a storage permission request, then a gallery
 * pick whose result replaces imageUri. btn_add writes the name and imageUri according to mode and
 * finishes. Deletion runs through a dialog tagged TAG_DELETE, whose listener is set again after
 * the activity is recreated.
 */
package com.telsalio.making.makingfame;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.AppConstants;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.dialog.ActionDialogFragment;
import com.telsalio.making.makingfame.db.DataAccess;
import com.telsalio.making.makingfame.util.ImageUtils;
import com.telsalio.making.makingfame.util.PermissionHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private CircleImageView    avatarImage;
    private Button             changePictureButton;
    private EditText           nameEdit;
    private Button             addButton;
    private Button             deleteButton;
    private AdView             adView;

    /**
     * Picture location as a path or URI string, or a literal such as "R.drawable.friend_man" that
     * updateViews maps to a bundled drawable; null or empty means no picture was chosen.
     */
    private String             imageUri;
    private String          itemName;
    /**
     * -1 means no record id was supplied, and saving and deleting then leave "_id" out of the
     * ContentValues.
     */
    private int             itemId = -1;
    private PermissionHelper permissionHelper;
    
    /**
     * Set from the "type" extra to one of the three constants below. 0 (extra absent or unknown)
     * matches no branch, so the buttons keep their layout labels and btn_add only finishes without
     * writing anything.
     */
    private int mode = 0;
    private final int modeEditPrefs = 1;
    private final int modeEditDatabase = 2;
    private final int modeAdd = 3;
    /**
     * Request code that onActivityResult checks before accepting a gallery result.
     */
    private final int pickImageRequest = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        if (getIntent() != null) {
            // Missing extras leave itemId at -1, mode at 0, and imageUri and itemName null.
            itemId = getIntent().getIntExtra("id", -1);
            imageUri = getIntent().getStringExtra("uri");
            itemName = getIntent().getStringExtra("name");
            mode = getIntent().getIntExtra("type", 0);
        }
        setContentView(R.layout.activity_profile);
        initViews();
        updateViews();
        setTitle(getString(R.string.edit_profile));
    }

    private void initViews() {
        avatarImage = (CircleImageView) findViewById(R.id.circle_image);
        avatarImage.setOnClickListener(this);

        changePictureButton = (Button) findViewById(R.id.btn_change_picture);
        changePictureButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.editText);

        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Picks the avatar from imageUri first: a non-empty value goes to ImageUtils.loadImage, and a
     * matching sentinel literal also loads the bundled drawable into the same view. When imageUri
     * is empty, a name equal to the localized help, friend_man or friend_woman string picks that
     * drawable instead. For example, an empty uri with name equal to
     * getString(R.string.friend_woman) loads friend_woman at 480x480.
     */
    @SuppressWarnings("deprecation")
    private void updateViews() {
        
        if (!TextUtils.isEmpty(imageUri)) {
            ImageUtils.loadImage(this, this.imageUri, this, 480, 480, this.avatarImage);
        }

        if (TextUtils.isEmpty(imageUri) && !TextUtils.isEmpty(itemName) && TextUtils.equals(itemName, getString(R.string.help))) {
            Picasso.with(this).load(R.drawable.help_default_image).tag(this).resize(480,480).into(avatarImage);
        }

        if (!TextUtils.isEmpty(imageUri) && TextUtils.equals(imageUri, "R.drawable.help_default_image")) {
            Picasso.with(this).load(R.drawable.help_default_image).tag(this).resize(480,480).into(avatarImage);
        }

        if (TextUtils.isEmpty(imageUri) && !TextUtils.isEmpty(itemName) && TextUtils.equals(itemName, getString(R.string.friend_man))) {
            Picasso.with(this).load(R.drawable.friend_man).tag(this).resize(480,480).into(avatarImage);
        }

        if (!TextUtils.isEmpty(imageUri) && TextUtils.equals(imageUri, "R.drawable.friend_man")) {
            Picasso.with(this).load(R.drawable.friend_man).tag(this).resize(480,480).into(avatarImage);
        }

        if (TextUtils.isEmpty(imageUri) && !TextUtils.isEmpty(itemName) && TextUtils.equals(itemName, getString(R.string.friend_woman))) {
            Picasso.with(this).load(R.drawable.friend_woman).tag(this).resize(480,480).into(avatarImage);
        }

        if (!TextUtils.isEmpty(imageUri) && TextUtils.equals(imageUri, "R.drawable.friend_woman")) {
            Picasso.with(this).load(R.drawable.friend_woman).tag(this).resize(480,480).into(avatarImage);
        }

        // The intent name is shown first; in modeEditPrefs a stored nickname and picture then
        // replace the intent values when they are non-empty.
        if (!TextUtils.isEmpty(itemName)) {
            this.nameEdit.setText(itemName);
        }
        if (mode == modeEditPrefs) {
            if (!TextUtils.isEmpty(PreferenceHelper.getUserNickName(this))) {
                this.nameEdit.setText(PreferenceHelper.getUserNickName(this));
            }

            if (!TextUtils.isEmpty(PreferenceHelper.getUserUri(this))) {
                ImageUtils.loadImage(this, PreferenceHelper.getUserUri(this), this, 480, 480, this.avatarImage);
            }
        }
        // Only modeEditDatabase leaves the delete button visible.
        if (mode == modeEditPrefs) {
            this.addButton.setText(getString(R.string.edit));
            this.deleteButton.setVisibility(View.GONE);
        } else if (mode == modeEditDatabase) {
            this.addButton.setText(getString(R.string.edit));
        } else if (mode == modeAdd) {
            this.addButton.setText(getString(R.string.add));
            this.deleteButton.setVisibility(View.GONE);
        }

        // Places the cursor after the last character of whichever name ended up in the field.
        if (!TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    /**
     * The avatar and the change button only request storage permission; the picker itself opens
     * later from onRequestPermissionsResult.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_image:
            case R.id.btn_change_picture:
                permissionHelper.requestPermissions(AppConstants.storagePermissions);
                break;
            case R.id.btn_delete:
                // Reuses a dialog already held under TAG_DELETE so repeated taps show only one,
                // and sets a new listener on it either way.
                ActionDialogFragment deleteDialog = (ActionDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DELETE");
                if (deleteDialog == null) {
                    deleteDialog = ActionDialogFragment.newInstance(0, R.string.dialog_delete, R.string.delete_short, R.string.string_cancel);
                    deleteDialog.show(getSupportFragmentManager(), "TAG_DELETE");
                }
                deleteDialog.setOnClickListener(new DeleteConfirmListener(this));
                break;
            case R.id.btn_add:
                // An empty name blocks saving and keeps the activity open.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    Toast.makeText(this, getString(R.string.empty_edit), Toast.LENGTH_SHORT).show();
                } else {
                    ContentValues contentValues;
                    // In modeEditPrefs an empty imageUri leaves the stored picture untouched,
                    // while both database modes put imageUri even when it is null.
                    if (mode == modeEditPrefs) {
                        PreferenceHelper.setUserNickName(this, nameEdit.getText().toString());
                        if (!TextUtils.isEmpty(imageUri)) PreferenceHelper.setUserUri(this, imageUri);
                    } else if (mode == modeEditDatabase) {
                        contentValues = new ContentValues();
                        // _id is included only for a known record; modeAdd never sends it.
                        if (itemId != -1) contentValues.put("_id", itemId);
                        contentValues.put("name", nameEdit.getText().toString());
                        contentValues.put("uri", imageUri);
                        DataAccess.saveFriend(this, contentValues);
                    } else if (mode == modeAdd) {
                        contentValues = new ContentValues();
                        contentValues.put("name", nameEdit.getText().toString());
                        contentValues.put("uri", imageUri);
                        DataAccess.saveFriend(this, contentValues);
                    }
                    // Reached in every mode once the name is non-empty, including mode 0, where
                    // nothing is written.
                    finish();
                }
                break;
        }
    }

    /**
     * Dismisses on any button but deletes and closes only for BUTTON_POSITIVE; with itemId -1 the
     * ContentValues given to deleteFriend is empty.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ContentValues contentValues = new ContentValues();
            if (itemId != -1) {
                contentValues.put("_id", itemId);
            }
            DataAccess.deleteFriend(this, contentValues);
            finish();
        }
    }

    /**
     * Reads the flag written by onSaveInstanceState. If a delete dialog was showing, the new
     * activity instance attaches its own listener to the dialog under TAG_DELETE, creating a
     * dialog if the fragment manager has none.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean("TAG_DELETE", false)) {
            ActionDialogFragment deleteDialog = (ActionDialogFragment) getSupportFragmentManager().findFragmentByTag("TAG_DELETE");
            if (deleteDialog == null) {
                deleteDialog = ActionDialogFragment.newInstance(0, R.string.dialog_delete, R.string.delete_short, R.string.string_cancel);
                deleteDialog.show(getSupportFragmentManager(), "TAG_DELETE");
            }
            deleteDialog.setOnClickListener(new DeleteConfirmListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // remembered so the delete dialog can be re-attached on restore
        outState.putBoolean("TAG_DELETE", getSupportFragmentManager().findFragmentByTag("TAG_DELETE") != null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickImageRequest && data != null && data.getData() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageUri = ImageUtils.getRealPathFromUri(this, data.getData());
            } else {
                imageUri = data.getData().toString();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && TextUtils.isEmpty(imageUri)) {
                imageUri = data.getData().toString();
            }
            ImageUtils.loadImage(this, imageUri, this, 480, 480, avatarImage);
        }
    }

    /**
     * Opens the gallery only when PermissionHelper reports the request as handled with a grant.
     * Any exception from starting the picker, such as no app handling ACTION_PICK, is printed and
     * the screen stays as it is. Otherwise a long toast names the needed permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper.handlePermissionsResult(requestCode, permissions, grantResults)) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, pickImageRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.permission_write_read), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Destroys the banner and nulls the field so later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * The banner pauses before the activity does, and onResume resumes it only after super,
     * mirroring the order.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Static and holding only a weak reference, so the dialog's listener does not keep a finished
     * activity alive. If the activity has been collected, the click is ignored and the dialog is
     * not dismissed.
     */
    private static class DeleteConfirmListener implements DialogInterface.OnClickListener {

        WeakReference<ProfileActivity> activityRef;

        DeleteConfirmListener(ProfileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final ProfileActivity activity = activityRef.get();
            if (activity != null) {
                activity.onDeleteConfirmed(dialog, which);
            }
        }
    }
}
