/*
 * Measures and lays out a RecyclerView driven by HScrollLinearLayoutManager under Robolectric,
 * each case building a list of items 100 wide with given heights, top margin 3 and padding 5, 7,
 * 5, 11, then checking the measured size for explicit measure specs. JUnit creates a new test
 * instance per method, so each case starts with an empty ItemSizeCache and a fresh manager.
 */
package com.facebook.ads.internal.view.hscroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HScrollLinearLayoutManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ItemSizeCache cache = new ItemSizeCache();
    private final HScrollLinearLayoutManager manager =
            new HScrollLinearLayoutManager(context, new ChildMeasurer(), cache);

    @Test
    public void wrapContentListTakesFirstChildHeightPlusPadding() {
        RecyclerView list = list(40, 90, 60);
        // child 40 + top margin 3, padding 7 + 11
        assertSize(list, EXACTLY, 480, AT_MOST, 800, 480, 61);
        list.layout(0, 0, 480, 61);
        // With width 480 and padding 5 + 5, three 100-wide items fit in 470, so all three are laid
        // out.
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void pendingPositionReusesItsCachedSize() {
        // Seeded by hand, so the first measure below can only get 70 by 33 from the cache.
        cache.put(2, new int[] {70, 33});
        RecyclerView list = list(40);
        manager.setPendingPosition(2);
        assertSize(list, AT_MOST, 480, AT_MOST, 800, 70, 33);

        manager.setPendingPosition(1);
        // Position 1 has no cached entry, so it is measured, gives 100 by 61, and the result is
        // written into the cache.
        assertSize(list, AT_MOST, 480, AT_MOST, 800, 100, 61);
        assertArrayEquals(new int[] {100, 61}, cache.get(1));
    }

    @Test
    public void exactCrossAxisUsesDefaultMeasuring() {
        RecyclerView list = list(40);
        // An exact height leaves the width to default measuring: 10 is just the padding 5 + 5, and
        // the height is the given 200.
        assertSize(list, AT_MOST, 480, EXACTLY, 200, 10, 200);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Vertically the exact width is kept and the height is 18, the padding 7 + 11 alone.
        assertSize(list, EXACTLY, 300, AT_MOST, 800, 300, 18);
    }

    @Test
    public void scrollToPositionKeepsExtraOffset() {
        RecyclerView list = list(40, 40, 40, 40, 40, 40, 40, 40);
        manager.setExtraOffset(16);
        manager.scrollToPosition(5);
        assertSize(list, EXACTLY, 250, AT_MOST, 800, 250, 61);
        list.layout(0, 0, 250, 61);
        // The scroll target sits the extra 16 px past the left padding of 5, so its left edge is
        // 21.
        assertEquals(5 + 16, manager.findViewByPosition(5).getLeft());
    }

    private RecyclerView list(final int... heights) {
        RecyclerView list = new RecyclerView(context);
        // The same manager serves every list built in one test, so orientation is set back to
        // horizontal on each call.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(manager);
        list.setPadding(5, 7, 5, 11);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(context)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Layout params are set at bind time, so each position gets the height at its
                // index in heights.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(100, heights[position]);
                params.topMargin = 3;
                holder.itemView.setLayoutParams(params);
            }

            @Override
            public int getItemCount() {
                return heights.length;
            }
        });
        return list;
    }

    private static void assertSize(RecyclerView list, int widthMode, int width, int heightMode, int height,
                                   int expectedWidth, int expectedHeight) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        // Compared as one "WxH" string so a failure shows both measured numbers at once.
        assertEquals(expectedWidth + "x" + expectedHeight, list.getMeasuredWidth() + "x" + list.getMeasuredHeight());
    }
}
