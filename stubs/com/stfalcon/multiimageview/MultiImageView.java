// Stand-in for stfalcon's MultiImageView library, which is not served here: an ImageView that
// combines up to four added bitmaps into one square picture and clips it to a shape.
package com.stfalcon.multiimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MultiImageView extends ImageView {
    public enum Shape { CIRCLE, RECTANGLE, NONE }

    // Side of the combined picture while the view has not been measured yet.
    private static final int UNMEASURED_SIZE = 200;

    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Shape shape = Shape.NONE;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addImage(Bitmap bitmap) {
        bitmaps.add(bitmap);
        setImageBitmap(combine());
    }

    public void clear() {
        bitmaps.clear();
        setImageDrawable(null);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        invalidate();
    }

    private Bitmap combine() {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            size = UNMEASURED_SIZE;
        }
        int half = size / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        switch (Math.min(bitmaps.size(), 4)) {
            case 1:
                drawTile(canvas, bitmaps.get(0), new Rect(0, 0, size, size));
                break;
            case 2:
                drawTile(canvas, bitmaps.get(0), new Rect(0, 0, half, size));
                drawTile(canvas, bitmaps.get(1), new Rect(half, 0, size, size));
                break;
            case 3:
                drawTile(canvas, bitmaps.get(0), new Rect(0, 0, half, size));
                drawTile(canvas, bitmaps.get(1), new Rect(half, 0, size, half));
                drawTile(canvas, bitmaps.get(2), new Rect(half, half, size, size));
                break;
            case 4:
                drawTile(canvas, bitmaps.get(0), new Rect(0, 0, half, half));
                drawTile(canvas, bitmaps.get(1), new Rect(half, 0, size, half));
                drawTile(canvas, bitmaps.get(2), new Rect(0, half, half, size));
                drawTile(canvas, bitmaps.get(3), new Rect(half, half, size, size));
                break;
        }
        return result;
    }

    // Scales the bitmap to cover the tile and draws its centre part.
    private void drawTile(Canvas canvas, Bitmap bitmap, Rect tile) {
        float scale = Math.max((float) tile.width() / bitmap.getWidth(),
                (float) tile.height() / bitmap.getHeight());
        int srcWidth = Math.round(tile.width() / scale);
        int srcHeight = Math.round(tile.height() / scale);
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;
        Rect src = new Rect(left, top, left + srcWidth, top + srcHeight);
        canvas.drawBitmap(bitmap, src, tile, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape != Shape.NONE) {
            clipPath.reset();
            clipRect.set(0, 0, getWidth(), getHeight());
            if (shape == Shape.CIRCLE) {
                clipPath.addCircle(clipRect.centerX(), clipRect.centerY(),
                        Math.min(clipRect.width(), clipRect.height()) / 2f, Path.Direction.CW);
            } else {
                // The corner radius is fixed at one eighth of the shorter side, 12.5 px for a 100
                // px view. The real view takes it from setRectCorners, which is absent here.
                float radius = Math.min(clipRect.width(), clipRect.height()) / 8f;
                clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            }
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
