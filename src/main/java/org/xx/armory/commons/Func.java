package org.xx.armory.commons;

/**
 * Functional interface.
 * 
 * @param <R> return type
 * @param <E> exception type
 */
@FunctionalInterface
public interface Func<R, E extends Exception> {
    
    /**
     * Takes no argument and may throw the checked type E.
     */
    public R call() throws E;
    
}
