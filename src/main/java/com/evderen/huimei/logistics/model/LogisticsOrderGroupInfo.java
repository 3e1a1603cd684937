/*
 * Pairs a day label with that day's orders, the unit that a sectioned order list shows under one
 * header.
 */
package com.evderen.huimei.logistics.model;

import java.util.List;

/**
 * The orders of one day, a section of the order lists.
 */
public class LogisticsOrderGroupInfo {

    private String day;
    private List<LogisticsOrderInfo> orderInfos;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<LogisticsOrderInfo> getOrderInfos() {
        return orderInfos;
    }

    /**
     * Stores the caller's list reference as given, with no copy, so later changes to that list
     * show through getOrderInfos.
     */
    public void setOrderInfos(List<LogisticsOrderInfo> orderInfos) {
        this.orderInfos = orderInfos;
    }
}
