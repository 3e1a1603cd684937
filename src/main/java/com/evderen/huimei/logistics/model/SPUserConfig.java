/*
 * Carries four text settings, each with a getter and setter, and can be passed through an Android
 * Parcel. writeToParcel writes the four strings in declaration order, and the Parcel constructor
 * reads them back in that same order, so the two lists must change together. Any field may be
 * null; Parcel string writes keep null as null.
 */
package com.evderen.huimei.logistics.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SPUserConfig implements Parcelable {

    private String clientID;
    private String parternId;
    private String authUserName;
    private String authPass;


    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getParternId() {
        return parternId;
    }

    public void setParternId(String parternId) {
        this.parternId = parternId;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthPass() {
        return authPass;
    }

    public void setAuthPass(String authPass) {
        this.authPass = authPass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four consecutive writeString calls. Swapping any two here without swapping the matching
        // reads would silently exchange those values, because all four share the same type.
        dest.writeString(this.clientID);
        dest.writeString(this.parternId);
        dest.writeString(this.authUserName);
        dest.writeString(this.authPass);

    }

    /**
     * newArray returns an array whose slots start as null, and createFromParcel delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<SPUserConfig> CREATOR = new Parcelable.Creator<SPUserConfig>() {
        @Override
        public SPUserConfig createFromParcel(Parcel source) {
            return new SPUserConfig(source);
        }

        @Override
        public SPUserConfig[] newArray(int size) {
            return new SPUserConfig[size];
        }
    };

    /**
     * The only constructor, so code outside this package and its subclasses gets instances through
     * CREATOR.
     */
    protected SPUserConfig(Parcel in) {
        this.clientID = in.readString();
        this.parternId = in.readString();
        this.authUserName = in.readString();
        this.authPass = in.readString();

    }
}
