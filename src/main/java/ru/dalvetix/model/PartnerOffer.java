/*
 * A partner offer that is both an ActiveAndroid table row and a LoganSquare JSON object. Each
 * public field maps to a column and, under NONPRIVATE_FIELDS, to a JSON field of the same name.
 * The JSON mapper fills the fields from server data, and saving then stores them, keyed uniquely
 * by the offer id. equals and hashCode both use the superclass result plus every field, so they
 * stay consistent with each other.
 */
package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "PartnerOffer")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PartnerOffer extends Model implements Serializable {

    /**
     * With the unique OfferId column set to REPLACE, saving a second offer with an existing id
     * overwrites the stored row instead of failing. The value -1 marks an offer whose id has not
     * been set.
     */
    @Column(name = "OfferId",
            onUniqueConflict = Column.ConflictAction.REPLACE,
            unique = true)
    public int id = -1;

    @Column(name = "PartnerName")
    public String partner_name;

    @Column(name = "Banner")
    public String banner;

    /**
     * Integer rather than int, so an absent discount stays null and is distinct from a discount of
     * 0.
     */
    @Column(name = "Discount")
    public Integer discount;

    @Column(name = "Promocode")
    public String promocode;

    @Column(name = "UrlToBuy")
    public String url_to_buy;

    @Column(name = "Phones")
    public ArrayList<String> phones;

    @Column(name = "Urls")
    public ArrayList<String> urls;

    @Column(name = "Emails")
    public ArrayList<String> emails;

    @Column(name = "Description")
    public String description;

    @Column(name = "IsRead")
    public boolean is_read;

    @Column(name = "UseStorage")
    public boolean use_storage;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || PartnerOffer.class != o.getClass())
            return false;
        // super.equals is checked before any field, so two offers with identical fields can still
        // be unequal if the Model base comparison differs.
        if (!super.equals(o))
            return false;

        PartnerOffer that = (PartnerOffer) o;

        if (id != that.id)
            return false;
        if (is_read != that.is_read)
            return false;
        if (use_storage != that.use_storage)
            return false;
        if (partner_name != null ? !partner_name.equals(that.partner_name) : that.partner_name != null)
            return false;
        if (banner != null ? !banner.equals(that.banner) : that.banner != null)
            return false;
        if (discount != null ? !discount.equals(that.discount) : that.discount != null)
            return false;
        if (promocode != null ? !promocode.equals(that.promocode) : that.promocode != null)
            return false;
        if (url_to_buy != null ? !url_to_buy.equals(that.url_to_buy) : that.url_to_buy != null)
            return false;
        if (phones != null ? !phones.equals(that.phones) : that.phones != null)
            return false;
        if (urls != null ? !urls.equals(that.urls) : that.urls != null)
            return false;
        if (emails != null ? !emails.equals(that.emails) : that.emails != null)
            return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds each field into the running hash with multiplier 31. For example, a super hash of
        // 1 and an id of 5 give 31*1+5 = 36 before partner_name is added. Null fields contribute
        // 0, and booleans contribute 1 or 0.
        result = 31 * result + id;
        result = 31 * result + (partner_name != null ? partner_name.hashCode() : 0);
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (discount != null ? discount.hashCode() : 0);
        result = 31 * result + (promocode != null ? promocode.hashCode() : 0);
        result = 31 * result + (url_to_buy != null ? url_to_buy.hashCode() : 0);
        result = 31 * result + (phones != null ? phones.hashCode() : 0);
        result = 31 * result + (urls != null ? urls.hashCode() : 0);
        result = 31 * result + (emails != null ? emails.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (is_read ? 1 : 0);
        result = 31 * result + (use_storage ? 1 : 0);
        return result;
    }
}
