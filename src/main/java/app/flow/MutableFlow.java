/*
 * Joins raw Flow and FlowCollector with a setValue method.
 */
package app.flow;

public interface MutableFlow<T> extends Flow, FlowCollector {
    void setValue(T obj);
}
