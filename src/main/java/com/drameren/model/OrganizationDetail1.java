/*
 * Bundles one OrganizationDetail with an isfav flag, course and comment lists, and a separate
 * count for each list. The counts are set on their own, so nothing here keeps courseCount equal to
 * courses.size() or commentCount equal to comments.size(). Both lists are List<?>, so their
 * elements read back only as Object.
 */
package com.drameren.model;

import java.util.List;

public class OrganizationDetail1 {
    boolean isfav;
    OrganizationDetail organ;

    public int getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    int courseCount;
    List<?> courses;
    int commentCount;
    List<?> comments;


    public boolean isIsfav() {
        return isfav;
    }

    public void setIsfav(boolean isfav) {
        this.isfav = isfav;
    }

    /**
     * 机构信息
     */
    public OrganizationDetail getOrgan() {
        return organ;
    }

    public void setOrgan(OrganizationDetail organ) {
        this.organ = organ;
    }

    //课程信息
    public List<?> getCourses() {
        return courses;
    }

    public void setCourses(List<?> courses) {
        this.courses = courses;
    }

    //评论信息
    public List<?> getComments() {
        return comments;
    }

    public void setComments(List<?> comments) {
        this.comments = comments;
    }
}
