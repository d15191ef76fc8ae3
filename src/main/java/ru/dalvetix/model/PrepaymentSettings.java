package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;

/**
 * The master's prepayment rules: on or off, and one setting each for all clients, new clients and
 * own clients, of which at most one is accepted.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PrepaymentSettings {
    public boolean accept;
    public PaymentSetting all;
    /**
     * The JSON key is "new", which cannot be a Java field name.
     */
    @JsonField(name = "new")
    public PaymentSetting toNew;
    public PaymentSetting own;

    public PrepaymentSettings() {
    }

    /**
     * The accepted one of all, toNew and own (in that order), or null when none is.
     */
    public PaymentSetting getActiveSetting() {
        if (all != null && all.accept) {
            return all;
        }
        if (toNew != null && toNew.accept) {
            return toNew;
        }
        if (own != null && own.accept) {
            return own;
        }
        return null;
    }

    /**
     * A prepayment setting: percents of the price, or a fixed amount in minor units (may be null).
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class PaymentSetting implements Parcelable {

        public static final Creator<PaymentSetting> CREATOR = new Creator<PaymentSetting>() {
            @Override
            public PaymentSetting createFromParcel(Parcel in) {
                return new PaymentSetting(in);
            }

            @Override
            public PaymentSetting[] newArray(int size) {
                return new PaymentSetting[size];
            }
        };

        public boolean accept;
        public int percents;
        public BigDecimal amount;

        public PaymentSetting() {
        }

        public PaymentSetting(Parcel in) {
            this.accept = in.readByte() != 0;
            this.percents = in.readInt();
            String value = in.readString();
            this.amount = value != null ? new BigDecimal(value) : null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.accept ? (byte) 1 : (byte) 0);
            dest.writeInt(this.percents);
            dest.writeString(this.amount != null ? this.amount.toString() : null);
        }
    }
}
