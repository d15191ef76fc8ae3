/*
 * Holds a promo code's id, name, discount and description. LoganSquare maps it to JSON through its
 * non-private fields, and Android can pass it between components as a Parcelable.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(
    fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS
)
public class Promocode implements Parcelable {

    public int id;
    public String name;
    public int discount;
    public String description;


    public Promocode() {
    }

    // Парсим полученные объекты
    public Promocode(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the requested size.
     */
    public static final Creator<Promocode> CREATOR = new Creator<Promocode>() {
        @Override
        public Promocode createFromParcel(Parcel in) {
            return new Promocode(in);
        }

        @Override
        public Promocode[] newArray(int size) {
            return new Promocode[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them: id, name, discount,
     * description. Changing one order without the other shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        discount = in.readInt();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(discount);
        dest.writeString(description);
    }
}
