/*
 * Holds one bookable service with its name, prices, duration, ids and currency, exposed through
 * IService and moved between components by JSON, Parcelable or Serializable. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order, with the two
 * prices sent as strings. equals and hashCode use the same eight fields and skip
 * price_with_discount, group_id and loyalty_program_discount. clone builds a new instance and
 * copies each field by hand.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EventService implements IService, Serializable, Cloneable, Parcelable {
	public String name;
	/**
	 * Both prices start at ZERO so that writeToParcel's toString calls have a value when no price
	 * was ever set.
	 */
	public BigDecimal price = BigDecimal.ZERO;
	public BigDecimal price_with_discount = BigDecimal.ZERO;
	public int service_id;
	public int discount_id;
	public float duration;
	public String currency_name;
	public String description;
	public int master_kind_id;
	public int group_id;
	public int loyalty_program_discount;

	/**
	 * Android calls createFromParcel to rebuild an instance from data written by writeToParcel.
	 */
	public static final Creator<EventService> CREATOR = new Creator<EventService>() {

		@Override
		public EventService createFromParcel(Parcel parcel) {
			return new EventService(parcel);
		}

		@Override
		public EventService[] newArray(int size) {
			return new EventService[size];
		}
	};

	public EventService() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; reordering either side mixes up the fields.
	 */
	public EventService(Parcel parcel) {
		name = parcel.readString();
		// BigDecimal's string form keeps the scale, so "12.50" comes back as 12.50 and not 12.5.
		price = new BigDecimal(parcel.readString());
		price_with_discount = new BigDecimal(parcel.readString());
		duration = parcel.readFloat();
		service_id = parcel.readInt();
		discount_id = parcel.readInt();
		currency_name = parcel.readString();
		master_kind_id = parcel.readInt();
		group_id = parcel.readInt();
		description = parcel.readString();
		loyalty_program_discount = parcel.readInt();
	}

	/**
	 * Only the values IService has getters for are copied from an arbitrary service; the discount
	 * fields come only from another EventService and otherwise stay at ZERO and 0.
	 */
	public EventService(IService oldService) {
		name = oldService.getName();
		price = oldService.getPrice();
		duration = oldService.getDuration();
		service_id = oldService.getServiceId();
		currency_name = oldService.getCurrencyName();
		description = oldService.getDescription();
		master_kind_id = oldService.getMasterKindId();
		if (oldService instanceof EventService) {
			EventService eventService = (EventService) oldService;
			price_with_discount = eventService.price_with_discount;
			discount_id = eventService.discount_id;
            loyalty_program_discount = eventService.loyalty_program_discount;
		}
	}

	@Override
	public int getServiceId() {
		return service_id;
	}

	@Override
	public float getDuration() {
		return duration;
	}

	@Override
	public void setDuration(float duration) {
		this.duration = duration;
	}

	@Override
	public void setGroupId(int groupId) {
		this.group_id = groupId;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setPrice(BigDecimal price) {
		this.price = price;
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
	public void setServiceId(int serviceId) {
		service_id = serviceId;
	}

	@Override
	public String getCurrencyName() {
		return currency_name;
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
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class match, so a subclass instance never equals an EventService.
		if (o == null || EventService.class != o.getClass()) {
			return false;
		}

		EventService that = (EventService) o;

		// BigDecimal.equals also compares scale: 10.0 and 10.00 make two services unequal.
		if (price != null ? !price.equals(that.price) : that.price != null) {
			return false;
		}
		// Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
		if (Float.compare(that.duration, duration) != 0) {
			return false;
		}
		if (service_id != that.service_id) {
			return false;
		}
		if (discount_id != that.discount_id) {
			return false;
		}
		if (master_kind_id != that.master_kind_id) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		// Compares the raw field, so a null description differs from "" even though getDescription
		// returns "" for both.
		if (description != null ? !description.equals(that.description) : that.description != null) {
			return false;
		}
		return !(currency_name != null ? !currency_name.equals(that.currency_name) : that.currency_name != null);

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (price != null ? price.hashCode() : 0);
		// -0.0f == +0.0f holds, so both zeros hash as 0; equals still tells them apart, which
		// hashCode allows.
		result = 31 * result + (duration != +0.0f ? Float.floatToIntBits(duration) : 0);
		result = 31 * result + service_id;
		result = 31 * result + discount_id;
		result = 31 * result + (currency_name != null ? currency_name.hashCode() : 0);
		result = 31 * result + master_kind_id;
		return result;
	}

	@Override
	public Object clone() {
		// Built with the no-arg constructor rather than super.clone; the BigDecimal and String
		// values are shared, which is harmless since both are immutable.
		EventService clone = new EventService();
		clone.name = name;
		clone.price = price;
		clone.service_id = service_id;
		clone.discount_id = discount_id;
		clone.duration = duration;
		clone.currency_name = currency_name;
		clone.description = description;
		clone.master_kind_id = master_kind_id;
		clone.price_with_discount = price_with_discount;
		clone.group_id = group_id;
		clone.loyalty_program_discount = loyalty_program_discount;
		return clone;
	}

	@Override
	public String getDescription() {
        // Callers never get null: null and "" both come back as "".
        return !TextUtils.isEmpty(description) ? description : "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		// Requires price and price_with_discount to be non-null; setPrice(null) would make this
		// throw.
		parcel.writeString(price.toString());
		parcel.writeString(price_with_discount.toString());
		parcel.writeFloat(duration);
		parcel.writeInt(service_id);
		parcel.writeInt(discount_id);
		parcel.writeString(currency_name);
		parcel.writeInt(master_kind_id);
		parcel.writeInt(group_id);
		parcel.writeString(description);
		parcel.writeInt(loyalty_program_discount);
	}

	@Override
	public int getMasterKindId() {
		return master_kind_id;
	}
}
