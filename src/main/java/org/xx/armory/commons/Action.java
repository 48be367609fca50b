/*
 * Callback with no arguments and no result whose call may throw E.
 */
package org.xx.armory.commons;

@FunctionalInterface
public interface Action<E extends Exception>
{
    void call() throws E;
}
