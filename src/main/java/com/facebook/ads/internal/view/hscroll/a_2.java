package com.facebook.ads.internal.view.hscroll;

import android.util.SparseArray;

/**
 * Item-size cache for HScrollLinearLayoutManager: {width, height} by adapter position.
 */
public class a_2 {

    private final SparseArray<int[]> sizes = new SparseArray<>();

    public boolean b(int position) {
        return sizes.get(position) != null;
    }

    public int[] a(int position) {
        return sizes.get(position);
    }

    public void a(int position, int[] size) {
        sizes.put(position, size);
    }
}
