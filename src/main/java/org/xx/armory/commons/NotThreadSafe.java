package org.xx.armory.commons;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 标明类、接口或方法不是线程安全的。
 */
@Target({ElementType.TYPE,ElementType.CONSTRUCTOR,ElementType.METHOD,ElementType.PARAMETER})
public @interface NotThreadSafe
{
    /**
     * 说明。
     *
     * @return 说明。
     */
    String value() default "";
}
