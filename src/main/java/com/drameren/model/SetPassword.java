package com.drameren.model;

/**
 * 设置或修改密码的回复：status 为 y 或 n
 */
public class SetPassword {
    String status;

    public String getStatus() {
        return status;
    }
}
