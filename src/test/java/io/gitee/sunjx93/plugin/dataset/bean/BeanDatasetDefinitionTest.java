/*
 * Starts a Spring context holding BeanDatasetDefinition, a plain RowBean and a class-proxied
 * RowBean, then drives queryData through the query helper and checks rows, field structs, argument
 * binding and error messages. All tests share the one definition built in startHost. Each RowBean
 * method returns a shape the definition must handle: typed, wildcard and raw lists, bound
 * arguments, a nested result path, a non-collection and a bad path.
 */
package io.gitee.sunjx93.plugin.dataset.bean;

import io.gitee.sunjx93.plugin.dataset.bean.annotation.SheetParam;
import io.gitee.sunjx93.plugin.dataset.bean.annotation.SheetResult;
import io.gitee.sunjx93.plugin.dataset.bean.pojo.BeanDsResult;
import io.gitee.sunjx93.plugin.dataset.bean.pojo.BeanQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class BeanDatasetDefinitionTest {
    private static BeanDatasetDefinition definition;

    @BeforeAll
    static void startHost() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(BeanDatasetDefinition.class);
        context.registerBean("rowBean", RowBean.class);
        ProxyFactory factory = new ProxyFactory(new RowBean());
        // Forcing a class-based proxy makes the bean's runtime class a generated subclass of
        // RowBean, which is what cglibProxiedBeanKeepsItsAnnotations exercises.
        factory.setProxyTargetClass(true);
        context.registerBean("proxiedBean", RowBean.class, () -> (RowBean) factory.getProxy());
        context.refresh();
        definition = context.getBean(BeanDatasetDefinition.class);
    }

    private static BeanDsResult query(String beanName, String methodName, String params, int limit) throws Exception {
        BeanQuery query = new BeanQuery();
        query.setBeanName(beanName);
        query.setMethodName(methodName);
        query.setParams(params);
        query.setLimit(limit);
        return definition.queryData(query);
    }

    private static List<Object> ids(BeanDsResult result) {
        return result.getData().stream().map(row -> ((Row) row).id).collect(Collectors.toList());
    }

    @Test
    void rowsAreCutToLimit() throws Exception {
        // Limit 2 keeps the first two of three rows, while limit 0 and a limit equal to the row
        // count both return all three.
        assertEquals(Arrays.asList(0, 1), ids(query("rowBean", "rows", null, 2)));
        assertEquals(Arrays.asList(0, 1, 2), ids(query("rowBean", "rows", "", 0)));
        assertEquals(Arrays.asList(0, 1, 2), ids(query("rowBean", "rows", null, 3)));
    }

    @Test
    void structsDescribeKnownFieldsOfRowType() throws Exception {
        List<String> structs = query("rowBean", "rows", null, 0).getStructs().stream()
                .map(s -> s.getfName() + ":" + s.getfType() + ":" + s.getfClassName() + ":" + s.getSort())
                .collect(Collectors.toList());
        // Only five fields appear: static CODE and the List field tags are left out, and long
        // count is typed 1 like the boxed numbers.
        assertEquals(Arrays.asList("id:1:Integer:1", "name:2:String:2", "day:3:Date:3",
                "amount:1:BigDecimal:4", "count:1:long:5"), structs);
        // A wildcard element type still resolves to Row's five fields, and a raw List still
        // returns its three rows.
        assertEquals(5, query("rowBean", "wild", null, 0).getStructs().size());
        assertEquals(3, query("rowBean", "raw", null, 0).getData().size());
    }

    @Test
    void paramsAreBoundToMethodParameters() throws Exception {
        // With no @SheetParam, the whole JSON object is converted into the single Row argument: id
        // 7 and name a give 7a.
        Row whole = (Row) query("rowBean", "whole", "{\"id\":7,\"name\":\"a\"}", 0).getData().iterator().next();
        assertEquals("7a", whole.id + whole.name);
        assertEquals("b", ((Row) query("rowBean", "one", "{\"name\":\"b\"}", 0).getData().iterator().next()).name);
        // With no params at all, the annotated argument is left null.
        assertNull(((Row) query("rowBean", "one", null, 0).getData().iterator().next()).name);
        // Each key feeds its own argument and the nested object becomes a Row; id 9 is written
        // over the row, giving 9c1.5.
        Row many = (Row) query("rowBean", "many", "{\"id\":9,\"row\":{\"name\":\"c\",\"amount\":1.5}}", 0).getData().iterator().next();
        assertEquals("9c1.5", many.id + many.name + many.amount);
    }

    @Test
    void sheetResultTakesNestedRows() throws Exception {
        // The path page.items is followed through private fields that have no getters on Wrapper
        // and Page.
        BeanDsResult result = query("rowBean", "wrapped", null, 0);
        assertEquals(Arrays.asList(0, 1, 2), ids(result));
        assertEquals(5, result.getStructs().size());
    }

    @Test
    void cglibProxiedBeanKeepsItsAnnotations() throws Exception {
        // Through the proxy the nested result path is still honoured and the limit of 2 still
        // applies.
        assertEquals(Arrays.asList(0, 1), ids(query("proxiedBean", "wrapped", null, 2)));
    }

    @Test
    void errorsComeBackAsMsg() throws Exception {
        // Failures come back in msg rather than being thrown: unknown bean, unknown method, a
        // non-collection return, and a path naming an absent field, whose text names the bean
        // class and method.
        assertEquals("未找到Bean：nope", query("nope", "rows", null, 0).getMsg());
        assertEquals("未找到方法:nope", query("rowBean", "nope", null, 0).getMsg());
        assertEquals("返回体必须为 java.util.Collection的实现类", query("rowBean", "text", null, 0).getMsg());
        assertEquals("sheetBean 返回体定义错误:missing ,bean = " + RowBean.class.getName() + ",method = badName ",
                query("rowBean", "badName", null, 0).getMsg());
    }

    /**
     * Holds one field for each struct type, plus a static field and a list field that must not
     * become structs.
     */
    public static class Row {
        public static String CODE = "row";
        public Integer id;
        public String name;
        public Date day = new Date();
        public BigDecimal amount;
        public long count;
        public List<String> tags;
    }

    public static class Page {
        private List<Row> items;
    }

    public static class Wrapper {
        /**
         * page is created up front so wrapped can fill in its items; badName leaves it with no
         * field called missing.
         */
        private Page page = new Page();
    }

    public static class RowBean {
        public List<Row> rows() {
            List<Row> rows = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                Row row = new Row();
                row.id = i;
                rows.add(row);
            }
            return rows;
        }

        public List<? extends Row> wild() {
            return rows();
        }

        public List raw() {
            return rows();
        }

        public List<Row> whole(Row row) {
            return Collections.singletonList(row);
        }

        public List<Row> one(@SheetParam("name") String name) {
            Row row = new Row();
            row.name = name;
            return Collections.singletonList(row);
        }

        public List<Row> many(@SheetParam("id") Integer id, @SheetParam("row") Row row) {
            row.id = id;
            return Collections.singletonList(row);
        }

        @SheetResult(resultName = "page.items")
        public Wrapper wrapped() {
            Wrapper wrapper = new Wrapper();
            wrapper.page.items = rows();
            return wrapper;
        }

        public String text() {
            return "text";
        }

        @SheetResult(resultName = "page.missing")
        public Wrapper badName() {
            return new Wrapper();
        }
    }
}
