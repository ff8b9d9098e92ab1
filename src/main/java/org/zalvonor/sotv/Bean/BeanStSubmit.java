/*
 * Holds the six fields of one 三退 submission, all set once in the constructor; the class has no
 * getters or setters, so serialization is its only reader.
 */
package org.zalvonor.sotv.Bean;

/**
 * 三退提交请求（由 Gson 序列化后加密发送）
 */
public class BeanStSubmit {
    private String name;
    private String subject;
    private String smnumber;
    private String email;
    private String address;
    private String content;

    public BeanStSubmit(String name, String subject, String smnumber, String email, String address, String content) {
        this.name = name;
        this.subject = subject;
        this.smnumber = smnumber;
        this.email = email;
        this.address = address;
        this.content = content;
    }
}
