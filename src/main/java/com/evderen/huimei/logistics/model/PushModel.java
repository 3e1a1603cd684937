/*
 * Read-only type and content of a push payload; both read as null when never set.
 */
package com.evderen.huimei.logistics.model;

/**
 * The extras of a push notification.
 */
public class PushModel {

    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
