/*
 * Number backed by its text, parsed on each conversion. Equality and hashing use the text, so "1"
 * and "1.0" are unequal.
 */
package app.userx.core;

import java.math.BigDecimal;

public final class StringNumber extends Number {
    public final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    /**
     * Tries int, then a long cast down to its low 32 bits, then BigDecimal. Example: "4294967297"
     * gives 1, and "2.9" gives 2 via BigDecimal. Non-numeric text throws NumberFormatException.
     */
    @Override public int intValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(value);
            } catch (NumberFormatException nfe) {
            }
            return new BigDecimal(value).intValue();
        }
    }
    /**
     * Falls back to BigDecimal for text Long rejects; for example "1e3" yields 1000.
     */
    @Override public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
        }
        return new BigDecimal(value).longValue();
    }
    @Override public float floatValue() {
        return Float.parseFloat(value);
    }
    @Override public double doubleValue() {
        return Double.parseDouble(value);
    }
    @Override public String toString() {
        return value;
    }

    @Override public int hashCode() {
        return value.hashCode();
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof StringNumber) {
            StringNumber that = (StringNumber)obj;
            return this.value == that.value || this.value.equals(that.value);
        }
        return false;
    }
}
