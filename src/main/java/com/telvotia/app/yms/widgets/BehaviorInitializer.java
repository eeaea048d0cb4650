package com.telvotia.app.yms.widgets;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the lazy behavior field. Each invoke() call builds a new CompatBehavior bound to bar.
 */
final class BehaviorInitializer extends Lambda<CustomBottomAppBar.CompatBehavior>
        implements Function0<CustomBottomAppBar.CompatBehavior> {
    final CustomBottomAppBar bar;

    @Override
    public final CustomBottomAppBar.CompatBehavior invoke() {
        // The qualified form is needed because CompatBehavior is a non-static inner class.
        CustomBottomAppBar.CompatBehavior behavior = this.bar.new CompatBehavior();
        return behavior;
    }

    BehaviorInitializer(CustomBottomAppBar bar) {
        super(0);
        this.bar = bar;
    }
}
