package com.drameren.model;

/**
 * 找回密码的回复
 */
public class BackPassword {
}
