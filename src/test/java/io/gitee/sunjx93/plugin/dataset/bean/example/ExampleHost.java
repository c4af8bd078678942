/*
 * Wires BeanDatasetDefinition and SalesBean into a Spring context, turns the command-line
 * arguments into one query, and prints whatever queryData returns as indented JSON before closing
 * the context.
 */
package io.gitee.sunjx93.plugin.dataset.bean.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import io.gitee.sunjx93.plugin.dataset.bean.BeanDatasetDefinition;
import io.gitee.sunjx93.plugin.dataset.bean.annotation.SheetParam;
import io.gitee.sunjx93.plugin.dataset.bean.pojo.BeanQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 示例宿主：注册 BeanDatasetDefinition 与示例 Bean，按命令行参数查询并打印结果.
 * 参数：beanName methodName params limit
 */
public class ExampleHost {
    public static void main(String[] args) throws Exception {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(BeanDatasetDefinition.class);
        context.registerBean("salesBean", SalesBean.class);
        context.refresh();

        BeanQuery query = new BeanQuery();
        // The first two arguments are required; with fewer than two, this indexing throws
        // ArrayIndexOutOfBoundsException.
        query.setBeanName(args[0]);
        query.setMethodName(args[1]);
        query.setParams(args.length > 2 ? args[2] : null);
        // A missing limit becomes 0, meaning every row; a non-numeric one throws
        // NumberFormatException.
        query.setLimit(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        Object result = context.getBean(BeanDatasetDefinition.class).queryData(query);
        // Dates are written in fastjson's date format instead of as epoch milliseconds.
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat, SerializerFeature.WriteDateUseDateFormat));
        context.close();
    }

    /**
     * 示例 Bean：按地区、起始日期与天数计算每日销售.
     */
    public static class SalesBean {
        /**
         * Produces one row per day: with days null or zero the list is empty, otherwise region and
         * from must be non-null.
         */
        public List<DailySales> daily(@SheetParam("region") String region, @SheetParam("from") Date from,
                                      @SheetParam("days") Integer days) {
            List<DailySales> rows = new ArrayList<>();
            for (int i = 0; days != null && i < days; i++) {
                DailySales row = new DailySales();
                // The long literal keeps i times one day in milliseconds from overflowing int, so
                // row i falls i days after from.
                row.setDay(new Date(from.getTime() + i * 86400000L));
                row.setRegion(region);
                // Orders are the region's length plus the day index, so region north gives 5, 6
                // and 7.
                row.setOrders(region.length() + i);
                // Amount is 9.90 per order and keeps two decimals: 5 orders give 49.50.
                row.setAmount(new BigDecimal("9.90").multiply(BigDecimal.valueOf(row.getOrders())));
                rows.add(row);
            }
            return rows;
        }
    }

    public static class DailySales {
        private Date day;
        private String region;
        private Integer orders;
        private BigDecimal amount;

        public Date getDay() {
            return day;
        }

        public void setDay(Date day) {
            this.day = day;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public Integer getOrders() {
            return orders;
        }

        public void setOrders(Integer orders) {
            this.orders = orders;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }
}
