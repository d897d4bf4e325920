/*
 * Measures one RecyclerView item and returns its size, margins included, as {width, height}.
 * measureChild gets the view for an adapter position from the recycler, measures it through
 * measureView and then gives it back to the recycler. measureView builds child specs from the
 * parent specs, the view's padding and its layout params.
 */
package com.facebook.ads.internal.view.hscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ChildMeasurer {

    public int[] measureChild(final RecyclerView.Recycler recycler,
                              final int position,
                              final int widthSpec,
                              final int heightSpec) {
        final View child = recycler.getViewForPosition(position);
        final int[] measuredInfo = measureView(child, widthSpec, heightSpec);
        // Only the measured numbers are kept, so the view goes back to the recycler for reuse.
        recycler.recycleView(child);
        return measuredInfo;
    }

    public int[] measureView(final View view, final int widthSpec, final int heightSpec) {
        // The view must carry RecyclerView.LayoutParams, or this cast throws ClassCastException.
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                view.getPaddingLeft() + view.getPaddingRight(),
                lp.width);
        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                view.getPaddingTop() + view.getPaddingBottom(),
                lp.height);

        view.measure(childWidthSpec, childHeightSpec);

        // Margins are added outside the measured size, so a measured width of 100 with left and
        // right margins of 8 returns 116.
        return new int[] {
                view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin,
                view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin
        };
    }
}
