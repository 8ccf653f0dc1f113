package com.drameren.model;

/**
 * 修改个人信息的回复
 */
public class ChangeUserInfo {
}
