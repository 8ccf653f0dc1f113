package com.drameren.model;

/**
 * 用户信息
 */
public class UserInfo {
}
