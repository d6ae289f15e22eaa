package elvonex.net.zenvotro.wincrm.component.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * json类的映射名称配置注解类
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonColumn {
    /**
     * json映射名称
     */
    String value() default "";

    /**
     * 是否可以为空
     */
    boolean opt() default false;
}
