/*
 * Describes a user record with an id, names, a mobile number, tips text and two int values, and
 * can cross Android component boundaries as a Parcelable. The fields are public and also have
 * getters and setters, so callers can read and write them directly without going through the
 * accessors. writeToParcel and the Parcel constructor use the same sequence: user_id, the four
 * strings, then can_transfer and sum_money.
 */
package com.evderen.huimei.logistics.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopUserModel implements Parcelable {

    public int user_id;
    public String nickname;

    public String realname;
    public String mobile;
    public String tips;
    public int can_transfer;
    /**
     * An int here, while WeiJieSuanModel keeps its own sum_money as a String.
     */
    public int sum_money;

    public int getSum_money() {
        return sum_money;
    }

    public void setSum_money(int sum_money) {
        this.sum_money = sum_money;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getCan_transfer() {
        return can_transfer;
    }

    public void setCan_transfer(int can_transfer) {
        this.can_transfer = can_transfer;
    }

    /**
     * Returns the static CREATOR. Static fields are initialized when the class is initialized,
     * before any static method can run, so the result is never null even though CREATOR is
     * declared further down.
     */
    public static Creator<ShopUserModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Read order must match writeToParcel. Swapping the can_transfer and sum_money reads would
     * silently exchange those two values, because both are ints and the parcel cannot tell them
     * apart.
     */
    protected ShopUserModel(Parcel in) {
        this.user_id = in.readInt();
        this.nickname = in.readString();
        this.realname = in.readString();
        this.mobile = in.readString();
        this.tips = in.readString();
        this.can_transfer = in.readInt();
        this.sum_money = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first value written is the only leading int; the constructor's first readInt expects
        // it.
        dest.writeInt(this.user_id);
        dest.writeString(this.nickname);
        dest.writeString(this.realname);
        dest.writeString(this.mobile);
        dest.writeString(this.tips);
        dest.writeInt(this.can_transfer);
        dest.writeInt(this.sum_money);

    }

    /**
     * Returning 0 declares that there are no file descriptors among the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopUserModel> CREATOR = new Creator<ShopUserModel>() {
        @Override
        public ShopUserModel createFromParcel(Parcel source) {
            return new ShopUserModel(source);
        }

        @Override
        public ShopUserModel[] newArray(int size) {
            return new ShopUserModel[size];
        }
    };
}
