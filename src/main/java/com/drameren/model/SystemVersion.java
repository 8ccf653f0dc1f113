/*
 * Holds a version record (numeric VersionCode, text VersionName, Id, deviece and Url) as private
 * fields with accessors that neither validate nor copy.
 */
package com.drameren.model;

public class SystemVersion {
    private int VersionCode;
    private String VersionName;
    private int Id;
    private int deviece;

    private String Url;
    /**
     * Nothing here ties VersionCode to VersionName, and each one is set on its own.
     */
    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getDeviece() {
        return deviece;
    }

    public void setDeviece(int deviece) {
        this.deviece = deviece;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
