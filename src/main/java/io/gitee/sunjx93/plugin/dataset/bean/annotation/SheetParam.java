package io.gitee.sunjx93.plugin.dataset.bean.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法参数标注为查询参数.
 * value： 参数在 params JSON 中的键名。
 * 比如方法定义：
 * List<DataObject> getResult(@SheetParam("name") String name)
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SheetParam {
    /**
     * Key in the params JSON.
     */
    String value() default "";
}
