/*
 * Wraps a page's list of settled bills; getList returns null when nothing set the list.
 */
package com.evderen.huimei.logistics.model;

import java.util.List;

/**
 * A page of settled bills.
 */
public class JieSuanModel {

    private List<JieSuanItem> list;

    public List<JieSuanItem> getList() {
        return list;
    }
}
