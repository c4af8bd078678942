package io.gitee.sunjx93.plugin.dataset.bean.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法标注为返回体.
 * resultName： 返回体在返回结构中的名称。
 * 比如方法定义：
 * @SheetResult(resultName = "data")
 * Object getResult()
 * Object = {@code @SheetResult}{
 *     private Integer code;
 *     private String text;
 *     private List<DataObject> data;
 * }
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SheetResult {
    /**
     * Result object name.
     */
    String resultName() default "";
}
