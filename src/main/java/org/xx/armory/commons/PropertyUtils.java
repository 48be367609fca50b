/*
 * Sets a named bean property through Apache Commons BeanUtils. Reflection failures are rethrown as
 * IllegalStateException, keeping the property name and the cause.
 */
package org.xx.armory.commons;

/**
 * 类的属性工具。
 */
public class PropertyUtils
{
    public void setProperty(Object obj,String propertyName,Object value)
    {
        try
        {
            org.apache.commons.beanutils.PropertyUtils.setProperty(obj, propertyName, value);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException("cannot set property: " + propertyName, ex);
        }
    }
}
