/*
 * One entry of TongJiModel's order_list: a logo string, a logistics name, an int order_num and the
 * String percen.
 */
package com.evderen.huimei.logistics.model;

public class TongJiItemModel {

    private String logo;
    private int order_num;
    private String logistics_name;
    /**
     * Kept as a String, so it is not computed from order_num here and may be null.
     */
    private String percen;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public String getLogistics_name() {
        return logistics_name;
    }

    public void setLogistics_name(String logistics_name) {
        this.logistics_name = logistics_name;
    }

    public String getPercen() {
        return percen;
    }

    public void setPercen(String percen) {
        this.percen = percen;
    }
}
