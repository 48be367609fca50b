package org.xx.armory.commons;

/**
 * Functional interface.
 * 
 * @param <R> return type
 * @param <V> value type
 * @param <E> exception type
 */
@FunctionalInterface
public interface Func1<R, V, E extends Exception> {
    
    /**
     * Maps one argument to a result and may throw E.
     */
    public R call(V v) throws E;
    
}
