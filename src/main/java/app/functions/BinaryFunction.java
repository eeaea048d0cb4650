/*
 * Declares a two-argument callable type whose result type R is also passed to Function.
 */
package app.functions;

import kotlin.Function;

public interface BinaryFunction<P1, P2, R> extends Function<R> {
    R invoke(P1 p1, P2 p2);
}
