/*
 * A currency that is mapped from JSON, stored as a row of the "Currency" table through
 * ActiveAndroid, and passed between Android components as a Parcelable. Identity rests only on the
 * numeric id: equals and hashCode look at nothing else.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
@Table(name = "Currency")
public class Currency extends Model implements Parcelable {
    /**
     * A unique index with REPLACE means saving a currency whose id is already stored replaces the
     * existing row.
     */
    @Column(name = "CurrencyId", unique = true, index = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Iso3")
    public String iso3;

    @Column(name = "Name")
    public String name;

    @Column(name = "Countries")
    public ArrayList<Country> countries;

    public Currency() {
    }

    /**
     * Reads id, then name, in the same order writeToParcel writes them. iso3 and countries are not
     * carried, so they arrive as null.
     */
    public Currency(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        // Comparing getClass excludes subclasses. Two currencies with the same id are equal even
        // if their names differ.
        if(o == null || o.getClass() != Currency.class){
            return false;
        }
        else{
            Currency d = (Currency) o;
            return id == d.id;
        }
    }

    @Override
    public int hashCode(){
        // Returning the id keeps hashCode consistent with the id-only equals.
        return id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
