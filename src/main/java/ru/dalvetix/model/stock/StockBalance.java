/*
 * StockBalance carries one stock item's figures for a date. These are opening and closing
 * quantities, incoming and outgoing quantities, prices and movement counts, each in an actual and
 * an expected variant, plus the list of movements. Only fields marked @JsonField are mapped to
 * JSON, and every field here carries one, so all of them take part in parsing and serialization.
 * equals and hashCode cover the same full set of fields, so two balances are equal only when every
 * figure, string, date and movement list matches.
 */
package ru.dalvetix.model.stock;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.ANNOTATIONS_ONLY)
public class StockBalance {
    @JsonField(name = "id")
    public int id;

    @JsonField(name = "stock_item_id")
    public int stockItemId;

    /**
     * Parsed and written through LoganSquare's registered Date converter, unlike createdAt and
     * updatedAt, which keep the raw JSON strings.
     */
    @JsonField(name = "date")
    public Date date;

    @JsonField(name = "created_at")
    public String createdAt;

    @JsonField(name = "updated_at")
    public String updatedAt;

    @JsonField(name = "quantity_before")    // Остаток на начало дня
    public int quantityBefore;

    @JsonField(name = "debit_quantity")     // приход
    public int debitQuantity;

    @JsonField(name = "credit_quantity")     // расход
    public int creditQuantity;

    @JsonField(name = "quantity_after")      // остаток на конец дня
    public int quantityAfter;

    /**
     * Prices are held as int, so any fractional part in the JSON value does not survive parsing.
     */
    @JsonField(name = "debit_total_price")
    public int debitTotalPrice;

    @JsonField(name = "credit_total_price")
    public int creditTotalPrice;

    @JsonField(name = "credit_movements_count")
    public int creditMovementsCount;

    @JsonField(name = "debit_movements_count")
    public int debitMovementsCount;

    @JsonField(name = "movements_count")
    public int movementsCount;

    @JsonField(name = "expected_quantity_before")   // Ожидаемый остаток на начало дня
    public int expectedQuantityBefore;

    @JsonField(name = "expected_debit_quantity")    // Ожидаемый приход
    public int expectedDebitQuantity;

    @JsonField(name = "expected_credit_quantity")   // Ожидаемый расход
    public int expectedCreditQuantity;

    @JsonField(name = "expected_quantity_after")    // Ожидаемый остаток на конец дня
    public int expectedQuantityAfter;

    @JsonField(name = "expected_debit_total_price")
    public int expectedDebitTotalPrice;

    @JsonField(name = "expected_credit_total_price")
    public int expectedCreditTotalPrice;

    @JsonField(name = "expected_credit_movements_count")
    public int expectedCreditMovementsCount;

    @JsonField(name = "expected_debit_movements_count")
    public int expectedDebitMovementsCount;

    @JsonField(name = "expected_movements_count")
    public int expectedMovementsCount;

    @JsonField(name = "total_movements_count")
    public int totalMovementsCount;


    /**
     * The mapper fills this with an ArrayList, or sets it to null when the JSON value is not an
     * array. An element that was not a JSON object is stored as null.
     */
    @JsonField(name = "stock_movements")
    public List<MovementItem> stockMovements;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes rather than using instanceof means an instance of a subclass is
        // never equal to a StockBalance.
        if (o == null || StockBalance.class != o.getClass()) return false;

        StockBalance that = (StockBalance) o;

        if (id != that.id) return false;
        if (stockItemId != that.stockItemId) return false;
        if (quantityBefore != that.quantityBefore) return false;
        if (debitQuantity != that.debitQuantity) return false;
        if (creditQuantity != that.creditQuantity) return false;
        if (quantityAfter != that.quantityAfter) return false;
        if (debitTotalPrice != that.debitTotalPrice) return false;
        if (creditTotalPrice != that.creditTotalPrice) return false;
        if (creditMovementsCount != that.creditMovementsCount) return false;
        if (debitMovementsCount != that.debitMovementsCount) return false;
        if (movementsCount != that.movementsCount) return false;
        if (expectedQuantityBefore != that.expectedQuantityBefore) return false;
        if (expectedDebitQuantity != that.expectedDebitQuantity) return false;
        if (expectedCreditQuantity != that.expectedCreditQuantity) return false;
        if (expectedQuantityAfter != that.expectedQuantityAfter) return false;
        if (expectedDebitTotalPrice != that.expectedDebitTotalPrice) return false;
        if (expectedCreditTotalPrice != that.expectedCreditTotalPrice) return false;
        if (expectedCreditMovementsCount != that.expectedCreditMovementsCount) return false;
        if (expectedDebitMovementsCount != that.expectedDebitMovementsCount) return false;
        if (expectedMovementsCount != that.expectedMovementsCount) return false;
        if (totalMovementsCount != that.totalMovementsCount) return false;
        // Dates compare by their millisecond value through Date.equals, and two null dates count
        // as equal.
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
            return false;
        if (updatedAt != null ? !updatedAt.equals(that.updatedAt) : that.updatedAt != null)
            return false;
        // List.equals compares element by element in order. The same movements in a different
        // order make two balances unequal, and a null list differs from an empty one.
        return stockMovements != null ? stockMovements.equals(that.stockMovements) : that.stockMovements == null;
    }

    @Override
    public int hashCode() {
        // Starts from id, then for each further field multiplies by 31 and adds that field's hash,
        // with null objects adding 0 and int overflow wrapping. For example, id 1 and stockItemId
        // 2 give 31*1+2 = 33, and a null date then gives 33*31+0 = 1023.
        int result = id;
        result = 31 * result + stockItemId;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + quantityBefore;
        result = 31 * result + debitQuantity;
        result = 31 * result + creditQuantity;
        result = 31 * result + quantityAfter;
        result = 31 * result + debitTotalPrice;
        result = 31 * result + creditTotalPrice;
        result = 31 * result + creditMovementsCount;
        result = 31 * result + debitMovementsCount;
        result = 31 * result + movementsCount;
        result = 31 * result + expectedQuantityBefore;
        result = 31 * result + expectedDebitQuantity;
        result = 31 * result + expectedCreditQuantity;
        result = 31 * result + expectedQuantityAfter;
        result = 31 * result + expectedDebitTotalPrice;
        result = 31 * result + expectedCreditTotalPrice;
        result = 31 * result + expectedCreditMovementsCount;
        result = 31 * result + expectedDebitMovementsCount;
        result = 31 * result + expectedMovementsCount;
        result = 31 * result + totalMovementsCount;
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        // The list's hash depends on element order, matching equals, so reordered movements
        // generally change the hash too.
        result = 31 * result + (stockMovements != null ? stockMovements.hashCode() : 0);
        return result;
    }
}
