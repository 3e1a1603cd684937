/*
 * Stand-in for Alibaba Cloud's push SDK (com.alibaba.sdk.android.push, not on Maven Central),
 * written from this app's callers: a pass-through (non-notification) push message.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
