// Stand-in for trinea's AutoScrollViewPager: a ViewPager that advances by itself on a Handler.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private boolean stopWhenTouch = true, running, stoppedByTouch;
    private int borderMode;
    private float downX;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            int n = getAdapter() == null ? 0 : getAdapter().getCount(), next = getCurrentItem() + 1;
            if (n > 1) setCurrentItem(next % n, next < n);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stop) {
        stopWhenTouch = stop;
    }

    /** 2: at the first or last page, a drag outwards is left to the parent. */
    public void setSlideBorderMode(int mode) {
        borderMode = mode;
    }

    public void startAutoScroll() {
        running = true;
        handler.removeCallbacks(step);
        handler.postDelayed(step, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(step);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            if (stopWhenTouch && running) {
                stoppedByTouch = true;
                stopAutoScroll();
            }
        } else if ((a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
            stoppedByTouch = false;
            startAutoScroll();
        } else if (a == MotionEvent.ACTION_MOVE && borderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null) {
            float dx = e.getX() - downX;
            int cur = getCurrentItem(), last = getAdapter().getCount() - 1;
            if ((cur == 0 && dx > 0) || (cur == last && dx < 0)) getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(e);
    }
}
