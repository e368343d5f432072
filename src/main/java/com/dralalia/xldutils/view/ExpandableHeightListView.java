/*
 * List view whose height measurement can be switched to an almost unbounded AT_MOST limit, so it
 * measures every item instead of the parent's height. The flag starts false, giving plain ListView
 * measuring, and setExpanded triggers a new layout to apply it.
 */
package com.dralalia.xldutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, when expanded, is as tall as all its items (for use inside scrolling parents).
 */
public class ExpandableHeightListView extends ListView {
    private boolean mExpanded;

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // requestLayout makes the new mode take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the 30 bits a MeasureSpec keeps for its size, leaving the
        // mode bits clear; AT_MOST then lets the list grow to its items' total height.
        super.onMeasure(widthMeasureSpec, mExpanded
                ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
