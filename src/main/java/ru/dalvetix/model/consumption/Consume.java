/*
 * Describes one expense of the master, stored in its own table keyed by the server id, sent as
 * JSON and passed between screens as a Parcelable. copy gives an editor a snapshot to compare
 * against. groupAmountsByCategory totals a list of expenses per category name for display.
 */
package ru.dalvetix.model.consumption;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import ru.dalvetix.model.Photo;

/**
 * Расход мастера. id is the server id; -1 marks a new expense and ids below -1 are the temporary
 * ids of expenses made offline.
 */
@Table(name = "Consume")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Consume extends Model implements Parcelable {

    public static final Creator<Consume> CREATOR = new Creator<Consume>() {
        @Override
        public Consume createFromParcel(Parcel in) {
            return new Consume(in);
        }

        @Override
        public Consume[] newArray(int size) {
            return new Consume[size];
        }
    };

    /**
     * The unique index with REPLACE means that saving a row whose id already exists overwrites
     * that row.
     */
    @Column(name = "ConsumeId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id = -1;

    @Column(name = "Amount")
    public BigDecimal amount = BigDecimal.ZERO;

    @Column(name = "Date", index = true)
    public Date date = new Date();

    @Column(name = "Description")
    public String description;

    @Column(name = "ExpenseCategory")
    public Category expense_category;

    @Column(name = "PhotoVersions")
    public Photo.PhotoVersions photo_versions;

    public Consume() {
    }

    public Consume(Parcel in) {
        this.id = in.readInt();
        // amount travels as its string form, so the scale survives: 12.50 comes back as 12.50, not
        // 12.5.
        this.amount = new BigDecimal(in.readString());
        this.date = new Date(in.readLong());
        this.description = in.readString();
        // Nested parcelables need their own class loader, and a null written by writeToParcel
        // reads back as null.
        this.expense_category = in.readParcelable(Category.class.getClassLoader());
        this.photo_versions = in.readParcelable(Photo.PhotoVersions.class.getClassLoader());
    }

    /**
     * A copy to compare edits against; photo_versions is copied too, because the editor changes
     * it in place.
     */
    public Consume copy() {
        Consume copy = new Consume();
        copy.id = this.id;
        // amount, date and expense_category are the same objects as in the original, so only a
        // reassignment of them, not a change inside them, shows up as a difference.
        copy.amount = this.amount;
        copy.date = this.date;
        copy.description = this.description;
        copy.expense_category = this.expense_category;
        if (this.photo_versions != null) {
            copy.photo_versions = new Photo.PhotoVersions(this.photo_versions.original, this.photo_versions.m, this.photo_versions.s);
        }
        return copy;
    }

    /**
     * Sums the amounts per category name; expenses without a category go under the
     * no-category label.
     */
    public static LinkedHashMap<String, BigDecimal> groupAmountsByCategory(List<Consume> consumes, Context context) {
        LinkedHashMap<String, BigDecimal> amounts = new LinkedHashMap<>();
        String noCategory = context.getString(R.string.consumption_no_category);
        for (Consume consume : consumes) {
            // Names are the keys, so two categories with the same name merge into one total.
            String name = consume.expense_category != null ? consume.expense_category.name : noCategory;
            BigDecimal sum = amounts.get(name);
            // LinkedHashMap keeps the order in which names first appear. For example, Rent 100, an
            // uncategorised 30 and Rent 50 give Rent=150 first, then the no-category label with
            // 30.
            amounts.put(name, sum == null ? consume.amount : sum.add(consume.amount));
        }
        return amounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.amount.toString());
        dest.writeLong(this.date.getTime());
        dest.writeString(this.description);
        dest.writeParcelable(this.expense_category, flags);
        dest.writeParcelable(this.photo_versions, flags);
    }
}
