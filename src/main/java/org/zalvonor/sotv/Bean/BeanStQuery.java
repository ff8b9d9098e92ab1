/*
 * Carries only the code sent in a 三退 query.
 */
package org.zalvonor.sotv.Bean;

/**
 * 三退查询请求（由 Gson 序列化后加密发送）
 */
public class BeanStQuery {
    private String code;

    public BeanStQuery(String code) {
        this.code = code;
    }
}
