package org.xx.armory.bindings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.xx.armory.commons.SysUtils;
import org.xx.armory.commons.Validators;

/**
 * Collection of parameters for binding.
 */
public final class BoundParamCollection implements Collection<BoundParam>
{
    /**
     * Kept in insertion order, so name lookups return the earliest matching entry.
     */
    private final List<BoundParam> params;

    /**
     * Creates initially empty <code>BoundParamCollection</code>.
     */
    public BoundParamCollection()
    {
        this.params = new ArrayList<>();
    }

    /**
     * Copy constructor.
     *
     * @param other The collection to be copied, must not be <code>null</code>.
     *
     * @throws NullPointerException If parameter <code>other</code> is
     *                              <code>null</code>.
     */
    public BoundParamCollection(BoundParamCollection other)
    {
        // Copies the list of entries, not the entries themselves, so later puts or adds on either
        // collection do not show in the other.
        Validators.notNull(other, "other");
        this.params = new ArrayList<>(other.params);
    }

    /**
     * Tells whether a specified parameter <code>name</code> was already bound.
     *
     * @param name Name of the parameter, can be <code>null</code>.
     *
     * @return <code>true</code> if the specified parameter had been bound
     * previously, <code>false</code> otherwise.
     */
    public final boolean containsName(String name)
    {
        // A null name is looked up as "", so a parameter put with a null or blank name is found
        // here.
        name = StringUtils.trimToEmpty(name);
        for (BoundParam param : params)
        {
            if (SysUtils.stringEquals(param.getName(), name))
                return true;
        }
        return false;
    }

    /**
     * Retrieves a previously bound parameter. If given parameters had not been
     * bound before, this method returns <code>null</code>.
     *
     * @param name Name of the parameter to retrieve.
     *
     * @return Previously bound value of the parameter if had been bound, or
     * <code>null</code> if parameter <code>name</code> is empty or had not
     * been bound.
     */
    public final Object get(String name)
    {
        // Unlike containsName, a blank name never matches, even if an entry was stored under "".
        name = StringUtils.trimToEmpty(name);
        if (name.isEmpty())
            return null;
        for (BoundParam param : params)
        {
            if (SysUtils.stringEquals(param.getName(), name))
                return param.getValue();
        }
        return null;
    }

    /**
     * Retrieves the names of current bound parameters. This method always
     * returns a <b>new</b> collection, modifications to which will not affect
     * this <code>BoundParamCollection</code>object.
     *
     * @return A collection containing the names of currently bound parameters.
     */
    public final Collection<String> names()
    {
        // The list holds one name per entry in insertion order, so a name put twice appears twice.
        return params.stream().map(BoundParam::getName).collect(Collectors.toList());
    }

    /**
     * Retrieves the values of current bound parameters. This method always
     * returns a <b>new</b> collection, modifications to which will not affect
     * this <code>BoundParamCollection</code>object.
     *
     * @return A collection containing the values of currently bound parameters.
     */
    public final Collection<Object> values()
    {
        return params.stream().map(BoundParam::getValue).collect(Collectors.toList());
    }

    /**
     * Saves binding information of a parameter.
     *
     * @param name  Name of the parameter, can be <code>null</code>.
     * @param value Value of parameter <code>name</code>, can be
     *              <code>null</code>.
     */
    public final void put(String name, Object value)
    {
        // Appends without checking for an existing name, unlike add; get and containsName will
        // keep returning the earliest entry with that name.
        name = StringUtils.trimToEmpty(name);
        params.add(new BoundParam(name, value));
    }

    /**
     * Retrieves the total count of bound parameters.
     *
     * @return See above.
     */
    @Override
    public final int size()
    {
        return params.size();
    }

    /**
     * Tells whether or not this collection is empty.
     *
     * @return <code>true</code> if no parameter is bound.
     */
    @Override
    public final boolean isEmpty()
    {
        return params.isEmpty();
    }

    /**
     * Matches by BoundParam equality, not by name; use containsName to test by name.
     */
    @Override
    public final boolean contains(Object o)
    {
        return params.contains(o);
    }

    /**
     * The iterator comes from the backing list, so its remove changes this collection.
     */
    @Override
    public final Iterator<BoundParam> iterator()
    {
        return params.iterator();
    }

    @Override
    public final Object[] toArray()
    {
        return params.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return params.toArray(a);
    }

    /**
     * Add a <code>BoundParam</code> instance to this collection.
     * @param newParam The parameter to add; a parameter whose name is already
     *                 present is not added.
     * @return true if this collection changed as a result of the call
     */
    @Override
    public final boolean add(BoundParam newParam)
    {
        // A null parameter, or one whose name is already present, is dropped and reported as no
        // change.
        if (newParam != null)
        {
            for (BoundParam param : params)
            {
                if (SysUtils.stringEquals(param.getName(), newParam.getName()))
                    return false;
            }
            return params.add(newParam);
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes by BoundParam equality, not by name.
     */
    @Override
    public final boolean remove(Object o)
    {
        return params.remove(o);
    }

    @Override
    public final boolean containsAll(Collection<?> c)
    {
        return params.containsAll(c);
    }

    @Override
    public final boolean addAll(Collection<? extends BoundParam> c)
    {
        // Goes through add, so nulls and repeated names in the argument are skipped; the result is
        // true if at least one entry was added.
        boolean changed = false;
        for (BoundParam param : c)
            changed |= add(param);
        return changed;
    }

    @Override
    public final boolean removeAll(Collection<?> c)
    {
        return params.removeAll(c);
    }

    @Override
    public final boolean retainAll(Collection<?> c)
    {
        return params.retainAll(c);
    }

    @Override
    public final void clear()
    {
        params.clear();
    }

}
