package org.xx.armory.commons;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates the annotated method or constructor might be called by
 * specified callers.
 */
@SuppressWarnings("unused")
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface CalledBy
{
    /**
     * Caller(s) that might call this method.
     *
     * @return See above.
     */
    String value() default "client";
}
