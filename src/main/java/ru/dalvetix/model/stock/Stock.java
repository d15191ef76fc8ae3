/*
 * Stock is stored as a row of the Stock table and is read from JSON through all of its non-private
 * fields. It can also be written to and rebuilt from an Android Parcel. The two lists exist only
 * in the JSON form: they have no column and are not written to the parcel.
 */
package ru.dalvetix.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@Table(name = "Stock")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Stock extends Model implements Parcelable {
    /**
     * A unique index on StockId with REPLACE means that saving a Stock whose id already has a row
     * replaces that row.
     */
    @Column(name = "StockId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "Moiprofi")
    public boolean moiprofi;

    @Column(name = "Active")
    public boolean active;

    public ArrayList<StockCategory> stock_item_categories;
    public ArrayList<StockItem> stock_items;

    public Stock() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: an int, a string, then the two
     * flag bytes. Reordering either side mixes up the values. Both lists stay null after
     * unparceling.
     */
    public Stock(Parcel in) {
        id = in.readInt();
        name = in.readString();
        moiprofi = in.readByte() != 0;
        active = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Each boolean is stored as one byte, 1 or 0; the constructor treats any non-zero byte as
        // true.
        dest.writeByte((byte) (moiprofi ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
