/*
 * Holds a client's saving account: id, client type and id, service, currency, a BigDecimal amount,
 * and creation and update dates. LoganSquare maps it to JSON through its non-private fields. As a
 * Parcelable it is written field by field in a fixed order, which the Parcel constructor reads
 * back.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.Date;

@JsonObject(
        fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS
)
public class SavingAccount implements Parcelable {

    public static final Creator<SavingAccount> CREATOR = new Creator<SavingAccount>() {
        @Override
        public SavingAccount createFromParcel(Parcel in) {
            return new SavingAccount(in);
        }

        @Override
        public SavingAccount[] newArray(int size) {
            return new SavingAccount[size];
        }
    };

    public int id;
    public String client_type;
    public int client_id;
    public String service;
    public String currency;
    public BigDecimal amount;
    public Date created_at;
    public Date updated_at;

    public SavingAccount() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The amount comes back from its string form,
     * and each date is rebuilt from its millisecond count, so a date written as 0 returns as a
     * Date at millisecond 0 rather than null.
     */
    public SavingAccount(Parcel in) {
        this.id = in.readInt();
        this.client_type = in.readString();
        this.client_id = in.readInt();
        this.service = in.readString();
        this.currency = in.readString();
        this.amount = new BigDecimal(in.readString());
        this.created_at = new Date(in.readLong());
        this.updated_at = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.client_type);
        dest.writeInt(this.client_id);
        dest.writeString(this.service);
        dest.writeString(this.currency);
        // The amount travels as its string so its scale is kept exactly: 10.50 returns as 10.50,
        // not 10.5.
        dest.writeString(this.amount.toString());
        // A null date is written as 0, since a long cannot hold null.
        dest.writeLong(this.created_at != null ? this.created_at.getTime() : 0);
        dest.writeLong(this.updated_at != null ? this.updated_at.getTime() : 0);
    }
}
