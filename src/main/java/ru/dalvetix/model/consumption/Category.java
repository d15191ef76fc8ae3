/*
 * Holds one expense category, stored in its own table keyed by the server id, and passed between
 * screens as a Parcelable that carries only id and name.
 */
package ru.dalvetix.model.consumption;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Категория расходов.
 */
@Table(name = "ExpenseCategory")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Category extends Model implements Parcelable {

    /**
     * Used by Android to rebuild categories from a Parcel, including the nested one inside
     * Consume.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * 0 for a category not yet on the server.
     */
    @Column(name = "CategoryId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    public Category() {
    }

    /**
     * Reads id, then name, in the order writeToParcel writes them. The Model row id is not
     * parcelled, so the result is not tied to a stored row.
     */
    public Category(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor one for one.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }
}
