/*
 * Groups fifteen int counters and a list of TongJiItemModel entries into one plain mutable object,
 * with a getter and setter for each field. Nothing here computes or cross-checks the counters;
 * each one holds whatever was set last and starts at 0. Unlike LogisticsOrderInfo, it is not
 * Parcelable and has no parcel layout to keep in step.
 */
package com.evderen.huimei.logistics.model;

import java.util.List;

public class TongJiModel {


    private int transfer_count;
    private int wait_statis_count;
    private int is_statis_count;
    /**
     * wait_lan and is_lan sit alongside wait_lan_count and is_lan_count; the class treats all four
     * as independent numbers.
     */
    private int wait_lan;
    private int is_lan;
    private int today_lan_count;
    private int today_lu_count;
    /**
     * Month and today counters are unrelated here; no code makes a month total at least the
     * matching daily one.
     */
    private int month_lan_count;
    private int month_lu_count;
    /**
     * Not kept equal to the size of order_list or to any sum of the other counters.
     */
    private int order_count;
    private int wait_lan_count;
    private int wait_lu_count;
    private int cancle_count;
    private int is_lan_count;
    private int is_lu_count;

    /**
     * Null until setOrder_list is called. The getter returns the same list object, so changes made
     * through it are seen by every holder of this model.
     */
    private List<TongJiItemModel> order_list;


    public int getTransfer_count() {
        return transfer_count;
    }

    public void setTransfer_count(int transfer_count) {
        this.transfer_count = transfer_count;
    }

    public int getWait_statis_count() {
        return wait_statis_count;
    }

    public void setWait_statis_count(int wait_statis_count) {
        this.wait_statis_count = wait_statis_count;
    }

    public int getIs_statis_count() {
        return is_statis_count;
    }

    public void setIs_statis_count(int is_statis_count) {
        this.is_statis_count = is_statis_count;
    }

    public int getWait_lan() {
        return wait_lan;
    }

    public void setWait_lan(int wait_lan) {
        this.wait_lan = wait_lan;
    }

    public int getIs_lan() {
        return is_lan;
    }

    public void setIs_lan(int is_lan) {
        this.is_lan = is_lan;
    }

    public int getToday_lan_count() {
        return today_lan_count;
    }

    public void setToday_lan_count(int today_lan_count) {
        this.today_lan_count = today_lan_count;
    }

    public int getToday_lu_count() {
        return today_lu_count;
    }

    public void setToday_lu_count(int today_lu_count) {
        this.today_lu_count = today_lu_count;
    }

    public int getMonth_lan_count() {
        return month_lan_count;
    }

    public void setMonth_lan_count(int month_lan_count) {
        this.month_lan_count = month_lan_count;
    }

    public int getMonth_lu_count() {
        return month_lu_count;
    }

    public void setMonth_lu_count(int month_lu_count) {
        this.month_lu_count = month_lu_count;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public int getWait_lan_count() {
        return wait_lan_count;
    }

    public void setWait_lan_count(int wait_lan_count) {
        this.wait_lan_count = wait_lan_count;
    }

    public int getWait_lu_count() {
        return wait_lu_count;
    }

    public void setWait_lu_count(int wait_lu_count) {
        this.wait_lu_count = wait_lu_count;
    }

    public int getCancle_count() {
        return cancle_count;
    }

    public void setCancle_count(int cancle_count) {
        this.cancle_count = cancle_count;
    }

    public int getIs_lan_count() {
        return is_lan_count;
    }

    public void setIs_lan_count(int is_lan_count) {
        this.is_lan_count = is_lan_count;
    }

    public int getIs_lu_count() {
        return is_lu_count;
    }

    public void setIs_lu_count(int is_lu_count) {
        this.is_lu_count = is_lu_count;
    }

    public List<TongJiItemModel> getOrder_list() {
        return order_list;
    }

    /**
     * Stores the reference as given, without copying; passing null clears the list.
     */
    public void setOrder_list(List<TongJiItemModel> order_list) {
        this.order_list = order_list;
    }


}
