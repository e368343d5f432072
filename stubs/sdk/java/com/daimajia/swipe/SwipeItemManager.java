// Stand-in for the daimajia swipe item manager: one row open at a time.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> shown = new HashSet<>();

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** A bound row starts closed. */
    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        layout.manager = this;
        layout.close();
        shown.remove(layout);
    }

    void opened(SwipeLayout layout) {
        for (SwipeLayout s : shown) if (s != layout) s.close();
        shown.clear();
        shown.add(layout);
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shown.remove(layout);
    }

    public void closeAllItems() {
        for (SwipeLayout s : shown) s.close();
        shown.clear();
    }
}
