/*
 * Looks up a Spring bean by name, finds the declared method whose name matches the query, calls it
 * with arguments built from the query's JSON params, and returns the resulting collection as rows
 * plus a description of the row fields. queryData drives the flow: methodCheck validates the
 * method and writes the field structure into the shared result object, req builds the arguments
 * and invokes the method, and fieldFinder walks into the return value before the rows are cut to
 * the limit. The dotted SheetResult path is followed twice, by declared field types in methodCheck
 * and by field values in fieldFinder, so both sides must agree.
 */
package io.gitee.sunjx93.plugin.dataset.bean;

import com.alibaba.fastjson.JSONObject;

import io.gitee.sunjx93.plugin.common.exception.PluginException;
import io.gitee.sunjx93.plugin.dataset.bean.annotation.SheetParam;
import io.gitee.sunjx93.plugin.dataset.bean.annotation.SheetResult;
import io.gitee.sunjx93.plugin.dataset.bean.pojo.BeanDsResult;
import io.gitee.sunjx93.plugin.dataset.bean.pojo.BeanQuery;
import io.gitee.sunjx93.plugin.dataset.bean.util.FieldUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;

public class BeanDatasetDefinition {
    /**
     * Injected by Spring, so queryData only works when this class is itself a managed bean.
     */
    @Autowired
    private ApplicationContext applicationContext;

    public BeanDsResult queryData(BeanQuery query) throws InvocationTargetException, IllegalAccessException {
        BeanDsResult result = new BeanDsResult();
        // An unknown bean name returns a result with only a message and no data.
        if (!applicationContext.containsBean(query.getBeanName())) {
            result.setMsg("未找到Bean：" + query.getBeanName());
            return result;
        }

        // Find Bean
        Object bean = applicationContext.getBean(query.getBeanName());
        Class<?> beanClass = bean.getClass();
        // A CGLIB proxy subclasses the target, so its superclass is used to read the original
        // method declarations and their annotations; invocation still goes through the proxy bean.
        if (AopUtils.isCglibProxy(bean)) {
            beanClass = bean.getClass().getSuperclass();
        }
        Logger.getGlobal().info("[plugin]:bean=" + beanClass.getSimpleName());

        // Find method by MethodName
        Method[] declaredMethods = beanClass.getDeclaredMethods();
        Method targetMethod = null;
        String error = null;
        // The first declared method that passes methodCheck wins, and getDeclaredMethods has no
        // fixed order among overloads; a name match that fails a check only records its message
        // and the loop goes on, keeping the last error.
        for (Method method : declaredMethods) {
            try {
                if (methodCheck(method, query, result)) {
                    targetMethod = method;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
            }
        }

        // Method not found
        if (Objects.isNull(targetMethod)) {
            // A recorded check error takes priority over the generic not-found message.
            result.setMsg(Objects.toString(error, "未找到方法:" + query.getMethodName()));
            return result;
        }

        // Req to Bean
        Object returnValue = req(targetMethod, query, bean);
        // fieldFinder must yield a Collection or null, otherwise this cast throws
        // ClassCastException.
        Collection<?> rows = (Collection<?>) fieldFinder(targetMethod, returnValue);
        // A limit of zero or less means no cut; for example limit 10 on 25 rows keeps the first
        // 10, while limit 30 leaves the collection untouched.
        if (query.getLimit() > 0 && !Objects.isNull(rows) && query.getLimit() < rows.size()) {
            rows = rows.stream().limit(query.getLimit()).collect(Collectors.toList());
        }
        result.setData(rows);
        return result;
    }

    /**
     * Returns false only on a name mismatch; a path field that does not exist or a final type that
     * is not a Collection throws PluginException, and on success it sets the row structure on
     * result as a side effect.
     */
    private boolean methodCheck(Method method, BeanQuery query, BeanDsResult result) {
        Logger.getGlobal().info("[plugin]:method=" + method.getName());
        // method name equal check
        if (!query.getMethodName().equals(method.getName())) return false;

        Class<?> returnType = null;
        Type type = null;
        SheetResult annotation = method.getAnnotation(SheetResult.class);
        if (!Objects.isNull(annotation)) {
            Class<?> tempReturn = method.getReturnType();
            type = method.getGenericReturnType();
            if (StringUtils.isNotBlank(annotation.resultName())) {
                // For resultName "page.records" the field page is looked up on the return type,
                // then records on page's type, leaving type as the generic type of records such as
                // List<Row>; getDeclaredField sees only fields declared on that exact class, not
                // inherited ones.
                String[] ss = annotation.resultName().split("\\.");
                for (String s : ss) {
                    try {
                        Field field = tempReturn.getDeclaredField(s);
                        type = field.getGenericType();
                        tempReturn = field.getType();
                    } catch (NoSuchFieldException e) {
                        throw new PluginException(String.format("sheetBean 返回体定义错误:%s ,bean = %s,method = %s ", s, method.getDeclaringClass().getName(), method.getName()));
                    }
                }
            }
            returnType = tempReturn;
        } else {
            returnType = method.getReturnType();
            type = method.getGenericReturnType();
        }

        // 返回体check
        if (!Collection.class.isAssignableFrom(returnType)) {
            throw new PluginException("返回体必须为 " + Collection.class.getName() + "的实现类");
        }

        // 返回体数据结构反射
        result.setStructs(structHandle(type));

        return true;
    }

    /**
     * Follows the same dotted path as methodCheck, but reads field values; a null at any step
     * stays null through the remaining names.
     */
    private Object fieldFinder(Method method, Object result) {
        SheetResult annotation = method.getAnnotation(SheetResult.class);
        if (Objects.isNull(annotation) || StringUtils.isBlank(annotation.resultName())) {
            // @SheetResult not defined or without resultName
            return result;
        } else {
            Object temp = result;
            for (String s : annotation.resultName().split("\\.")) {
                temp = Objects.isNull(temp) ? null : FieldUtil.getPrivateValue(temp, s);
            }
            return temp;
        }

    }

    /**
     * Invokes the bean method with arguments built from the query params.
     */
    private Object req(Method method, BeanQuery query, Object bean) throws InvocationTargetException, IllegalAccessException {
        // 仅有一个参数
        if (method.getParameterCount() == 1) {
            Parameter parameter = method.getParameters()[0];
            SheetParam annotation = parameter.getAnnotation(SheetParam.class);
            // Blank params become an empty JSON object, so missing values turn into nulls or
            // default conversions rather than a parse failure.
            JSONObject jsonObject = StringUtils.isBlank(query.getParams()) ? new JSONObject() : JSONObject.parseObject(query.getParams());
            Object param = null;
            // Without SheetParam the whole JSON object is converted to the parameter type; with it
            // only the value under the annotated key is used.
            if (Objects.isNull(annotation)) {
                param = jsonObject.toJavaObject(parameter.getType());
            } else {
                param = jsonObject.getObject(annotation.value(), parameter.getType());
            }

            return method.invoke(bean, param);

        } else if (method.getParameterCount() == 0) {
            return method.invoke(bean);
        } else { // 有多个参数
            Parameter[] parameters = method.getParameters();
            JSONObject jsonObject = StringUtils.isBlank(query.getParams()) ? new JSONObject() : JSONObject.parseObject(query.getParams());
            Object[] param = new Object[parameters.length];

            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];
                SheetParam annotation = parameter.getDeclaredAnnotation(SheetParam.class);
                // Parameters without a SheetParam or with a blank value are passed as null.
                if (!Objects.isNull(annotation) && StringUtils.isNotBlank(annotation.value())) {
                    String annoValue = annotation.value();
                    // Basic types are read directly from the key, while any other type is read as
                    // a nested JSON object and then converted; a missing key gives null in both
                    // branches.
                    if (basicTypeCheck(parameter.getType())) {
                        param[i] = jsonObject.getObject(annoValue, parameter.getType());
                    } else {
                        JSONObject value = jsonObject.getJSONObject(annoValue);
                        param[i] = Objects.isNull(value) ? null : value.toJavaObject(parameter.getType());
                    }
                }
            }

            return method.invoke(bean, param);
        }
    }

    /**
     * 返回体分析
     */
    private List<BeanDsResult.ResultStruct> structHandle(Type genericReturnType) {
        List<BeanDsResult.ResultStruct> list = new ArrayList<>();

        // Only the first type argument describes a row, for example Row in List<Row>; a
        // non-parameterized type falls back to Object, which has no declared fields and so gives
        // an empty structure.
        Type actualTypeArgument = Object.class;
        if (genericReturnType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) genericReturnType;
            Type[] actualTypeArguments = pt.getActualTypeArguments();
            actualTypeArgument = actualTypeArguments[0];
        }
        // resolve(Object.class) also falls back to Object when the type argument cannot be
        // resolved to a class.
        Field[] fields = ResolvableType.forType(actualTypeArgument).resolve(Object.class).getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            BeanDsResult.ResultStruct rs = new BeanDsResult.ResultStruct();
            Field f = fields[i];
            String type = typeTransfer(f.getType());
            // Static fields and fields with types that typeTransfer does not map are left out.
            if (!Objects.isNull(type) && !Modifier.isStatic(f.getModifiers())) {
                rs.setfName(f.getName());
                rs.setfType(type);
                rs.setfClassName(f.getType().getSimpleName());
                // Sort is the index among all declared fields, so skipped fields leave gaps:
                // fields id, a static field and name give sorts 0 and 2.
                rs.setSort(i);
                list.add(rs);
            }
        }

        return list;
    }

    private String typeTransfer(Class<?> t) {
        // Matches on the simple class name, so any class named Date maps to "3"; boxed and
        // primitive numbers share "1", and types such as boolean, byte or char return null after a
        // warning.
        switch (t.getSimpleName()) {
            case "Integer":
            case "Short":
            case "Long":
            case "BigDecimal":
            case "Double":
            case "Float":
            case "int":
            case "short":
            case "long":
            case "double":
            case "float":
                return "1";
            case "String":
                return "2";
            case "Date":
                return "3";
            default:
                Logger.getGlobal().warning("无法解析的数据类型：" + t.getSimpleName());
                return null;
        }
    }

    /**
     * Accepts the same names as typeTransfer; req uses it to choose between a direct value read
     * and a nested object conversion.
     */
    private boolean basicTypeCheck(Class<?> t) {
        switch (t.getSimpleName()) {
            case "Integer":
            case "Short":
            case "Long":
            case "BigDecimal":
            case "Double":
            case "Float":
            case "int":
            case "short":
            case "long":
            case "double":
            case "float":
            case "String":
            case "Date":
                return true;
            default:
                return false;
        }
    }

}
