package org.xx.armory.commons;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 标注于类型上，表示以下语义：
 * <pre>
 * <code>
 * <span>@</span>Target(ElementType.TYPE)
 * <span>@</span>Documented
 * public @interface <b>Immutable</b> {
 * }
 * </code>
 * </pre>
 * <br>
 * 注解自身无意义，仅表示被标注的类型是不可变（immutable）的。
 */
@Target(ElementType.TYPE)
@Documented
public @interface Immutable {
    // interface only
}
