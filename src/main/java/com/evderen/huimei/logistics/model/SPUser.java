/*
 * Read-only snapshot of the logged-in account: login identity and token, contact numbers, the
 * courier it belongs to, account settings, and the role and ownership ids. Only getters exist, so
 * an instance is filled from outside and never changed here.
 */
package com.evderen.huimei.logistics.model;

/**
 * The login user as the server returns it; kept by MyApplication across restarts.
 */
public class SPUser {

    private int user_id;
    /**
     * The session credential; responses whose code passes SPUtils.isTokenExpire mean it is empty,
     * expired or invalid.
     */
    private String token;
    private String loginname;
    private String login_num;
    private String nick_name;
    private String mobile;
    private String tel;
    private String logistics_id;
    private String logistics_name;
    private String logistics_address;
    private String account_config;
    /**
     * apply_status, role_id, belong_id and admin_id are ints, so a value that is absent reads as 0
     * rather than null, and 0 cannot be told apart from a real 0.
     */
    private int apply_status;
    private int role_id;
    private int belong_id;
    private int admin_id;

    public int getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getLoginname() {
        return loginname;
    }

    public String getLogin_num() {
        return login_num;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getLogistics_id() {
        return logistics_id;
    }

    public String getLogistics_name() {
        return logistics_name;
    }

    public String getLogistics_address() {
        return logistics_address;
    }

    public String getAccount_config() {
        return account_config;
    }

    public int getApply_status() {
        return apply_status;
    }

    public int getRole_id() {
        return role_id;
    }

    public int getBelong_id() {
        return belong_id;
    }

    public int getAdmin_id() {
        return admin_id;
    }
}
