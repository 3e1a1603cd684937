package com.evderen.huimei.logistics.http.base;

public interface SPSuccessListener {
    /**
     * Callers cast result to the model they requested, and it may be null.
     */
    void onRespone(String msg, Object result);
}
