/*
 * Read-only title and content of one help entry; nothing here sets the fields.
 */
package com.drameren.model;

/**
 * 一条使用帮助
 */
public class HelpDetail {
    String title;
    String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
