/*
 * Extends LinearLayoutManager so that, when the list's cross-axis size isn't fixed, the
 * RecyclerView is sized from its first item alone. That size is cached in ItemSizeCache under the
 * position set by setPendingPosition. ChildMeasurer supplies the item measurements. Smooth scrolls
 * use an inner scroller that takes its speed from scrollSpeed and aligns the target to the start
 * plus extraOffset. scrollToPosition applies the same extraOffset.
 */
package com.facebook.ads.internal.view.hscroll;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class HScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Last result from measureChild, as {width, height} with margins.
     */
    private int[] measuredSize;

    private final Context mContext;
    private final ChildMeasurer mChildMeasurer;
    private final ItemSizeCache mItemSizeCache;
    /**
     * Cache key for onMeasure; with NO_POSITION, sizes are measured but not stored.
     */
    private int mPendingChildPosition;
    /**
     * Pixels added both to the scrollToPosition offset and to the smooth scroller's computed dx.
     */
    private int extraOffset = 0;
    /**
     * Milliseconds to scroll one inch; the scroller divides it by screen density.
     */
    private float scrollSpeed = 50f;

    public HScrollLinearLayoutManager(final Context context,
                                      final ChildMeasurer childMeasurer,
                                      final ItemSizeCache itemSizeCache) {
        super(context);
        mContext = context;
        mChildMeasurer = childMeasurer;
        mItemSizeCache = itemSizeCache;
        mPendingChildPosition = RecyclerView.NO_POSITION;
        mSmoothScroller = new HScrollSmoothScroller(mContext);
    }

    public void setScrollSpeed(double speedFactor) {

        // Milliseconds per inch is 50 divided by speedFactor, so a larger speedFactor scrolls
        // faster. For example, speedFactor 2 gives 25. A zero or negative value falls back to 1,
        // which keeps 50 and avoids dividing by zero.
        scrollSpeed = (float) (50 / (speedFactor <= 0 ? 1 : speedFactor));
        // LinearSmoothScroller works out its per-pixel speed when it is constructed, so a new
        // scroller is built for the new scrollSpeed to take effect.
        mSmoothScroller = new HScrollSmoothScroller(mContext);
    }

    private HScrollSmoothScroller mSmoothScroller;

    /**
     * Chooses the cache key that the next onMeasure reads and writes.
     */
    void setPendingPosition(final int pendingPosition) {
        mPendingChildPosition = pendingPosition;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // LinearLayoutManager turns auto-measuring on, and RecyclerView would then replace the
        // size set in onMeasure with the bounds of all laid-out children.
        return false;
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler,
                          final RecyclerView.State state,
                          final int widthSpec,
                          final int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        // A fixed cross-axis size (exact width for a vertical list, exact height for a horizontal
        // one) leaves measuring to LinearLayoutManager; otherwise the size is built from the item
        // measurement or the cache.
        if ((widthMode == View.MeasureSpec.EXACTLY && getOrientation() == VERTICAL)
                || (heightMode == View.MeasureSpec.EXACTLY && getOrientation() == HORIZONTAL)) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {

            final int widthSize = View.MeasureSpec.getSize(widthSpec);
            final int heightSize = View.MeasureSpec.getSize(heightSpec);

            int[] dimensions;
            if (mItemSizeCache.contains(mPendingChildPosition)) {
                dimensions = mItemSizeCache.get(mPendingChildPosition);
            } else {
                dimensions = new int[] {0, 0};
                // only the first child is measured to size the list
                int num = 1;

                // With no items, dimensions stay {0, 0} and nothing is cached.
                if (state.getItemCount() >= 1) {
                    for (int i = 0; i < num; i++) {
                        // UNSPECIFIED specs let the item take its natural size, whatever the
                        // RecyclerView's bounds.
                        measuredSize  = mChildMeasurer.measureChild(recycler, i,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        // In a horizontal list, the width is the item's width and the height is
                        // the item's height plus the list's vertical padding. For example, an item
                        // of 200x120 with top and bottom padding of 10 gives {200, 140}.
                        if (getOrientation() == HORIZONTAL) {
                            dimensions[0] += measuredSize[0];
                            if (i == 0) {
                                dimensions[1] = measuredSize[1] + getPaddingTop() + getPaddingBottom();
                            }
                        } else {
                            dimensions[1] += measuredSize[1];
                            if (i == 0) { dimensions[0] = measuredSize[0] + getPaddingLeft() + getPaddingRight(); }
                        }
                    }
                    // Stored only under an explicitly set pending position.
                    if (mPendingChildPosition != RecyclerView.NO_POSITION) {
                        mItemSizeCache.put(mPendingChildPosition, dimensions);
                    }
                }
            }

            // An exact spec replaces the measured value. For example, a horizontal list with exact
            // width 1080 and a 200x120 item becomes 1080 wide and 120 plus vertical padding tall.
            if (widthMode == View.MeasureSpec.EXACTLY) {
                dimensions[0] = widthSize;
            }

            if (heightMode == View.MeasureSpec.EXACTLY) {
                dimensions[1] = heightSize;
            }
            setMeasuredDimension(dimensions[0], dimensions[1]);
        }
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView,
                                       final RecyclerView.State state,
                                       final int position) {
        // One scroller instance is reused, with its target reset before each start.
        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);
    }

    @Override
    public void scrollToPosition(int position) {
        // The target lands extraOffset pixels in from the start edge instead of at it.
        super.scrollToPositionWithOffset(position, this.extraOffset);
    }

    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    private class HScrollSmoothScroller extends LinearSmoothScroller {

        public HScrollSmoothScroller(final Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // For example, 50 ms per inch at 420 dpi gives about 0.119 ms per pixel; speedFactor 2
            // halves that.
            return scrollSpeed / displayMetrics.densityDpi;
        }

        @Override
        public int calculateDxToMakeVisible(final View view, final int snapPreference) {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // A vertical layout gets no horizontal movement.
            if (!layoutManager.canScrollHorizontally()) {
                return 0;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Item bounds include decorations and margins, and start and end are the padded
            // content edges. With SNAP_TO_START and left 300, padding 0 and extraOffset 20, dx is
            // -300 + 20 = -280. The item therefore settles 20 pixels from the start, matching
            // scrollToPosition.
            final int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
            final int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
            final int start = layoutManager.getPaddingLeft();
            final int end = layoutManager.getWidth() - layoutManager.getPaddingRight();
            final int dx = calculateDtToFit(left, right, start, end, snapPreference);

            return dx + extraOffset;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // This preference is what calculateDxToMakeVisible receives, so the item's left edge
            // is aligned with the start.
            return SNAP_TO_START;
        }

        @Override
        public PointF computeScrollVectorForPosition(final int targetPosition) {
            // Gives the direction toward the target, which the scroller follows until the target
            // view is laid out.
            return HScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

    }

}
