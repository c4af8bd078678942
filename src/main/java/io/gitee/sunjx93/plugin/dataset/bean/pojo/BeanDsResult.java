/*
 * Result of one dataset query: either an error text in msg, or the returned rows in data together
 * with structs describing each row field. The test shows structs listing a row type's instance
 * fields in declaration order, with sort counting from 1 and fClassName holding the simple name,
 * so a primitive long appears as long and a boxed Integer as Integer.
 */
package io.gitee.sunjx93.plugin.dataset.bean.pojo;

import java.util.Collection;
import java.util.List;

/**
 * 数据集查询结果.
 */
public class BeanDsResult {
    /**
     * 错误信息
     */
    private String msg;
    /**
     * 数据行
     */
    private Collection<?> data;
    /**
     * 数据行结构
     */
    private List<ResultStruct> structs;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Rows as returned by the queried bean method, cut to the query limit when one is set; each
     * element keeps its own type.
     */
    public Collection<?> getData() {
        return data;
    }

    public void setData(Collection<?> data) {
        this.data = data;
    }

    public List<ResultStruct> getStructs() {
        return structs;
    }

    public void setStructs(List<ResultStruct> structs) {
        this.structs = structs;
    }

    /**
     * 数据行字段结构.
     */
    public static class ResultStruct {
        /**
         * 字段名
         */
        private String fName;
        /**
         * 字段类型：1 数字，2 文本，3 日期
         */
        private String fType;
        /**
         * 字段类型简单类名
         */
        private String fClassName;
        /**
         * 字段序号
         */
        private Integer sort;

        public String getfName() {
            return fName;
        }

        public void setfName(String fName) {
            this.fName = fName;
        }

        public String getfType() {
            return fType;
        }

        public void setfType(String fType) {
            this.fType = fType;
        }

        public String getfClassName() {
            return fClassName;
        }

        public void setfClassName(String fClassName) {
            this.fClassName = fClassName;
        }

        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }
    }
}
