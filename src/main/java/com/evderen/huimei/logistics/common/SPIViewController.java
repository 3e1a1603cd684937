/*
 * Contract for sending the user to the login page, optionally with a message.
 */
package com.evderen.huimei.logistics.common;

public interface SPIViewController {
    public void gotoLoginPage();
    void gotoLoginPage(String msg);
}
