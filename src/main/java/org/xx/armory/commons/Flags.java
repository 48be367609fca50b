package org.xx.armory.commons;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注于类型上，表示以下语义：
 * <pre>
 * <code>
 * <span>@</span>Target(ElementType.TYPE)
 * <span>@</span>Retention(RetentionPolicy.RUNTIME)
 * <span>@</span>Documented
 * public @interface <b>Flags</b> {
 * }
 * </code>
 * </pre>
 * <br>
 * 注解自身无意义，仅表示被标注的类型的子类均表现出压缩类型的特征（{@link ValueEnum value-enums}）。
 * 
 * @see ValueEnum
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Flags {
    // interface only
}
