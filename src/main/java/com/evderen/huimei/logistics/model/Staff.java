/*
 * Read-only nickname and mobile of one child account of the courier.
 */
package com.evderen.huimei.logistics.model;

/**
 * A child account of the courier.
 */
public class Staff {

    private String nick_name;
    private String mobile;

    public String getNick_name() {
        return nick_name;
    }

    public String getMobile() {
        return mobile;
    }
}
