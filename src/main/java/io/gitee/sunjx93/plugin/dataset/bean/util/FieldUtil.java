/*
 * Reads a named field's value by reflection, searching from the object's runtime class up through
 * its superclasses, so both private and inherited fields are reachable.
 */
package io.gitee.sunjx93.plugin.dataset.bean.util;

import io.gitee.sunjx93.plugin.common.exception.PluginException;

import java.lang.reflect.Field;

/**
 * 字段反射工具.
 */
public class FieldUtil {
    /**
     * 读取对象的字段值，包括私有字段与父类字段.
     */
    public static Object getPrivateValue(Object obj, String fieldName) {
        // Starting at the runtime class means a subclass field hides a same-named superclass
        // field.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            } catch (IllegalAccessException e) {
                throw new PluginException("字段不可读取：" + fieldName);
            }
        }
        throw new PluginException("未找到字段：" + fieldName + ", class = " + obj.getClass().getName());
    }
}
