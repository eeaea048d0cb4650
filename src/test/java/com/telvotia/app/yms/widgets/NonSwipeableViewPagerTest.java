/*
 * Checks that NonSwipeableViewPager ignores touch but still changes page when code asks, and that
 * an animated change runs on a scroller set to 350 ms. The test gives the pager a three-page
 * adapter of TextViews and lays it out at 480 by 800. It then feeds a press and a leftward drag,
 * calls setCurrentItem, and reads ViewPager's private scroller by reflection.
 */
package com.telvotia.app.yms.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NonSwipeableViewPagerTest {

    @Test
    public void pagesMoveOnlyFromCodeAndAlwaysIn350Ms() throws Exception {
        // The pager needs a real activity context, and setup() takes the activity to resumed so
        // setContentView can attach the pager to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NonSwipeableViewPager pager = new NonSwipeableViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                // instantiateItem must add the page to the container itself, because ViewPager
                // keeps only the returned object; isViewFromObject below matches it back by
                // identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        // Robolectric runs no layout pass, so the pager is measured and laid out by hand; at zero
        // width a drag or a smooth scroll would have no distance to cover.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);

        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 400, 0);
        // The finger moves from x 400 to x 50, 350 pixels left in 50 ms and far past any touch
        // slop, which would start a drag toward page 1 on an ordinary ViewPager.
        MotionEvent swipe = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 50, 400, 0);
        assertFalse(pager.onInterceptTouchEvent(press));
        assertFalse(pager.onTouchEvent(swipe));
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(2, true);
        assertEquals(2, pager.getCurrentItem());
        // mScroller is private to ViewPager, and its duration is the one given to the last
        // startScroll, so reading it after setCurrentItem shows how long the animation was set to
        // take.
        Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
        scrollerField.setAccessible(true);
        assertEquals(350, ((Scroller) scrollerField.get(pager)).getDuration());
    }
}
