/*
 * Marks a field with an optional name string that reflection can read at run time; the name
 * defaults to empty.
 */
package net.zenvotro.winbase.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XAttr {
    public abstract String value() default "";
}
