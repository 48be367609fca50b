/*
 * Callback that consumes one value of type V and may throw E.
 */
package org.xx.armory.commons;

@FunctionalInterface
public interface Action1<V, E extends Exception>
    {
        void call(V v) throws E;
    }
