/*
 * Holds the server's reply to a 三退 submit or query; fields stay null when the JSON lacks them.
 */
package org.zalvonor.sotv.Bean;

/**
 * 三退提交/查询的服务器回复（解密后的 JSON，由 Gson 解析）。
 * result 按字符串读取（调用方 trim 后与 "0" 比较），数字或字符串的 JSON 值都可以。
 */
public class BeanStFeedBack {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
