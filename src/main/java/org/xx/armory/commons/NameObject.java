/*
 * Holds an immutable pair of a trimmed, non-blank name and a non-null object, both checked once in
 * the constructor. Equality needs both fields to be equal, while the hash uses only the name, so
 * equal pairs always hash alike.
 */
package org.xx.armory.commons;

import org.apache.commons.text.StringEscapeUtils;

/**
 * 一个名称-对象对。
 */
public final class NameObject
{
    /**
     * 名称。
     */
    private final String name;

    /**
     * 对象。
     */
    private final Object object;

    /**
     * 构造方法。
     *
     * @param name 名称。
     * @param object 对象。
     */
    public NameObject(String name,Object object)
    {
        this.name=Validators.notBlank(name,"name").trim();
        this.object=Validators.notNull(object,"object");
    }

    /**
     * 获取名称。
     * @return 名称。
     */
    public final String getName()
    {
        return name;
    }

    /**
     * 获取对象。
     * @return 对象。
     */
    public final Object getObject()
    {
        return object;
    }

    @Override
    public final int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(obj==null)
        {
            return false;
        }

        if(!(obj instanceof NameObject))
        {
            return false;
        }

        NameObject other=(NameObject)obj;

        // Both fields are non-null after construction, so no null checks are needed here.
        return other.name.equals(name) && other.object.equals(object);
    }

    @Override
    public final String toString()
    {
        // For name "a" and Integer 5 this gives {name="a",object="5",type=Integer}.
        return "{"+
               "name=\""+ StringEscapeUtils.escapeJson(name)+
               "\",object=\""+ StringEscapeUtils.escapeJson(object.toString())+
               "\",type="+ object.getClass().getSimpleName()+
               "}";
    }
}
