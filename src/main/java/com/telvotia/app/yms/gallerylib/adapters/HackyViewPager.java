/*
 * The lock is checked on both the intercept path and the touch path, so while it is set the pager
 * neither takes a gesture from its page nor scrolls itself.
 */
package com.telvotia.app.yms.gallerylib.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Gallery pager that can be locked on its page (no swiping) and that ignores the
 * IllegalArgumentException a pinch on a zoomable page can raise while the pager intercepts.
 */
public class HackyViewPager extends ViewPager {
    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Locked: the gesture always stays with the page.
        if (isLocked) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, super is never reached and the event is reported as unhandled.
        return !isLocked && super.onTouchEvent(event);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
