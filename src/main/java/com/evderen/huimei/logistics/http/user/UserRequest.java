/*
 * Wrappers for the user and account endpoints of the shop server, resolved against BASE_HOST. Each
 * method gathers its form fields, picks a result Type that fixes what the success listener
 * receives, and delegates to SPMobileHttptRequest.post, which also adds the logged-in user's
 * token. A null Type delivers the result as a plain string or JSON text, JSONObject.class gives an
 * org.json object, and TypeToken types give typed lists. The logistics-company change and the
 * application share one field builder, logisticsParams.
 */
package com.evderen.huimei.logistics.http.user;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPMobileHttptRequest;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.model.Customer;
import com.evderen.huimei.logistics.model.JieSuanModel;
import com.evderen.huimei.logistics.model.SPAppData;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.model.ShopUserModel;
import com.evderen.huimei.logistics.model.Staff;
import com.evderen.huimei.logistics.model.TongJiModel;
import com.evderen.huimei.logistics.model.Transfer;
import com.evderen.huimei.logistics.model.TransferInfo;
import com.evderen.huimei.logistics.model.WeiJieSuanModel;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 用户 / 账户相关接口（商城 API，SPMobileConstants.BASE_HOST）。
 * 每个调用把参数 post 到一个接口路径，成功时 SPSuccessListener 收到服务器的 msg 和解析好的结果
 * （调用方强转的类型），失败时 SPFailuredListener.handleResponse(msg, code)。
 */
public class UserRequest {

    /**
     * Differs from OrderRequest.url only in the host; both go through getRequestUrl, so the
     * api.server property redirects both servers.
     */
    private static String url(String path) {
        return SPMobileHttptRequest.getRequestUrl(SPMobileConstants.BASE_HOST, path);
    }

    /**
     * 当前登录用户信息 → SPUser
     */
    public static void getUserInfo(SPSuccessListener successListener, SPFailuredListener failuredListener) {
        // An empty parameter set: the only field sent is the token that post adds for a logged-in
        // user.
        SPMobileHttptRequest.post(url("/api/user/info"), new RequestParams(), SPUser.class,
                successListener, failuredListener);
    }

    /**
     * 订单统计 → TongJiModel
     *
     * @param type       "system"（首页）、"person"（个人中心）、"all"（数据统计）
     * @param start_time 起始时间（秒），可为 null
     * @param end_time   结束时间（秒），可为 null
     */
    public static void orderTongJi(String type, String start_time, String end_time,
                                   SPSuccessListener successListener, SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        // A null start or end time is left out of the form instead of being sent empty.
        params.put("start_time", start_time);
        params.put("end_time", end_time);
        SPMobileHttptRequest.post(url("/api/user/order_tongji"), params, TongJiModel.class,
                successListener, failuredListener);
    }

    /**
     * 版本检查 → SPAppData
     */
    public static void getUpdateInfo(String versionName, SPSuccessListener successListener,
                                     SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("version", versionName);
        // The caller supplies the version name here, while isNeedUpdate reads it itself.
        SPMobileHttptRequest.post(url("/api/app/version"), params, SPAppData.class,
                successListener, failuredListener);
    }

    /**
     * 是否必须更新 → Boolean
     */
    public static void isNeedUpdate(SPSuccessListener successListener, SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        MyApplication application = MyApplication.getInstance();
        if (application != null) {
            try {
                // Reads the installed versionName; when MyApplication is not yet set or the lookup
                // fails, the request goes out without a version.
                params.put("version", application.getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0).versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A JSON true or false arrives as a Boolean, and an absent result as null, so callers see
        // null as well as false.
        SPMobileHttptRequest.post(url("/api/app/need_update"), params, Boolean.class,
                successListener, failuredListener);
    }

    /**
     * 登录 → SPUser（带 token）
     *
     * @param pushDeviceId 推送的设备 id，服务器记在用户上
     */
    public static void doLogin(String phone, String password, String pushDeviceId,
                               SPSuccessListener successListener, SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("loginname", phone);
        params.put("password", password);
        params.put("push_id", pushDeviceId);
        // The token in the returned SPUser reaches later requests only after it is passed to
        // MyApplication.setLoginUser, since addToken reads it through getLoginUser.
        SPMobileHttptRequest.post(url("/api/user/login"), params, SPUser.class,
                successListener, failuredListener);
    }

    /**
     * 注册，成功后即登录 → SPUser（带 token）
     */
    public static void register(String phone, String password, SPSuccessListener successListener,
                                SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        // Registration sends the phone under mobile, while login sends it under loginname.
        params.put("mobile", phone);
        params.put("password", password);
        SPMobileHttptRequest.post(url("/api/user/register"), params, SPUser.class,
                successListener, failuredListener);
    }

    /**
     * 发送短信验证码
     *
     * @param scene "1" 注册，"6" 找回密码，"2" 其它
     */
    public static void sendSmsValidateCode(String phone, String scene, SPSuccessListener successListener,
                                           SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("scene", scene);
        SPMobileHttptRequest.post(url("/api/user/send_sms_code"), params, null,
                successListener, failuredListener);
    }

    /**
     * 修改密码（old_pwd、new_pwd）或起步价（price）
     */
    public static void changeInfo(RequestParams params, SPSuccessListener successListener,
                                  SPFailuredListener failuredListener) {
        // One endpoint for both changes; which change happens depends only on the keys the caller
        // puts in params.
        SPMobileHttptRequest.post(url("/api/user/change_info"), params, null,
                successListener, failuredListener);
    }

    /**
     * 修改快递公司资料
     *
     * @param account_config 快递公司账号配置（JSON）
     */
    public static void changeInfo(int logistics_id, String address, String name, String phone,
                                  String account_config, SPSuccessListener successListener,
                                  SPFailuredListener failuredListener) {
        // This overload posts to change_logistics rather than change_info, using the same fields
        // as expressApply.
        SPMobileHttptRequest.post(url("/api/user/change_logistics"),
                logisticsParams(logistics_id, address, name, phone, account_config), null,
                successListener, failuredListener);
    }

    /**
     * 中通订单数 → 数量（String）
     */
    public static void getZhongtongOrder(SPSuccessListener successListener, SPFailuredListener failuredListener) {
        // With String.class Gson turns a numeric result into its text, so a count of 12 arrives as
        // "12".
        SPMobileHttptRequest.post(url("/api/user/zhongtong_count"), new RequestParams(), String.class,
                successListener, failuredListener);
    }

    /**
     * 提现前的账户信息 → ShopUserModel
     */
    public static void getUserInfoToMoney(SPSuccessListener successListener, SPFailuredListener failuredListener) {
        SPMobileHttptRequest.post(url("/api/user/money_info"), new RequestParams(), ShopUserModel.class,
                successListener, failuredListener);
    }

    /**
     * 提现
     */
    public static void getMoney(SPSuccessListener successListener, SPFailuredListener failuredListener) {
        // Only the token added by post is sent; the client is set never to resend, so a timed-out
        // withdrawal is not repeated automatically.
        SPMobileHttptRequest.post(url("/api/user/withdraw"), new RequestParams(), null,
                successListener, failuredListener);
    }

    /**
     * 取 count 个寄件码 → JSONObject {"data":["…=CODE", …]}
     */
    public static void getExpressNum(String token, int count, SPSuccessListener successListener,
                                     SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        // Because the token is already set here, addToken leaves it alone, and this token is sent
        // instead of the logged-in user's.
        params.put("token", token);
        params.put("count", count);
        // JSONObject.class makes parseResult build an org.json JSONObject from the result text, so
        // the caller reads the "data" array through org.json.
        SPMobileHttptRequest.post(url("/api/user/express_num"), params, JSONObject.class,
                successListener, failuredListener);
    }

    /**
     * 新增客户，带 id 时修改该客户
     */
    public static void customerEdit(RequestParams params, SPSuccessListener successListener,
                                    SPFailuredListener failuredListener) {
        SPMobileHttptRequest.post(url("/api/user/customer_edit"), params, null,
                successListener, failuredListener);
    }

    /**
     * 添加员工账号
     */
    public static void addChildAccount(String name, String mobile, String password,
                                       SPSuccessListener successListener, SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        // The employee's name goes under nick_name, the same key logisticsParams uses for the
        // contact name.
        params.put("nick_name", name);
        params.put("mobile", mobile);
        params.put("password", password);
        SPMobileHttptRequest.post(url("/api/user/staff_add"), params, null,
                successListener, failuredListener);
    }

    /**
     * 是否关注公众号
     */
    public static void isSubscribe(String phone, SPSuccessListener successListener,
                                   SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        // With a null Type the answer comes back as a string, so a JSON true reaches the listener
        // as "true".
        SPMobileHttptRequest.post(url("/api/user/is_subscribe"), params, null,
                successListener, failuredListener);
    }

    /**
     * 是否通过身份证校验
     */
    public static void isIdcardCheck(String phone, SPSuccessListener successListener,
                                     SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        // Same shape as isSubscribe: mobile goes in and a string result comes out.
        SPMobileHttptRequest.post(url("/api/user/is_idcard_check"), params, null,
                successListener, failuredListener);
    }

    /**
     * 入驻申请。汇美直接入驻（msg "入驻成功"），其它快递公司等待审核。
     */
    public static void expressApply(int logistics_id, String address, String name, String phone,
                                    String info, SPSuccessListener successListener,
                                    SPFailuredListener failuredListener) {
        // Shares logisticsParams with the changeInfo overload, so info is sent under
        // account_config.
        SPMobileHttptRequest.post(url("/api/user/express_apply"),
                logisticsParams(logistics_id, address, name, phone, info), null,
                successListener, failuredListener);
    }

    /**
     * 客户列表（每页 10 条）→ List&lt;Customer&gt;
     */
    public static void getCustomers(int page, SPSuccessListener successListener,
                                    SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        SPMobileHttptRequest.post(url("/api/user/customers"), params,
                new TypeToken<List<Customer>>() {
                }.getType(), successListener, failuredListener);
    }

    /**
     * 员工列表 → List&lt;Staff&gt;
     */
    public static void getStaffs(SPSuccessListener successListener, SPFailuredListener failuredListener) {
        SPMobileHttptRequest.post(url("/api/user/staffs"), new RequestParams(),
                new TypeToken<List<Staff>>() {
                }.getType(), successListener, failuredListener);
    }

    /**
     * 移除员工账号
     */
    public static void removeStaff(String phone, SPSuccessListener successListener,
                                   SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        // The staff member is identified by phone under mobile, as addChildAccount also sends it.
        params.put("mobile", phone);
        SPMobileHttptRequest.post(url("/api/user/staff_remove"), params, null,
                successListener, failuredListener);
    }

    /**
     * 一笔转账的明细 → List&lt;TransferInfo&gt;
     */
    public static void getTransferInfo(int id, SPSuccessListener successListener,
                                       SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        SPMobileHttptRequest.post(url("/api/user/transfer_info"), params,
                new TypeToken<List<TransferInfo>>() {
                }.getType(), successListener, failuredListener);
    }

    /**
     * 已结算（每页 10 条）→ JieSuanModel
     */
    public static void getJieSuanList(int pageIndex, SPSuccessListener successListener,
                                      SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        // The settlement lists are parsed into the objects JieSuanModel and WeiJieSuanModel, while
        // transfers come as a bare list.
        SPMobileHttptRequest.post(url("/api/user/jiesuan_list"), params, JieSuanModel.class,
                successListener, failuredListener);
    }

    /**
     * 转账记录（每页 10 条）→ List&lt;Transfer&gt;
     */
    public static void getTransfers(int pageIndex, SPSuccessListener successListener,
                                    SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        // pageIndex goes out under page, the same key getCustomers and both settlement lists use.
        params.put("page", pageIndex);
        SPMobileHttptRequest.post(url("/api/user/transfers"), params,
                new TypeToken<List<Transfer>>() {
                }.getType(), successListener, failuredListener);
    }

    /**
     * 未结算（每页 10 条）→ WeiJieSuanModel
     */
    public static void getWeiJieSuanList(int pageIndex, SPSuccessListener successListener,
                                         SPFailuredListener failuredListener) {
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        SPMobileHttptRequest.post(url("/api/user/weijiesuan_list"), params, WeiJieSuanModel.class,
                successListener, failuredListener);
    }

    /**
     * Builds the five fields shared by expressApply and the changeInfo overload; null strings are
     * left out, while logistics_id is an int and so is always sent.
     */
    private static RequestParams logisticsParams(int logistics_id, String address, String name,
                                                 String phone, String account_config) {
        RequestParams params = new RequestParams();
        params.put("logistics_id", logistics_id);
        params.put("logistics_address", address);
        params.put("nick_name", name);
        // The phone goes under tel here, where the other calls use mobile.
        params.put("tel", phone);
        params.put("account_config", account_config);
        return params;
    }
}
