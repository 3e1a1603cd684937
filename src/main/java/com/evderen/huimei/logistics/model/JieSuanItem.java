/*
 * Read-only record of one settled bill, with money, tax fee and date all kept as unparsed strings.
 */
package com.evderen.huimei.logistics.model;

/**
 * One settled bill.
 */
public class JieSuanItem {

    private String money;
    private String taxfee;
    private String date;

    public String getMoney() {
        return money;
    }

    public String getTaxfee() {
        return taxfee;
    }

    public String getDate() {
        return date;
    }
}
