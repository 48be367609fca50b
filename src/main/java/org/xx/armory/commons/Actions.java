/*
 * Adapts Action and Action1 callbacks to the standard Callable and Runnable interfaces, binding
 * the single argument up front for Action1.
 */
package org.xx.armory.commons;

import java.util.concurrent.Callable;

/**
 * Utility class for {@link Action} calls.
 *
 * @see Action
 */
public final class Actions
{
    private Actions()
    {
        throw new UnsupportedOperationException();
    }

    public static Callable<Void> callable(final Action<?> action)
    {
        // The callable returns null as its Void result and lets any exception from the action
        // propagate unchanged.
        return () -> {
            action.call();
            return null;
        };
    }

    public static <V> Callable<Void> callable(final Action1<V, ?> action, final V v)
    {
        return () -> {
            action.call(v);
            return null;
        };
    }

    public static Runnable runnable(final Action<?> action)
    {
        // Runnable.run cannot throw checked exceptions, so every exception, unchecked ones
        // included, is rethrown wrapped in an IllegalStateException.
        return () -> {
            try
            {
                action.call();
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
        };
    }

    public static <V> Runnable runnable(final Action1<V, ?> action, final V v)
    {
        return () -> {
            try
            {
                action.call(v);
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
        };
    }

}
