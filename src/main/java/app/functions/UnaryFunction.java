package app.functions;

import dc.c_2;

/**
 * This is the single-argument form, and its result type R is also passed to c_2.
 */
public interface UnaryFunction<P1, R> extends c_2<R> {
    R invoke(P1 p1);
}
