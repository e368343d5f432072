// Stand-in for the yqritc flexible divider: a line of the given colour below each row but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size, left, right;

    private HorizontalDividerItemDecoration(Builder b) {
        paint.setColor(b.color);
        size = b.size;
        left = b.left;
        right = b.right;
    }

    static boolean isLast(View v, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(v) >= state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        out.set(0, 0, 0, isLast(view, parent, state) ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int l = parent.getPaddingLeft() + left, r = parent.getWidth() - parent.getPaddingRight() - right;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (isLast(v, parent, state)) continue;
            int top = v.getBottom() + ((RecyclerView.LayoutParams) v.getLayoutParams()).bottomMargin
                    + Math.round(v.getTranslationY());
            c.drawRect(l, top, r, top + size, paint);
        }
    }

    public static class Builder {
        /**
         * With no color or size set, the dividers in this stub are light grey and about one
         * density-independent pixel thick, while the library by default draws the theme's list
         * divider drawable, 2 pixels thick.
         */
        private int color = 0xFFDDDDDD, size, left, right;

        public Builder(Context context) {
            size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder margin(int margin) {
            return margin(margin, margin);
        }

        public Builder margin(int left, int right) {
            this.left = left;
            this.right = right;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
