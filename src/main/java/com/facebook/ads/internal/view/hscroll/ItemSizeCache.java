/*
 * Keeps one measured size array per adapter position; a second put for a position replaces the
 * first, and get on an unknown position returns null, which is what contains checks.
 */
package com.facebook.ads.internal.view.hscroll;

import android.util.SparseArray;

/**
 * Item-size cache for HScrollLinearLayoutManager: {width, height} by adapter position.
 */
public class ItemSizeCache {

    private final SparseArray<int[]> sizes = new SparseArray<>();

    public boolean contains(int position) {
        return sizes.get(position) != null;
    }

    public int[] get(int position) {
        return sizes.get(position);
    }

    public void put(int position, int[] size) {
        sizes.put(position, size);
    }
}
