/*
 * Carries one organization record as mutable fields, each with a getter and setter that only read
 * or write it, with no validation, defaults or copying. The fields are package-private, so code
 * outside this package reaches them only through the accessors, and Class.getFields() returns none
 * of them.
 */
package com.drameren.model;

//机构
public class OrganizationDetail {
    /**
     * AddDate is kept as raw text, and nothing here parses or checks its format.
     */
    String AddDate;
    boolean IsRecommended;
    boolean Flag;
    /**
     * Click, Order and Comment are plain ints that default to 0, and no setter rejects negative
     * values.
     */
    int Click;
    int Order;
    int Comment;
    int Id;
    int OrganCategoryId;
    String UserName;
    /**
     * Password is stored and returned exactly as set, and nothing here transforms it.
     */
    String Password;
    String Name;
    String Logo;
    // 介绍
    String Introduct;

    String Content;
    boolean IsOpen;


    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String addDate) {
        AddDate = addDate;
    }

    /**
     * The boolean getters put the is prefix before names that already begin with Is, giving
     * isIsRecommended and isIsOpen, while Flag gets isFlag.
     */
    public boolean isIsRecommended() {
        return IsRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        IsRecommended = isRecommended;
    }

    public boolean isFlag() {
        return Flag;
    }

    public void setFlag(boolean flag) {
        Flag = flag;
    }

    public int getClick() {
        return Click;
    }

    public void setClick(int click) {
        Click = click;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public int getComment() {
        return Comment;
    }

    public void setComment(int comment) {
        Comment = comment;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getOrganCategoryId() {
        return OrganCategoryId;
    }

    public void setOrganCategoryId(int organCategoryId) {
        OrganCategoryId = organCategoryId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getIntroduct() {
        return Introduct;
    }

    public void setIntroduct(String introduct) {
        Introduct = introduct;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public boolean isIsOpen() {
        return IsOpen;
    }

    public void setIsOpen(boolean isOpen) {
        IsOpen = isOpen;
    }
}
