/*
 * Holds one service entry in public fields that the JSON mapper reads and writes directly, and
 * exposes them through the IService accessors. Most accessors just get or set a field. The
 * exceptions are getDescription, which treats an empty description as absent, and equals, which
 * compares id, duration, price value and name.
 */
package ru.dalvetix.model;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * NONPRIVATE_FIELDS makes LoganSquare map every non-private field, which is why the data fields
 * are public and carry the JSON key names.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ContactService implements IService, Serializable {

    public int id;
    public String name;
    public String description;

    public int group_id;

    public String currency_name;
    public ArrayList<Discount> active_discounts;
    public int master_kind_id;
    public float duration;
    public BigDecimal price;


    @Override
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public void setGroupId(int groupId) {
        this.group_id = groupId;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getServiceId() {
        return id;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        // Both an empty string and null come back as null, so callers and the serializer see a
        // single "no description" case.
        return !TextUtils.isEmpty(description) ? description : null;
    }

    @Override
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Override
    public void setServiceId(int serviceId) {
        this.id = serviceId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public int getGroupId() {
        return group_id;
    }

    @Override
    public int getMasterKindId() {
        return master_kind_id;
    }

    @Override
    public String getCurrencyName() {
        return currency_name;
    }

    @Override
    public boolean equals(Object o){
        // isInstance also accepts subclasses of ContactService.
        if (o == null || !ContactService.class.isInstance(o)){
            return false;
        }

        ContactService s = ((ContactService)o);
        if (s.id != id) return false;
        if (s.duration != duration) return false;
        // compareTo ignores scale, so prices of 10.0 and 10.00 count as equal, whereas
        // BigDecimal.equals would reject them. Two null prices also match.
        if (price == null ? s.price != null : (s.price == null || s.price.compareTo(price) != 0)) return false;
        // Group, description, currency, discounts and master kind take no part in equality.
        if (!s.name.equals(name)) return false;
        return true;
    }
}
