/*
 * Stock item model kept in three forms: ActiveAndroid table columns, LoganSquare JSON fields taken
 * from every non-private field, and an Android Parcel. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, because a Parcel is read back by position.
 * getUnitName and getUnitLabel map the Unit enum to string resources for display, while
 * UnitConverter turns a Unit into its constant name for JSON. equals and hashCode cover every
 * mapped field on top of the Model base class.
 */
package ru.dalvetix.model.stock;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.leeloostore.R;

import java.math.BigDecimal;
import java.util.Date;

import com.activeandroid.Model;

/**
 * Модель элемента склада
 */
@Table(name = "StockItem")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StockItem extends Model implements Parcelable {

    /**
     * Единица измерения
     */
    public enum Unit {
        /**
         * Constant names are the JSON text through UnitConverter, so renaming one changes what the
         * parser accepts. Their order sets the ordinal written to a Parcel. pc, with ordinal 0, is
         * the field default and falls to the default case in both label methods.
         */
        pc,
        unit,
        kg,
        g,
        l,
        ml,
        mcl,
        mg,
        m,
        cm,
        pkg,
        vial,
        pair,
        tube,
        roll,
        cert
    }

    /**
     * Rebuilds items through the Parcel constructor and gives Android typed arrays of the right
     * size.
     */
    public static final Creator<StockItem> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new StockItem(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new StockItem[size];
        }
    };

    /**
     * These defaults stay when a JSON key is absent: unit pc, zero prices and dates at epoch
     * millisecond 0.
     */
    @JsonField(typeConverter = UnitConverter.class)
    @Column(name = "Unit")
    public Unit unit = Unit.pc;

    @Column(name = "Price")
    public BigDecimal price = BigDecimal.ZERO;

    @Column(name = "TotalPrice")
    public BigDecimal total_price = BigDecimal.ZERO;

    @Column(name = "CreatedAt")
    public Date created_at = new Date(0);

    @Column(name = "UpdatedAt")
    public Date updated_at = new Date(0);

    /**
     * Server id, indexed and unique; saving an item whose id already has a row replaces that row
     * instead of failing on the conflict.
     */
    @Column(name = "StockItemId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "StockId")
    public int stock_id;

    @Column(name = "StockName")
    public String stock_name;

    @Column(name = "CategoryId")
    public int stock_item_category_id;

    @Column(name = "CategoryName")
    public String stock_item_category_name;

    @Column(name = "BrandId")
    public int stock_item_brand_id;

    @Column(name = "BrandName")
    public String stock_item_brand_name;

    @Column(name = "VendorCode")
    public String vendor_code;

    @Column(name = "Description")
    public String description;

    @Column(name = "Quantity")
    public int quantity;

    @Column(name = "Active")
    public boolean active;

    public StockItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so moving a line in either method shifts
     * every later value. Unit comes back from its ordinal (2 gives Unit.kg), prices from their
     * decimal text such as "12.50", and dates from epoch milliseconds.
     */
    public StockItem(Parcel parcel) {

        id = parcel.readInt();
        name = parcel.readString();
        stock_id = parcel.readInt();
        stock_name = parcel.readString();
        stock_item_category_id = parcel.readInt();
        stock_item_category_name = parcel.readString();
        stock_item_brand_id = parcel.readInt();
        stock_item_brand_name = parcel.readString();
        vendor_code = parcel.readString();
        description = parcel.readString();
        quantity = parcel.readInt();
        // The boolean travels as one byte: 1 for true, 0 for false.
        active = parcel.readByte() != 0;
        unit = StockItem.Unit.values()[parcel.readInt()];
        price = new BigDecimal(parcel.readString());
        total_price = new BigDecimal(parcel.readString());
        // updated_at comes before created_at here to match the write order.
        updated_at = new Date(parcel.readLong());
        created_at = new Date(parcel.readLong());

    }

    /**
     * Static, so it can name any Unit, not only this item's. pc and any value not listed take the
     * default resource. Needs a non-null unit, because a switch on a null enum throws
     * NullPointerException.
     */
    public static String getUnitName(Context context, Unit unit) {
        int resId;
        switch (unit) {
            case unit:
                resId = R.string.unit_name_unit;
                break;
            case kg:
                resId = R.string.unit_name_kg;
                break;
            case g:
                resId = R.string.unit_name_g;
                break;
            case l:
                resId = R.string.unit_name_l;
                break;
            case ml:
                resId = R.string.unit_name_ml;
                break;
            case mcl:
                resId = R.string.unit_name_mcl;
                break;
            case mg:
                resId = R.string.unit_name_mg;
                break;
            case m:
                resId = R.string.unit_name_m;
                break;
            case cm:
                resId = R.string.unit_name_cm;
                break;
            case pkg:
                resId = R.string.unit_name_pkg;
                break;
            case vial:
                resId = R.string.unit_name_vial;
                break;
            case pair:
                resId = R.string.unit_name_pair;
                break;
            case tube:
                resId = R.string.unit_name_tube;
                break;
            case roll:
                resId = R.string.unit_name_roll;
                break;
            case cert:
                resId = R.string.unit_name_cert;
                break;
            default:
                resId = R.string.unit_name_pc;
                break;
        }
        return context.getString(resId);
    }

    /**
     * Uses the same switch as getUnitName, but for this item's own unit and the label resources.
     * unit maps to unit_one_unit, and pc falls to unit_one_item.
     */
    public String getUnitLabel(Context context) {
        int resId;
        switch (unit) {
            case unit:
                resId = R.string.unit_one_unit;
                break;
            case kg:
                resId = R.string.unit_kg;
                break;
            case g:
                resId = R.string.unit_g;
                break;
            case l:
                resId = R.string.unit_l;
                break;
            case ml:
                resId = R.string.unit_ml;
                break;
            case mcl:
                resId = R.string.unit_mcl;
                break;
            case mg:
                resId = R.string.unit_mg;
                break;
            case m:
                resId = R.string.unit_m;
                break;
            case cm:
                resId = R.string.unit_cm;
                break;
            case pkg:
                resId = R.string.unit_pkg;
                break;
            case vial:
                resId = R.string.unit_vial;
                break;
            case pair:
                resId = R.string.unit_pair;
                break;
            case tube:
                resId = R.string.unit_tube;
                break;
            case roll:
                resId = R.string.unit_roll;
                break;
            case cert:
                resId = R.string.unit_cert;
                break;
            default:
                resId = R.string.unit_one_item;
                break;
        }
        return context.getString(resId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StockItem.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StockItem that = (StockItem) o;

        if (id != that.id) return false;
        if (stock_id != that.stock_id) return false;
        if (stock_item_category_id != that.stock_item_category_id) return false;
        if (stock_item_brand_id != that.stock_item_brand_id) return false;
        if (quantity != that.quantity) return false;
        if (active != that.active) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (stock_name != null ? !stock_name.equals(that.stock_name) : that.stock_name != null)
            return false;
        if (stock_item_category_name != null ? !stock_item_category_name.equals(that.stock_item_category_name) : that.stock_item_category_name != null)
            return false;
        if (stock_item_brand_name != null ? !stock_item_brand_name.equals(that.stock_item_brand_name) : that.stock_item_brand_name != null)
            return false;
        if (vendor_code != null ? !vendor_code.equals(that.vendor_code) : that.vendor_code != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (unit != that.unit) return false;
        if (price != null ? !price.equals(that.price) : that.price != null) return false;
        if (total_price != null ? !total_price.equals(that.total_price) : that.total_price != null)
            return false;
        if (created_at != null ? !created_at.equals(that.created_at) : that.created_at != null)
            return false;
        return updated_at != null ? updated_at.equals(that.updated_at) : that.updated_at == null;

    }

    @Override
    public int hashCode() {
        // Combines Model's hash with every field compared in equals, using the 31 multiplier, so
        // equal items hash alike. BigDecimal.hashCode also depends on scale, which keeps it in
        // line with equals.
        int result = super.hashCode();
        result = 31 * result + id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + stock_id;
        result = 31 * result + (stock_name != null ? stock_name.hashCode() : 0);
        result = 31 * result + stock_item_category_id;
        result = 31 * result + (stock_item_category_name != null ? stock_item_category_name.hashCode() : 0);
        result = 31 * result + stock_item_brand_id;
        result = 31 * result + (stock_item_brand_name != null ? stock_item_brand_name.hashCode() : 0);
        result = 31 * result + (vendor_code != null ? vendor_code.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + quantity;
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (total_price != null ? total_price.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (created_at != null ? created_at.hashCode() : 0);
        result = 31 * result + (updated_at != null ? updated_at.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(stock_id);
        parcel.writeString(stock_name);
        parcel.writeInt(stock_item_category_id);
        parcel.writeString(stock_item_category_name);
        parcel.writeInt(stock_item_brand_id);
        parcel.writeString(stock_item_brand_name);
        parcel.writeString(vendor_code);
        parcel.writeString(description);
        parcel.writeInt(quantity);
        parcel.writeByte((byte) (active ? 1 : 0));
        // The ordinal reads back correctly only with the same enum order the writer used.
        parcel.writeInt(unit != null ? unit.ordinal() : 0);
        parcel.writeString(price != null ? price.toString() : "0");
        parcel.writeString(total_price != null ? total_price.toString() : "0");
        parcel.writeLong(updated_at != null ? updated_at.getTime() : 0);
        parcel.writeLong(created_at != null ? created_at.getTime() : 0);

    }

    /**
     * Converts a Unit to and from the JSON text of its constant name. getFromString throws
     * IllegalArgumentException for a string that names no constant; for example "KG" fails because
     * valueOf is case-sensitive.
     */
    public static class UnitConverter extends StringBasedTypeConverter<Unit> {

        @Override
        public Unit getFromString(String string) {
            return Unit.valueOf(string);
        }

        @Override
        public String convertToString(Unit unit) {
            return unit.name();
        }

    }

}
