package com.drameren.model;

/**
 * 机构
 */
public class Organization {
    //序号
    public int _Id;
    //名称
    public String Name;
    /**
     * Public so that DbUtil can find these fields with getFields(); the names must match the
     * Organization table columns.
     */
    public String Logo;
}
