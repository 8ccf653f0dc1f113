package com.drameren.model;

/**
 * 验证码回复：status 为 y 时 code 是发出的验证码
 */
public class VerificationCode {
    String status;
    String code;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
