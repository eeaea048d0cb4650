package com.telvotia.app.yms.widgets;

import qc.m_2;

import app.functions.a_2;

/**
 * Supplies the lazy behavior field. Each a() call builds a new CompatBehavior bound to bar.
 */
final class BehaviorInitializer extends m_2<CustomBottomAppBar.CompatBehavior>
        implements a_2<CustomBottomAppBar.CompatBehavior> {
    final CustomBottomAppBar bar;

    @Override
    public final CustomBottomAppBar.CompatBehavior a() {
        // The qualified form is needed because CompatBehavior is a non-static inner class.
        CustomBottomAppBar.CompatBehavior behavior = this.bar.new CompatBehavior();
        return behavior;
    }

    BehaviorInitializer(CustomBottomAppBar bar) {
        super(0);
        this.bar = bar;
    }
}
