/*
 * One list of LoaderHolder items feeds both halves of the view. The pager adapter reads the list
 * by position to build each ImageFragment, and each addItem appends a thumbnail whose click goes
 * to that item's position. Thumbnail size is read as each item is added, so setImageHeight must
 * come first. Items added before setFragmentManager still show, because the adapter counts the
 * list when it is set. The tap detector sees every touch through dispatchTouchEvent without
 * consuming it, so pager swipes and thumbnail clicks keep working.
 */
package com.telvotia.app.yms.gallerylib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.gallerylib.adapters.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import app.gallery.fragment.ImageFragment;
import imageloader.ImageStrategy;
import imageloader.LoaderHolder;

/**
 * Image gallery: a pager of full images (one ImageFragment per item) above a scrolling strip of
 * thumbnails; a thumbnail opens its image. With full screen enabled, a tap on the image hides or
 * shows the strip. Built with setImageHeight (thumbnail size in px), setFullScreenEnabled and
 * setFragmentManager, then filled with addItem.
 */
public class ScrollGalleryView extends LinearLayout {
    private final List<LoaderHolder> items = new ArrayList<>();
    private final HackyViewPager viewPager;
    private final HorizontalScrollView thumbnailScroll;
    private final LinearLayout thumbnailContainer;
    private final GestureDetector tapDetector;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Thumbnail width and height in px; only thumbnails added after a change use the new value.
     */
    private int imageHeight = 100;
    private boolean fullScreenEnabled;

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        viewPager = new HackyViewPager(context);
        // A fragment adapter attaches its pages to their container by id, so the pager needs one.
        viewPager.setId(R.id.viewPager);
        // With height 0 and weight 1, the pager takes whatever height the thumbnail strip leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        thumbnailScroll = new HorizontalScrollView(context);
        thumbnailContainer = new LinearLayout(context);
        thumbnailScroll.addView(thumbnailContainer);
        addView(thumbnailScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only taps above the pager's bottom edge count: with the bottom at 800, a tap at
                // y=500 toggles the strip, while a tap at y=850 lands on the strip and changes
                // nothing.
                if (e.getY() < viewPager.getBottom()) {
                    thumbnailScroll.setVisibility(thumbnailScroll.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                return true;
            }
        });
    }

    public ScrollGalleryView setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        return this;
    }

    public ScrollGalleryView setFullScreenEnabled(boolean fullScreenEnabled) {
        this.fullScreenEnabled = fullScreenEnabled;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        // Only the page on screen is resumed; neighbouring pages are created but held at started.
        pagerAdapter = new FragmentStatePagerAdapter(fragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // A fresh fragment per request; the state adapter destroys pages far from the
                // current one and rebuilds them through this method.
                ImageFragment fragment = new ImageFragment();
                fragment.setImageLoader(items.get(position));
                return fragment;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        return this;
    }

    public ScrollGalleryView addItem(LoaderHolder item) {
        // Taken before the add, so it equals the new item's index and the thumbnail opens the
        // right page.
        final int position = items.size();
        items.add(item);
        if (pagerAdapter != null) {
            // Without this, the pager keeps its old count and the new page cannot be reached.
            pagerAdapter.notifyDataSetChanged();
        }
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailContainer.addView(thumbnail, new LayoutParams(imageHeight, imageHeight));
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position, true);
            }
        });
        // The thumbnail loads at reduced size through the item's own strategy; nothing waits for
        // completion.
        item.getStrategy().loadResized(getContext(), thumbnail, new ImageStrategy.Callback() {
            @Override
            public void complete() {
            }
        });
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only feeds the detector; the event still goes to the children whatever the detector
        // decides.
        if (fullScreenEnabled) {
            tapDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
