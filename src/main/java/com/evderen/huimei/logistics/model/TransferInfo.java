/*
 * Read-only details of one transfer line: title, amount, status, remark, payment and add times,
 * and the payment number.
 */
package com.evderen.huimei.logistics.model;

/**
 * One line of a transfer's details.
 */
public class TransferInfo {

    private String title;
    private String money;
    private int status;
    private String remark;
    /**
     * Both times read as 0 when absent; formatting 0 with the Unix-seconds helpers gives the 1970
     * epoch date.
     */
    private long payment_time;
    private long add_time;
    /**
     * Kept as text, so leading zeros and letters in the number are preserved.
     */
    private String payment_no;

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public long getPayment_time() {
        return payment_time;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getPayment_no() {
        return payment_no;
    }
}
