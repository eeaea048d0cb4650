package app.functions;

import kotlin.Function;

/**
 * This is the single-argument form, and its result type R is also passed to Function.
 */
public interface UnaryFunction<P1, R> extends Function<R> {
    R invoke(P1 p1);
}
