package ru.dalvetix.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Модель бренда
 */
@Table(name = "StockBrand")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StockBrand extends Model implements Parcelable {
    /**
     * Необходимая реализация {@link android.os.Parcelable}
     */
    public static final Creator<StockBrand> CREATOR = new Creator() {
        /**
         * Создание экземпляра бренда при восстановлении его из параметра {@link android.os.Parcel}
         *
         * @return экземпляр модели бренда
         */
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Field order is set by the Parcel constructor and must match writeToParcel.
            return new StockBrand(parcel);
        }

        /**
         * Создание массива брендов
         *
         * @param count размер массива
         *
         * @return массив заданной длины
         */
        @Override
        public Object[] newArray(int count) {
            return new StockBrand[count];
        }
    };

    /**
     * ИД бренда
     */
    @Column(name = "BrandId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    /**
     * Активен ли бренд
     */
    @Column(name = "Active")
    public boolean active;

    /**
     * Признак Moiprofi
     */
    @Column(name = "Moiprofi")
    public boolean moiprofi;

    /**
     * Наименование бренда
     */
    @Column(name = "Name")
    public String name;

    /**
     * Пустой конструктор экземпляра бренда
     */
    public StockBrand() {
        // empty
    }

    /**
     * Конструктор экземпляра бренда из параметра {@link android.os.Parcel}
     */
    public StockBrand(Parcel parcel) {
        // The read order id, name, moiprofi, active must match writeToParcel exactly, or later
        // fields read the wrong data.
        id = parcel.readInt();
        name = parcel.readString();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        moiprofi = parcel.readByte() != 0;
        active = parcel.readByte() != 0;
    }

    /**
     * Переопределение метода описания экземпляра бренда
     */
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Сравнение объекта с текущей моделью бренда
     *
     * @param object объект для сравнения
     *
     * @return результат операции сравнения
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // The exact class is compared, so a subclass instance is never equal to a StockBrand.
        if (object == null || StockBrand.class != object.getClass()) {
            return false;
        }

        StockBrand brand = (StockBrand) object;

        // Only id and name decide equality, so brands that differ only in active or moiprofi are
        // equal.
        if (id != brand.id) {
            return false;
        }

        return name != null ? name.equals(brand.name) : brand.name == null;

    }

    /**
     * Хеш-код по ИД и наименованию
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals. For id 5 and a null name: (961 + 5) * 31 = 29946.
        int result = 31 * 31 + id;
        return 31 * result + (name != null ? name.hashCode() : 0);
    }

    /**
     * Необходимая реализация {@link android.os.Parcelable}
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must stay the same as the read order in the Parcel constructor.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeByte((byte)(moiprofi ? 1 : 0));
        parcel.writeByte((byte)(active ? 1 : 0));
    }
}
