// Stand-in for the yqritc flexible divider: a gap of the given colour and width after each column but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;

    private VerticalDividerItemDecoration(Builder b) {
        paint.setColor(b.color);
        size = b.size;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        out.set(0, 0, HorizontalDividerItemDecoration.isLast(view, parent, state) ? 0 : size, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int top = parent.getPaddingTop(), bottom = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (HorizontalDividerItemDecoration.isLast(v, parent, state)) continue;
            int l = v.getRight() + ((RecyclerView.LayoutParams) v.getLayoutParams()).rightMargin
                    + Math.round(v.getTranslationX());
            c.drawRect(l, top, l + size, bottom, paint);
        }
    }

    public static class Builder {
        /**
         * With no color or size set, the gaps in this stub are light grey and about one
         * density-independent pixel wide, while the library by default draws the theme's list
         * divider drawable, 2 pixels wide.
         */
        private int color = 0xFFDDDDDD, size;

        public Builder(Context context) {
            size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
