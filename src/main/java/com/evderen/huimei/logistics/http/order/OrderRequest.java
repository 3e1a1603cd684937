/*
 * Thin wrappers for the order endpoints of the logistics server. Each method builds form
 * parameters, resolves its path against LOGISTICS_BASE_HOST through getRequestUrl and hands
 * everything to SPMobileHttptRequest.post. The Type argument decides what the success listener
 * receives: LogisticsOrderInfo or a list of it for lookups, and null for state-changing calls,
 * which means a string, raw JSON text, or null when there is no result.
 */
package com.evderen.huimei.logistics.http.order;

import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPMobileHttptRequest;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 快递订单接口（物流 API，SPMobileConstants.LOGISTICS_BASE_HOST）。
 */
public class OrderRequest {

    /**
     * Resolved on every call, so the api.server property applies to each request as it is sent.
     */
    private static String url(String path) {
        return SPMobileHttptRequest.getRequestUrl(SPMobileConstants.LOGISTICS_BASE_HOST, path);
    }

    /**
     * 订单详情 → LogisticsOrderInfo。按第一个非空的参数查找：
     *
     * @param id          express_order_id
     * @param order_sn    订单号 orderNum
     * @param yt_order_no 快递单号 express_num
     * @param qt_order_no 寄件码 jijian_code（"HM" 开头）
     */
    public static void getOrderInfo(String id, String order_sn, String yt_order_no, String qt_order_no,
                                    SPSuccessListener successListener, SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        // RequestParams.put skips a null value, so only the identifiers actually given are sent.
        params.put("id", id);
        params.put("order_sn", order_sn);
        params.put("yt_order_no", yt_order_no);
        params.put("qt_order_no", qt_order_no);
        // With LogisticsOrderInfo.class the success listener gets that object, or null when the
        // envelope has no result.
        SPMobileHttptRequest.post(url("/api/order/info"), params, LogisticsOrderInfo.class,
                successListener, failuredListener);
    }

    /**
     * 揽件：按订单号（为空时按快递单号）把待揽件订单改为已揽件
     */
    public static void goLanJian(String orderNum, String expressNum, SPSuccessListener successListener,
                                 SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("orderNum", orderNum);
        // Either number may be null, and its key is then left out of the form.
        params.put("express_num", expressNum);
        SPMobileHttptRequest.post(url("/api/order/lanjian"), params, null,
                successListener, failuredListener);
    }

    /**
     * 录价 / 改价：orderNum、weight、order_price，可选 statement_price、order_sure_price
     */
    public static void importPrice(RequestParams params, SPSuccessListener successListener,
                                   SPFailuredListener failuredListener) {
        // params is passed through as is; post swaps a null one for an empty set before adding the
        // token.
        SPMobileHttptRequest.post(url("/api/order/import_price"), params, null,
                successListener, failuredListener);
    }

    /**
     * 订单列表（每页 10 条，最新的在前）→ List&lt;LogisticsOrderInfo&gt;
     * 参数：page、order_state、is_lan、is_lu、is_cancel、is_lanjie、lanjie_state、is_print、keyword、
     * start_time、end_time
     */
    public static void getOrderList(RequestParams params, SPSuccessListener successListener,
                                    SPFailuredListener failuredListener) {
        // The anonymous TypeToken subclass keeps the list's element type, which Gson could not
        // recover from List.class alone.
        SPMobileHttptRequest.post(url("/api/order/list"), params,
                new TypeToken<List<LogisticsOrderInfo>>() {
                }.getType(), successListener, failuredListener);
    }

    /**
     * 确认拦截
     *
     * @param orderNum 订单号
     * @param reason   拦截原因
     */
    public static void dealIntercept(String orderNum, String reason, SPSuccessListener successListener,
                                     SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("orderNum", orderNum);
        params.put("lanjie_reason", reason);
        SPMobileHttptRequest.post(url("/api/order/intercept"), params, null,
                successListener, failuredListener);
    }

    /**
     * 取消订单
     *
     * @param expressOrderId 订单 id（express_order_id）
     */
    public static void dealOrderCancel(String expressOrderId, SPSuccessListener successListener,
                                       SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("express_order_id", expressOrderId);
        SPMobileHttptRequest.post(url("/api/order/cancel"), params, null,
                successListener, failuredListener);
    }

    /**
     * 记录打印状态
     *
     * @param order_id express_order_id
     * @param is_print "yes" / "no"
     */
    public static void updatePrintStatus(String order_id, String is_print, SPSuccessListener successListener,
                                         SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("express_order_id", order_id);
        // is_print is sent exactly as the caller gives it.
        params.put("is_print", is_print);
        SPMobileHttptRequest.post(url("/api/order/print_status"), params, null,
                successListener, failuredListener);
    }
}
