/*
 * Arrays.asList gives a fixed-size list backed by the array, so the adapter's list cannot grow or
 * shrink.
 */
package com.dralalia.xldutils.adapter;

import android.content.Context;

import java.util.Arrays;

/**
 * A {@link ListAdapter} over an array.
 */
public abstract class ArrayAdapter<T> extends ListAdapter<T> {

    public ArrayAdapter(Context context, T[] items, int itemLayoutId) {
        super(context, Arrays.asList(items), itemLayoutId);
    }
}
