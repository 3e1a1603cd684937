/*
 * Holds one customer's id, nickname, mobile, level, store number and address, exposed through
 * getters only.
 */
package com.evderen.huimei.logistics.model;

/**
 * A customer of the courier; passed to AddCustomerActivity as JSON.
 */
public class Customer {

    /**
     * No setter or constructor fills these fields, so any field never set reads as 0 or null, and
     * callers must allow for null strings.
     */
    private int id;
    private String nickname;
    private String mobile;
    private int level;
    private String store_number;
    private String address;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public int getLevel() {
        return level;
    }

    public String getStore_number() {
        return store_number;
    }

    public String getAddress() {
        return address;
    }
}
