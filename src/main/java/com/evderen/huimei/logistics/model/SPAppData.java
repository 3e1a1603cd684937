/*
 * Read-only version-check result: a new-version flag, the must-update flag, download url, version
 * name and release notes.
 */
package com.evderen.huimei.logistics.model;

/**
 * The server's answer to the version check.
 */
public class SPAppData {

    private int isNew;
    /**
     * Kept as a String, unlike the int isNew, so callers compare this flag as text rather than as
     * a number.
     */
    private String mustupdate;
    private String url;
    private String version;
    private String content;

    public int getIsNew() {
        return isNew;
    }

    public String getMustupdate() {
        return mustupdate;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
