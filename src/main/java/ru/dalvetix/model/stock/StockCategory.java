package ru.dalvetix.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Модель категории
 */
@Table(name = "StockCategory")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class StockCategory extends Model implements Parcelable {
    /**
     * Необходимая реализация {@link android.os.Parcelable}
     */
    public static final Creator<StockCategory> CREATOR = new Creator() {
        /**
         * Создание экземпляра модели категории по полученному параметру
         *
         * @return экземпляр
         */
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Field order is set by the Parcel constructor and must match writeToParcel.
            return new StockCategory(parcel);
        }

        /**
         * Создание массива новых категорий
         *
         * @param count размер массива
         *
         * @return определенный массив
         */
        @Override
        public Object[] newArray(int count) {
            return new StockCategory[count];
        }
    };

    /**
     * ИД категории
     */
    @Column(name = "StockId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    /**
     * Признак Moiprofi
     */
    @Column(name = "Moiprofi")
    public boolean moiprofi;

    /**
     * Активна ли категория
     */
    @Column(name = "Active")
    public boolean active;

    /**
     * Наименование категории
     */
    @Column(name = "Name")
    public String name;

    /**
     * Пустой конструктор категории
     */
    public StockCategory() {
        // empty
    }

    /**
     * Конструктор категории из параметра {@link android.os.Parcel}
     */
    public StockCategory(Parcel parcel) {
        // The read order id, name, moiprofi, active must match writeToParcel, or fields shift into
        // each other.
        id = parcel.readInt();
        name = parcel.readString();
        // Any non-zero byte reads as true.
        moiprofi = parcel.readByte() != 0;
        active = parcel.readByte() != 0;
    }

    /**
     * Переопределение метода описания экземпляра категории
     */
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Необходимая реализация {@link android.os.Parcelable}
     *
     * @param out parcel
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must follow the same order the Parcel constructor reads. Booleans are written as 1 or 0.
        out.writeInt(id);
        out.writeString(name);
        out.writeByte((byte) (moiprofi ? 1 : 0));
        out.writeByte((byte) (active ? 1 : 0));
    }
}
