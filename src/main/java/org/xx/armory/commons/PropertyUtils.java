package org.xx.armory.commons;

/**
 * 类的属性工具。
 */
public class PropertyUtils
{
    public void setProperty(Object obj,String propertyName,Object value)
    {

    }
}
