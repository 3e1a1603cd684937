/*
 * Base for failure callbacks that catches expired-token codes before subclass handling.
 * handleResponse tests the code with SPUtils.isTokenExpire; only on a match with a view controller
 * present does it log out, open the login page and pass a fixed re-login message to onRespone.
 * Otherwise it forwards the message unchanged.
 */
package com.evderen.huimei.logistics.http.base;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.common.SPIViewController;
import com.evderen.huimei.logistics.utils.SPUtils;

public abstract class SPFailuredListener {

    private SPIViewController viewController;

    /**
     * Leaves viewController null, so expired-token codes are forwarded like any other failure.
     */
    public SPFailuredListener(){}

    public SPFailuredListener(SPIViewController viewController){
        this.viewController = viewController;
    }

    public SPIViewController getViewController() {
        return viewController;
    }

    public void handleResponse(String message, int code){

        if(SPUtils.isTokenExpire(code)){
            if(viewController != null){

                //退出登录
                MyApplication.getInstance().exitLogin();
                viewController.gotoLoginPage("other");

                onRespone("登录超时,请重新登录", code);
            }else{
                onRespone(message, code);
            }
        }else{
            onRespone(message, code);
        }

    }

    public abstract void onRespone(String message, int code);
}
