/*
 * Caches child views of one root by id so repeated lookups skip findViewById. The setters all go
 * through bind, so they share the cache.
 */
package com.dralalia.xldutils.view.utils;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Finds views under a root once and keeps them by id.
 */
public class ViewHolder {
    private final View mRoot;
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View root) {
        mRoot = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bind(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mRoot.findViewById(id);
            // Only found views are cached, so a missing id is searched again on every call and
            // comes back null, and the setters then throw NullPointerException.
            if (view != null) {
                mViews.put(id, view);
            }
        }
        // The cast is unchecked; a wrong T fails with ClassCastException where the caller assigns
        // the result.
        return (T) view;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) bind(id)).setText(text);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        bind(id).setOnClickListener(listener);
    }

    public void setVisibility(int id, int visibility) {
        bind(id).setVisibility(visibility);
    }
}
