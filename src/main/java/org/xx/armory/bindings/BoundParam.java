package org.xx.armory.bindings;

/**
 * Immutable pair of a parameter name and its bound value.
 */
public final class BoundParam
{
    private final String name;
    private final Object value;

    public BoundParam(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public final String getName()
    {
        return name;
    }

    public final Object getValue()
    {
        return value;
    }
}
