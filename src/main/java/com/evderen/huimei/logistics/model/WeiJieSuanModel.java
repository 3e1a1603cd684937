/*
 * Pairs a sum_money string with a list of LogisticsOrderInfo records. Both are stored by reference
 * and start as null.
 */
package com.evderen.huimei.logistics.model;

import java.util.List;

public class WeiJieSuanModel {

    /**
     * Text, not a number, and nothing here sums the list into it.
     */
    private String sum_money;

    private List<LogisticsOrderInfo> list;

    public String getSum_money() {
        return sum_money;
    }

    public void setSum_money(String sum_money) {
        this.sum_money = sum_money;
    }

    public List<LogisticsOrderInfo> getList() {
        return list;
    }

    public void setList(List<LogisticsOrderInfo> list) {
        this.list = list;
    }
}
