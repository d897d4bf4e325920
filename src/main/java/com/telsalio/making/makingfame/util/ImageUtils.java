/*
 * Wraps Picasso requests so a stored picture string may be either an absolute file path or a URI,
 * adding resize, scale type, tag, transformation and fade as each caller asks. It also maps the
 * stored chat colour number to a colour and a matching bubble background, reads a picked picture's
 * file path and bounds through the content resolver without decoding pixels, and gives the long
 * date label and the full display size.
 */
package com.telsalio.making.makingfame.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.ImageView;

import com.facebook.messenger.possession.android.R;
import com.telsalio.making.makingfame.app.PreferenceHelper;
import com.telsalio.making.makingfame.model.ImageInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * Picture loading through Picasso, and the chat colour resources picked by
 * PreferenceHelper.getChatColor (1 to 15).
 */
public class ImageUtils {

    /**
     * Index i holds colour number i + 1, which is why callers subtract one from the stored number.
     */
    public static final int[] CHAT_COLORS = {
            R.color.chat_color_1, R.color.chat_color_2, R.color.chat_color_3, R.color.chat_color_4,
            R.color.chat_color_5, R.color.chat_color_6, R.color.chat_color_7, R.color.chat_color_8,
            R.color.chat_color_9, R.color.chat_color_10, R.color.chat_color_11, R.color.chat_color_12,
            R.color.chat_color_13, R.color.chat_color_14, R.color.chat_color_15
    };

    /**
     * Parallel to CHAT_COLORS: the same index gives the bubble background for that colour, so both
     * arrays must keep 15 entries in the same order.
     */
    private static final int[] CHAT_BACKGROUNDS = {
            R.drawable.chat_background_me_1, R.drawable.chat_background_me_2, R.drawable.chat_background_me_3,
            R.drawable.chat_background_me_4, R.drawable.chat_background_me_5, R.drawable.chat_background_me_6,
            R.drawable.chat_background_me_7, R.drawable.chat_background_me_8, R.drawable.chat_background_me_9,
            R.drawable.chat_background_me_10, R.drawable.chat_background_me_11, R.drawable.chat_background_me_12,
            R.drawable.chat_background_me_13, R.drawable.chat_background_me_14, R.drawable.chat_background_me_15
    };

    public static int getAccentColorRes(Context context) {
        // Stored colour 5 gives index 4 and so chat_color_5; a stored value outside 1 to 15 throws
        // ArrayIndexOutOfBoundsException.
        return CHAT_COLORS[PreferenceHelper.getChatColor(context) - 1];
    }

    public static int getChatBackgroundRes(Context context) {
        return CHAT_BACKGROUNDS[PreferenceHelper.getChatColor(context) - 1];
    }

    /**
     * A stored picture is either a file path or a URI string.
     */
    private static RequestCreator load(Context context, String uri) {
        // A leading slash marks an absolute file path, loaded as a File; anything else, such as a
        // file: or content: URI string, goes to Picasso as a URI.
        if (uri.startsWith("/")) {
            return Picasso.with(context).load(new File(uri));
        }
        return Picasso.with(context).load(uri);
    }

    /**
     * Resized avatar in the scale type chosen in the settings.
     */
    private static RequestCreator loadAvatar(Context context, String uri, Object tag, int width, int height) {
        // The tag groups requests so a caller can pause or cancel them together; resize is
        // required because Picasso's centerCrop and centerInside only work on a resized request.
        RequestCreator request = load(context, uri).tag(tag).resize(width, height);
        // centerCrop fills the whole width by height box and cuts the overflow, while centerInside
        // fits the whole picture inside the box.
        return PreferenceHelper.isProfileImageScaleType(context) ? request.centerCrop() : request.centerInside();
    }

    public static void loadImage(Context context, String uri, Object tag, int width, int height, ImageView imageView) {
        loadAvatar(context, uri, tag, width, height).into(imageView);
    }

    public static void loadImageToTarget(Context context, String uri, Object tag, int width, int height, Target target) {
        loadAvatar(context, uri, tag, width, height).into(target);
    }

    public static void loadTransformedImage(Context context, String path, Object tag, Transformation transformation,
                                            ImageView imageView, boolean fade) {
        RequestCreator request = load(context, path).tag(tag).transform(transformation);
        // Without noFade, Picasso fades in every picture that did not come from its memory cache.
        if (!fade) {
            request.noFade();
        }
        request.into(imageView);
    }

    public static void loadResizedTransformedImage(Context context, String path, Object tag, int width, int height,
                                                   Transformation transformation, ImageView imageView, boolean fade) {
        // Resizing comes before the transformation, so the transformation works on the reduced
        // bitmap.
        RequestCreator request = load(context, path).tag(tag).resize(width, height).transform(transformation);
        if (!fade) {
            request.noFade();
        }
        request.into(imageView);
    }

    /**
     * The file path of a picked picture, or "" when the provider gives none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // The empty default is what a null cursor, an empty cursor or any failure below leaves as
        // the result.
        String path = "";
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for; getColumnIndexOrThrow below throws if the
            // provider lacks it, and the catch then keeps the default.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // getString gives null for a null column value, so this keeps the result non-null.
        return path == null ? "" : path;
    }

    /**
     * Reads only the picture's bounds; null when it cannot be decoded.
     */
    public static ImageInfo getImageSize(ContentResolver contentResolver, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decoder only fills outWidth and outHeight and allocates no
        // pixels, so even a very large picture costs little here.
        options.inJustDecodeBounds = true;
        // Same slash rule as load: absolute paths are read as files, other strings are parsed as
        // URIs and opened through the resolver.
        if (path.startsWith("/")) {
            BitmapFactory.decodeFile(path, options);
        } else {
            try {
                InputStream stream = contentResolver.openInputStream(Uri.parse(path));
                BitmapFactory.decodeStream(stream, null, options);
                stream.close();
            } catch (Exception e) {
                // Covers a missing resource, a null stream and decoder errors alike.
                return null;
            }
        }
        // A failed decode leaves the bounds at zero or below, so an unreadable file path also ends
        // here with null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new ImageInfo(Math.max(options.outWidth, options.outHeight), options.outWidth, options.outHeight);
    }

    public static String getTodayLabel(Context context) {
        // Formatted in the device locale's long date style; the chat's date rows are compared with
        // this same label.
        return DateFormat.getLongDateFormat(context).format(new Date());
    }

    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        // getRealSize counts the whole display, including the status and navigation bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }
}
