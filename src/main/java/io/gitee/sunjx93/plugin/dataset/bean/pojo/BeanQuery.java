/*
 * Says which bean method to call, with what arguments and how many rows to keep; the test builds
 * one per call and passes it to queryData.
 */
package io.gitee.sunjx93.plugin.dataset.bean.pojo;

/**
 * 数据集查询请求.
 */
public class BeanQuery {
    /**
     * Spring Bean 名称
     */
    private String beanName;
    /**
     * 方法名称
     */
    private String methodName;
    /**
     * 参数，JSON 文本，可为空
     */
    private String params;
    /**
     * 返回行数上限，0 表示全部
     */
    private int limit;

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
