/*
 * Central place for the app's fixed settings: the two service base hosts, feature and signing
 * values, response field names and codes, and the string keys used to pass location and web-page
 * data around. Everything is a compile-time constant, so changing a value means rebuilding.
 */
package com.evderen.huimei.logistics.common;

/**
 * 用于存放App所有BaseUrl，存放所有配置信息
 */
public class SPMobileConstants {
    public static final String BASE_HOST = "http://shop-api.example";
    public static final String LOGISTICS_BASE_HOST = "http://delivery-api.example";
    public static final boolean ENABLE_SMS_CODE = true;
    public static final String SP_SIGN_PRIVATGE_KEY = "YOUR_SIGN_KEY"; //签名密钥
    public static final String SP_AUTH_CODE = "TPSHOP";

    public class Response{
        /**
         * Token-related response codes, all in the same 400x range.
         */
        public final static int  RESPONSE_CODE_TOEKN_EMPTY = 4001; //token空了
        public final static int  RESPONSE_CODE_TOEKN_EXPIRE = 4002; // 过期了
        public final static int  RESPONSE_CODE_TOEKN_INVALID = 4003; //无效的
        /**
         * Field names read from a server response body: the status code, the message text and the
         * result payload.
         */
        public final static String STATUS = "status";
        public final static String MSG = "msg";
        public final static String RESULT = "result";
    }

    /**** bugly的key ****/
    public static final String BUGLY_KEY = "YOUR_BUGLY_APP_ID";
    /**** app_name ****/
    public static final String APP_NAME = "logistics";
    /**
     * Message code tagged onto order-button actions.
     */
    public static final int MSG_CODE_ORDER_BUTTON_ACTION = 10;

    /**
     * 纬度 latitude
     * 经度 longitude
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    /**
     * Key under which a combined location value is stored, next to the separate latitude and
     * longitude keys.
     */
    public static final String KEY_LOCATION = "location_key";

    public static final String KEY_WEB_TITLE = "web_title";
    public static final String KEY_WEB_URL = "web_url";
    /**
     * Keys for passing a web page's title, address and a unique id.
     */
    public static final String KEY_UNIQUE_ID = "unique_id";
}
