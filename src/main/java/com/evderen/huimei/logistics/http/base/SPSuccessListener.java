package com.evderen.huimei.logistics.http.base;

public interface SPSuccessListener {
    /**
     * Callers cast t to the model they requested, and it may be null.
     */
    void onRespone(String code, Object t);
}
