/*
 * Makes a Material BottomAppBar use its own CompatBehavior, which BehaviorInitializer builds once
 * on first request and getBehavior returns once construction has finished. refreshBehavior takes
 * that same instance and slides the bar up, showing it again if scrolling had hidden it.
 */
package com.telvotia.app.yms.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomappbar.BottomAppBar;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomBottomAppBar extends BottomAppBar {

    // The behavior is created lazily on first access.
    private final Lazy behaviorLazy = LazyKt.lazy(new BehaviorInitializer(this));
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public Behavior getBehavior() {
        // BottomAppBar's constructor asks for its behavior before this bar's fields are set
        return behaviorLazy == null ? super.getBehavior() : this.getCompatBehavior();
    }

    public CustomBottomAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cast holds because BehaviorInitializer only ever returns a CompatBehavior.
     */
    private final CompatBehavior getCompatBehavior() {
        return (CompatBehavior) this.behaviorLazy.getValue();
    }


    public final void refreshBehavior() {
        CompatBehavior behavior = getCompatBehavior();
        behavior.applyToBar();
    }


    final class CompatBehavior extends Behavior {

        /**
         * slideUp comes from the hide-on-scroll behavior that BottomAppBar.Behavior extends.
         */
        public final void applyToBar() {
            CustomBottomAppBar bar = CustomBottomAppBar.this;
            this.slideUp(bar);
        }

        public CompatBehavior() {
        }

    }
}
