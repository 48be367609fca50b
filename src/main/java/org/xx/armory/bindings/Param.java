package org.xx.armory.bindings;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p> Indicates the annotated parameter will bind to fields of http
 * request/response, such as GET parameter, POST parameter, Cookie,
 * HTTP header, etc.
 * <p> Commonly, {@code text} should always be {@code true}, unless you do
 * have a set of binary parameters to transfers.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Param
{
    /**
     * Field to bind.
     */
    String value() default "";

    /**
     * <p> Specify this parameter is a text parameter. In most cases, HTTP
     * parameter values are text, so you should always set this attribute
     * to {@code true}.
     */
    boolean text() default false;
}
