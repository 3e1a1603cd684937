/*
 * A single-method contract: implementers return a String array from replaceKeyFromPropertyName.
 */
package com.evderen.huimei.logistics.model;

public interface SPModel {
    String[] replaceKeyFromPropertyName();
}
