/*
 * Immutable value for one order button: the constructor fixes the text, tag and highlight, and
 * only getters follow.
 */
package com.evderen.huimei.logistics.model;

/**
 * A button of an order row or the order details: its text, the action tag and whether it is highlighted.
 */
public class OrderButtonModel {

    private String text;
    /**
     * The tag is the action code that a click handler tells buttons apart by; no meaning is given
     * to its values here.
     */
    private int tag;
    private boolean light;

    public OrderButtonModel(String text, int tag, boolean light) {
        this.text = text;
        this.tag = tag;
        this.light = light;
    }

    public String getText() {
        return text;
    }

    public int getTag() {
        return tag;
    }

    public boolean isLight() {
        return light;
    }
}
