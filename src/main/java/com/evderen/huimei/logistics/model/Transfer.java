/*
 * Read-only withdrawal record: id, amount as text, start and end times as longs, and a status
 * code.
 */
package com.evderen.huimei.logistics.model;

/**
 * One transfer (withdrawal) record.
 */
public class Transfer {

    private int id;
    private String money;
    private long start_time;
    private long end_time;
    /**
     * The status is an int code; no meaning is given to its values here.
     */
    private int status;

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }
}
