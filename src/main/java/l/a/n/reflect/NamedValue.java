/*
 * Holds one name with its value, as FieldIterable produces. equals compares name and value through
 * AppUtils.equal and accepts only exactly this class. hashCode combines both parts, counting a
 * null part as 0, and getTypeName gives the value's runtime class name, or null for a null value.
 */
package l.a.n.reflect;

import app.util.AppUtils;

public class NamedValue {

    public String name;
    public Object value;

    public NamedValue(String name, Object value) {
        this.name  = name;
        this.value = value;
    }

    public String getTypeName() {
        return (this.value != null) ? this.value.getClass().getName() : null;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;

        if(other != null && NamedValue.class == other.getClass()) {
            NamedValue nvOther = (NamedValue) other;
            return AppUtils.equal(this.name, nvOther.name) && AppUtils.equal(this.value, nvOther.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;

        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.value != null ? this.value.hashCode() : 0);

        return result;
    }


}
