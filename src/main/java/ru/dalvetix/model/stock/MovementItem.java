/*
 * Models one stock movement. It is stored in its own table keyed by the server id, exchanged with
 * the server as JSON and passed between screens as a Parcelable. The parcel writes fields in a
 * fixed order that the Parcel constructor reads back: operation_type as its ordinal, total_price
 * as a decimal string and each date as epoch milliseconds, with Long.MIN_VALUE standing for null.
 * equals and hashCode use all thirteen fields.
 */
package ru.dalvetix.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Модель движения по складу: поступление, списание или продажа позиции, возможно привязанные к
 * сеансу и клиенту.
 */
@Table(name = "MovementItem")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MovementItem extends Model implements Parcelable {

    /**
     * Тип операции. The order is part of the intent and parcel format through ordinal(), and the
     * names are the JSON values through OperationTypeConverter.
     */
    public enum OperationType {
        income,
        outcome,
        outcome_sell
    }

    public static final Creator<MovementItem> CREATOR = new Creator<MovementItem>() {
        @Override
        public MovementItem createFromParcel(Parcel parcel) {
            return new MovementItem(parcel);
        }

        @Override
        public MovementItem[] newArray(int size) {
            return new MovementItem[size];
        }
    };

    /**
     * 0 for a movement not yet sent to the server.
     */
    @Column(name = "MovementId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    /**
     * The default income stays when the JSON has no operation_type key.
     */
    @JsonField(typeConverter = OperationTypeConverter.class)
    @Column(name = "OperationType")
    public OperationType operation_type = OperationType.income;

    @Column(name = "StockItemId", index = true)
    public int stock_item_id;

    @Column(name = "StockItemName")
    public String stock_item_name;

    @Column(name = "Quantity")
    public int quantity;

    /**
     * Starts at zero, but it becomes null after unparcelling a movement whose price was null.
     */
    @Column(name = "TotalPrice")
    public BigDecimal total_price = BigDecimal.ZERO;

    @Column(name = "Description")
    public String description;

    @Column(name = "Date")
    public Date date;

    @Column(name = "Datetime")
    public Date datetime;

    @Column(name = "CustomerId")
    public int customer_id;

    @Column(name = "CalendarEventId", index = true)
    public int calendar_event_id;

    @Column(name = "CreatedAt")
    public Date created_at;

    @Column(name = "UpdatedAt")
    public Date updated_at;

    public MovementItem() {
    }

    public MovementItem(Parcel parcel) {
        id = parcel.readInt();
        // values() has three entries, so the stored ordinal must be 0 to 2, and any other value
        // throws ArrayIndexOutOfBoundsException.
        operation_type = OperationType.values()[parcel.readInt()];
        stock_item_id = parcel.readInt();
        stock_item_name = parcel.readString();
        quantity = parcel.readInt();
        // Read as a string so that null and scale survive: "12.50" returns as 12.50, and a null
        // price returns as null.
        String price = parcel.readString();
        total_price = price != null ? new BigDecimal(price) : null;
        description = parcel.readString();
        date = readDate(parcel);
        datetime = readDate(parcel);
        customer_id = parcel.readInt();
        calendar_event_id = parcel.readInt();
        created_at = readDate(parcel);
        updated_at = readDate(parcel);
    }

    private static Date readDate(Parcel parcel) {
        long time = parcel.readLong();
        // Long.MIN_VALUE is the null marker written by writeDate, and any other value becomes a
        // Date. For example, 0 gives the epoch instant.
        return time != Long.MIN_VALUE ? new Date(time) : null;
    }

    private static void writeDate(Parcel parcel, Date date) {
        // Writing the marker for null keeps every date at exactly one long, so the reads stay
        // aligned.
        parcel.writeLong(date != null ? date.getTime() : Long.MIN_VALUE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        // operation_type must be non-null here, since ordinal() is called on it.
        parcel.writeInt(operation_type.ordinal());
        parcel.writeInt(stock_item_id);
        parcel.writeString(stock_item_name);
        parcel.writeInt(quantity);
        // The order of these writes must match the reads in the Parcel constructor one for one.
        parcel.writeString(total_price != null ? total_price.toString() : null);
        parcel.writeString(description);
        writeDate(parcel, date);
        writeDate(parcel, datetime);
        parcel.writeInt(customer_id);
        parcel.writeInt(calendar_event_id);
        writeDate(parcel, created_at);
        writeDate(parcel, updated_at);
    }

    /**
     * Compares the values, so an edited movement no longer equals (or hashes like) its original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check rather than instanceof, so an instance of a subclass never equals a
        // MovementItem.
        if (o == null || MovementItem.class != o.getClass()) return false;
        MovementItem that = (MovementItem) o;
        // The Model row id is not compared, so a saved row and an unsaved copy with the same
        // values are equal.
        return id == that.id && stock_item_id == that.stock_item_id && quantity == that.quantity
                && customer_id == that.customer_id && calendar_event_id == that.calendar_event_id
                && operation_type == that.operation_type
                && Objects.equals(stock_item_name, that.stock_item_name)
                && Objects.equals(total_price, that.total_price)
                && Objects.equals(description, that.description)
                && Objects.equals(date, that.date) && Objects.equals(datetime, that.datetime)
                && Objects.equals(created_at, that.created_at) && Objects.equals(updated_at, that.updated_at);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal movements hash alike. Changing a
        // field after putting the item in a HashSet means the set can no longer find it.
        return Objects.hash(id, operation_type, stock_item_id, stock_item_name, quantity, total_price,
                description, date, datetime, customer_id, calendar_event_id, created_at, updated_at);
    }

    public static class OperationTypeConverter extends StringBasedTypeConverter<OperationType> {

        @Override
        public OperationType getFromString(String string) {
            // valueOf is case-sensitive and throws IllegalArgumentException for unknown text such
            // as "Income".
            return OperationType.valueOf(string);
        }

        @Override
        public String convertToString(OperationType type) {
            return type.name();
        }
    }
}
