/*
 * Holds one logistics order record as mutable fields, each with a plain getter and setter. It can
 * also be passed between Android components by flattening it into a Parcel. writeToParcel writes
 * all 57 fields in one fixed sequence. The Parcel constructor reads them back in that same
 * sequence, using readInt, readLong or readString to match how each value was written. CREATOR is
 * the hook the platform uses to call that constructor. The sequence inside the two parcel methods,
 * not the order of the field declarations, defines the parcel layout, so the two methods must
 * always be edited together.
 */
package com.evderen.huimei.logistics.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only constructor takes a Parcel and is protected, so code outside this package and its
 * subclasses gets instances through CREATOR.
 */
public class LogisticsOrderInfo implements Parcelable{

    /**
     * Stored and parcelled as an int, and it is the first value in the parcel layout.
     */
    private int express_order_id;

    /**
     * One of three text order identifiers, along with order_sn and master_order_sn; this class
     * keeps them as independent values and never derives one from another.
     */
    private String orderNum;

    /**
     * Sender fields: name, mobile and a free-form address, followed by the province, city, area
     * and street parts. Nothing here keeps sendAddr consistent with those parts.
     */
    private String sendName;

    private String sendMobile;

    private String sendAddr;

    private String sendProvince;

    private String sendCity;

    private String sendArea;

    private String sendStreet;

    /**
     * Recipient fields mirror the sender ones in the same order, both in the declarations and in
     * the parcel layout.
     */
    private String recName;

    private String recMobile;

    private String recAddr;

    private String recProvince;

    private String recCity;

    private String recArea;

    private String recStreet;

    /**
     * A long, parcelled with writeLong/readLong. The class applies no unit, conversion or time
     * zone to it.
     */
    private long create_time;

    private String kuaidiCom;

    /**
     * Amounts here and in the other price fields are Strings, so this class does no parsing or
     * rounding. Callers must convert them before doing arithmetic and may receive null.
     */
    private String order_price;

    private String order_sure_price;


    /**
     * An int, unlike the String first_buy_weight. The class does not relate the two.
     */
    private int weight;

    private int goods_num;

    private int user_id;

    private String from;

    private String pay_type;

    /**
     * State codes are plain ints whose meanings are not defined in this class; an unset one reads
     * as 0.
     */
    private int pay_state;

    private String goods_type;

    private String statement_price;

    private int order_state;

    private String first_buy_weight;

    private String first_buy_weight_price;

    private String secend_buy_weight_price;

    private String logistics_name;

    private String logo;

    private String comment;

    private String express_num;

    private int store_id;

    /**
     * Text values passed through the parcel unchanged; a null token survives a round trip as null.
     */
    private String lan_token;

    private String lu_token;

    /**
     * Declared here but parcelled right after store_id, ahead of lan_token. The declaration order
     * has no effect on the layout.
     */
    private String store_code;

    /**
     * Like create_time, this is a long in the parcel layout, written after both token strings.
     */
    private long lan_time;

    private long lu_time;

    private String order_sn;

    private String master_order_sn;

    /**
     * This flag, first_free and is_print are Strings rather than booleans, so any test on them has
     * to compare text and allow for null.
     */
    private String is_edit;

    private String first_free;

    private String free_price;

    private String jijian_code;

    private int belong_id;

    private int order_statis_id;

    private String is_print;

    private String yt_shortAddress;

    /**
     * Separate from the int order_state. Both are carried and neither is derived from the other.
     */
    private String orderstatus;

    private String price;

    private int lanjie_state;

    private String lanjie_reason;

    /**
     * Last value in the parcel layout. A new field appended after it in both parcel methods leaves
     * every earlier position unchanged.
     */
    private String st_bigWord;

    /**
     * Each accessor below reads or writes exactly one field with no validation. Unset String
     * fields read as null and numeric ones as 0.
     */
    public String getSt_bigWord() {
        return st_bigWord;
    }

    public void setSt_bigWord(String st_bigWord) {
        this.st_bigWord = st_bigWord;
    }

    public String getLanjie_reason() {
        return lanjie_reason;
    }

    public void setLanjie_reason(String lanjie_reason) {
        this.lanjie_reason = lanjie_reason;
    }

    public int getLanjie_state() {
        return lanjie_state;
    }

    public void setLanjie_state(int lanjie_state) {
        this.lanjie_state = lanjie_state;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    /**
     * The address-part setters do not update sendAddr or recAddr, and those setters do not split
     * into the parts.
     */
    public String getSendProvince() {
        return sendProvince;
    }

    public void setSendProvince(String sendProvince) {
        this.sendProvince = sendProvince;
    }

    public String getSendCity() {
        return sendCity;
    }

    public void setSendCity(String sendCity) {
        this.sendCity = sendCity;
    }

    public String getSendArea() {
        return sendArea;
    }

    public void setSendArea(String sendArea) {
        this.sendArea = sendArea;
    }

    public String getSendStreet() {
        return sendStreet;
    }

    public void setSendStreet(String sendStreet) {
        this.sendStreet = sendStreet;
    }

    public String getRecProvince() {
        return recProvince;
    }

    public void setRecProvince(String recProvince) {
        this.recProvince = recProvince;
    }

    public String getRecCity() {
        return recCity;
    }

    public void setRecCity(String recCity) {
        this.recCity = recCity;
    }

    public String getRecArea() {
        return recArea;
    }

    public void setRecArea(String recArea) {
        this.recArea = recArea;
    }

    public String getRecStreet() {
        return recStreet;
    }

    public void setRecStreet(String recStreet) {
        this.recStreet = recStreet;
    }



    public String getIs_print() {
        return is_print;
    }

    public void setIs_print(String is_print) {
        this.is_print = is_print;
    }

    public String getStore_code() {
        return store_code;
    }

    public void setStore_code(String store_code) {
        this.store_code = store_code;
    }

    public int getExpress_order_id() {
        return express_order_id;
    }

    public void setExpress_order_id(int express_order_id) {
        this.express_order_id = express_order_id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSendMobile() {
        return sendMobile;
    }

    public void setSendMobile(String sendMobile) {
        this.sendMobile = sendMobile;
    }

    public String getSendAddr() {
        return sendAddr;
    }

    public void setSendAddr(String sendAddr) {
        this.sendAddr = sendAddr;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getRecMobile() {
        return recMobile;
    }

    public void setRecMobile(String recMobile) {
        this.recMobile = recMobile;
    }

    public String getRecAddr() {
        return recAddr;
    }

    public void setRecAddr(String recAddr) {
        this.recAddr = recAddr;
    }

    /**
     * Returns the raw long exactly as it was set or read from the parcel.
     */
    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getKuaidiCom() {
        return kuaidiCom;
    }

    public void setKuaidiCom(String kuaidiCom) {
        this.kuaidiCom = kuaidiCom;
    }

    /**
     * Returns the stored text unchanged; an empty or null value is not replaced by a default.
     */
    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public String getOrder_sure_price() {
        return order_sure_price;
    }

    public void setOrder_sure_price(String order_sure_price) {
        this.order_sure_price = order_sure_price;
    }

    /**
     * Accepts any int, including zero or negative values, because no range check is done.
     */
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(int goods_num) {
        this.goods_num = goods_num;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public int getPay_state() {
        return pay_state;
    }

    public void setPay_state(int pay_state) {
        this.pay_state = pay_state;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getStatement_price() {
        return statement_price;
    }

    public void setStatement_price(String statement_price) {
        this.statement_price = statement_price;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public String getFirst_buy_weight() {
        return first_buy_weight;
    }

    public void setFirst_buy_weight(String first_buy_weight) {
        this.first_buy_weight = first_buy_weight;
    }

    public String getFirst_buy_weight_price() {
        return first_buy_weight_price;
    }

    public void setFirst_buy_weight_price(String first_buy_weight_price) {
        this.first_buy_weight_price = first_buy_weight_price;
    }

    public String getSecend_buy_weight_price() {
        return secend_buy_weight_price;
    }

    public void setSecend_buy_weight_price(String secend_buy_weight_price) {
        this.secend_buy_weight_price = secend_buy_weight_price;
    }

    public String getLogistics_name() {
        return logistics_name;
    }

    public void setLogistics_name(String logistics_name) {
        this.logistics_name = logistics_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExpress_num() {
        return express_num;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getLan_token() {
        return lan_token;
    }

    public void setLan_token(String lan_token) {
        this.lan_token = lan_token;
    }

    public String getLu_token() {
        return lu_token;
    }

    public void setLu_token(String lu_token) {
        this.lu_token = lu_token;
    }

    public long getLan_time() {
        return lan_time;
    }

    public void setLan_time(long lan_time) {
        this.lan_time = lan_time;
    }

    public long getLu_time() {
        return lu_time;
    }

    public void setLu_time(long lu_time) {
        this.lu_time = lu_time;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getMaster_order_sn() {
        return master_order_sn;
    }

    public void setMaster_order_sn(String master_order_sn) {
        this.master_order_sn = master_order_sn;
    }

    public String getIs_edit() {
        return is_edit;
    }

    public void setIs_edit(String is_edit) {
        this.is_edit = is_edit;
    }

    public String getFirst_free() {
        return first_free;
    }

    public void setFirst_free(String first_free) {
        this.first_free = first_free;
    }

    public String getFree_price() {
        return free_price;
    }

    public void setFree_price(String free_price) {
        this.free_price = free_price;
    }

    public String getJijian_code() {
        return jijian_code;
    }

    public void setJijian_code(String jijian_code) {
        this.jijian_code = jijian_code;
    }

    public int getBelong_id() {
        return belong_id;
    }

    public void setBelong_id(int belong_id) {
        this.belong_id = belong_id;
    }

    public int getOrder_statis_id() {
        return order_statis_id;
    }

    public void setOrder_statis_id(int order_statis_id) {
        this.order_statis_id = order_statis_id;
    }

    public String getYt_shortAddress() {
        return yt_shortAddress;
    }

    public void setYt_shortAddress(String yt_shortAddress) {
        this.yt_shortAddress = yt_shortAddress;
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR; the platform locates
     * it to rebuild objects from a Parcel.
     */
    public static final Creator<LogisticsOrderInfo> CREATOR = new Creator<LogisticsOrderInfo>() {
        @Override
        public LogisticsOrderInfo createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which consumes this object's 57 values starting
            // at the parcel's current read position.
            return new LogisticsOrderInfo(source);
        }

        @Override
        public LogisticsOrderInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots all start as null.
            return new LogisticsOrderInfo[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel stores no field names,
     * so any mismatch shifts every later value. For example, if writeToParcel gained an extra
     * writeString before orderNum, the readString here would return that extra string as orderNum,
     * and sendName would receive the real orderNum.
     */
    protected LogisticsOrderInfo(Parcel in) {
        this.express_order_id = in.readInt();
        this.orderNum = in.readString();
        this.sendName = in.readString();
        this.sendMobile = in.readString();
        this.sendAddr = in.readString();
        this.sendProvince = in.readString();
        this.sendCity = in.readString();
        this.sendArea = in.readString();
        this.sendStreet = in.readString();
        this.recName = in.readString();
        this.recMobile = in.readString();
        this.recAddr = in.readString();
        this.recProvince = in.readString();
        this.recCity = in.readString();
        this.recArea = in.readString();
        this.recStreet = in.readString();
        // readLong pairs with writeLong. Reading this value with readInt would consume only part
        // of the long and misalign every field after it.
        this.create_time = in.readLong();
        this.kuaidiCom = in.readString();
        this.order_price = in.readString();
        this.order_sure_price = in.readString();
        this.weight = in.readInt();
        this.goods_num = in.readInt();
        this.user_id = in.readInt();
        this.from = in.readString();
        this.pay_type = in.readString();
        this.pay_state = in.readInt();
        this.goods_type = in.readString();
        this.statement_price = in.readString();
        this.order_state = in.readInt();
        this.first_buy_weight = in.readString();
        this.first_buy_weight_price = in.readString();
        this.secend_buy_weight_price = in.readString();
        this.logistics_name = in.readString();
        this.logo = in.readString();
        this.comment = in.readString();
        this.express_num = in.readString();
        this.store_id = in.readInt();
        // store_code is read right after store_id to match the write side, even though it is
        // declared further down.
        this.store_code = in.readString();
        this.lan_token = in.readString();
        this.lu_token = in.readString();
        this.lan_time = in.readLong();
        this.lu_time = in.readLong();
        this.order_sn = in.readString();
        this.master_order_sn = in.readString();
        this.is_edit = in.readString();
        this.first_free = in.readString();
        this.free_price = in.readString();
        this.jijian_code = in.readString();
        this.belong_id = in.readInt();
        this.order_statis_id = in.readInt();
        this.is_print = in.readString();
        this.yt_shortAddress = in.readString();
        this.orderstatus = in.readString();
        this.price = in.readString();
        this.lanjie_state = in.readInt();
        this.lanjie_reason = in.readString();
        this.st_bigWord = in.readString();

    }

    /**
     * The flags argument is ignored; every field is written the same way whatever the context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout starts with an int, then orderNum and fourteen sender and recipient strings,
        // then create_time as a long.
        dest.writeInt(this.express_order_id);
        dest.writeString(this.orderNum);
        dest.writeString(this.sendName);
        dest.writeString(this.sendMobile);
        dest.writeString(this.sendAddr);
        dest.writeString(this.sendProvince);
        dest.writeString(this.sendCity);
        dest.writeString(this.sendArea);
        dest.writeString(this.sendStreet);
        dest.writeString(this.recName);
        dest.writeString(this.recMobile);
        dest.writeString(this.recAddr);
        dest.writeString(this.recProvince);
        dest.writeString(this.recCity);
        dest.writeString(this.recArea);
        dest.writeString(this.recStreet);
        dest.writeLong(this.create_time);
        dest.writeString(this.kuaidiCom);
        dest.writeString(this.order_price);
        dest.writeString(this.order_sure_price);
        dest.writeInt(this.weight);
        dest.writeInt(this.goods_num);
        dest.writeInt(this.user_id);
        dest.writeString(this.from);
        dest.writeString(this.pay_type);
        dest.writeInt(this.pay_state);
        dest.writeString(this.goods_type);
        dest.writeString(this.statement_price);
        dest.writeInt(this.order_state);
        dest.writeString(this.first_buy_weight);
        dest.writeString(this.first_buy_weight_price);
        dest.writeString(this.secend_buy_weight_price);
        dest.writeString(this.logistics_name);
        dest.writeString(this.logo);
        dest.writeString(this.comment);
        dest.writeString(this.express_num);
        dest.writeInt(this.store_id);
        dest.writeString(this.store_code);
        dest.writeString(this.lan_token);
        dest.writeString(this.lu_token);
        // lan_time and lu_time go out as longs, after the two token strings.
        dest.writeLong(this.lan_time);
        dest.writeLong(this.lu_time);
        dest.writeString(this.order_sn);
        dest.writeString(this.master_order_sn);
        dest.writeString(this.is_edit);
        dest.writeString(this.first_free);
        dest.writeString(this.free_price);
        dest.writeString(this.jijian_code);
        dest.writeInt(this.belong_id);
        dest.writeInt(this.order_statis_id);
        dest.writeString(this.is_print);
        dest.writeString(this.yt_shortAddress);
        dest.writeString(this.orderstatus);
        dest.writeString(this.price);
        dest.writeInt(this.lanjie_state);
        dest.writeString(this.lanjie_reason);
        // Must stay the last write for as long as st_bigWord is the constructor's last read.
        dest.writeString(this.st_bigWord);

    }


    /**
     * Returning 0 declares that no file descriptors are among the contents; every field here is a
     * primitive or a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
