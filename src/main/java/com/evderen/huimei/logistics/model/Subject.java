/*
 * Mutable pair of a display name and an int icon for one home-grid tile, set by the caller and
 * read back unchanged.
 */
package com.evderen.huimei.logistics.model;

/**
 * One tile of the home grid.
 */
public class Subject {

    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
