/*
 * Holds one discount offer as read from JSON, and lets it travel in Android Parcels and work as a
 * key in hash-based collections. The generated JSON mapper fills its public fields, while
 * writeToParcel and the Parcel constructor copy them in one fixed shared order. equals and
 * hashCode cover every field, so two instances match only when all their data match, including the
 * order of the slot list. The nested DiscountSlot pairs a date with an int slot and sorts by a
 * string key.
 */
package ru.dalvetix.model.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;

import ru.dalvetix.model.DaySlotMap;
import ru.dalvetix.model.marketplace.MarketMaster;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class CatalogDiscount implements Parcelable
{
	public int id;
	public BigDecimal price_kopeks;
	public Date begins_at;
	public Date ends_at;
	public String description;
	public DaySlotMap act_slots;
	public ArrayList<DiscountSlot> discounted_free_slots;
	public DiscountPhotoVersions photo_versions;
	public CatalogService service;
	public MarketMaster master;
	
	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || CatalogDiscount.class != o.getClass()) return false;
		
		CatalogDiscount discount = (CatalogDiscount)o;
		if(id != discount.id) return false;
		if(price_kopeks != null ? !price_kopeks.equals(discount.price_kopeks) : discount.price_kopeks != null)
			return false;
		if(begins_at != null ? !begins_at.equals(discount.begins_at) : discount.begins_at != null) return false;
		if(ends_at != null ? !ends_at.equals(discount.ends_at) : discount.ends_at != null) return false;
		if(act_slots != null ? !act_slots.equals(discount.act_slots) : discount.act_slots != null) return false;
		// List equality depends on order, so the same slots in a different order make two
		// discounts unequal.
		if(discounted_free_slots != null ? !discounted_free_slots.equals(discount.discounted_free_slots) :
			   discount.discounted_free_slots != null)
		{
			return false;
		}
		if(description != null ? !description.equals(discount.description) : discount.description != null)
			return false;
		if(service != null ? !service.equals(discount.service) : discount.service != null) return false;
		if(master != null ? !master.equals(discount.master) : discount.master != null) return false;
		return photo_versions != null ?
			   photo_versions.equals(discount.photo_versions) :
			   discount.photo_versions == null;
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal objects get equal hashes.
		int result = id;
		result = 31 * result + (begins_at != null ? begins_at.hashCode() : 0);
		result = 31 * result + (ends_at != null ? ends_at.hashCode() : 0);
		result = 31 * result + (act_slots != null ? act_slots.hashCode() : 0);
		result = 31 * result + (discounted_free_slots != null ? discounted_free_slots.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (price_kopeks != null ? price_kopeks.hashCode() : 0);
		result = 31 * result + (service != null ? service.hashCode() : 0);
		result = 31 * result + (master != null ? master.hashCode() : 0);
		result = 31 * result + (photo_versions != null ? photo_versions.hashCode() : 0);
		return result;
	}
	
	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		// Dates travel as epoch milliseconds, and 0 marks a null date.
		dest.writeLong(begins_at != null ? begins_at.getTime() : 0);
		dest.writeLong(ends_at != null ? ends_at.getTime() : 0);
		dest.writeSerializable(act_slots);
		// writeTypedList accepts a null list, and createTypedArrayList on the reading side turns
		// it back into null.
		dest.writeTypedList(discounted_free_slots);
		dest.writeString(description);
		// Sent as its decimal string so no digits are lost. For example, 1500.50 becomes "1500.50"
		// and new BigDecimal rebuilds it with the same scale.
		dest.writeString(price_kopeks != null ? price_kopeks.toString() : null);
		dest.writeParcelable(service, flags);
		dest.writeParcelable(master, flags);
		dest.writeParcelable(photo_versions, flags);
	}
	
	public CatalogDiscount() {}
	
	public CatalogDiscount(Parcel in)
	{
		this.id = in.readInt();
		long tmpBegins_at = in.readLong();
		// Any value not above 0 becomes null, so an instant at or before the epoch also comes back
		// as null.
		this.begins_at = tmpBegins_at > 0 ? new Date(tmpBegins_at) : null;
		long tmpEnds_at = in.readLong();
		this.ends_at = tmpEnds_at > 0 ? new Date(tmpEnds_at) : null;
		// noinspection unchecked
		this.act_slots = (DaySlotMap)in.readSerializable();
		this.discounted_free_slots = in.createTypedArrayList(DiscountSlot.CREATOR);
		this.description = in.readString();
		String tmpPrice_kopeks = in.readString();
		this.price_kopeks = tmpPrice_kopeks != null ? new BigDecimal(tmpPrice_kopeks) : null;
		this.service = in.readParcelable(CatalogService.class.getClassLoader());
		this.master = in.readParcelable(CatalogDiscount.class.getClassLoader());
		this.photo_versions = in.readParcelable(CatalogDiscount.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<CatalogDiscount> CREATOR = new Parcelable.Creator<CatalogDiscount>()
	{
		@Override
		public CatalogDiscount createFromParcel(Parcel source)
		{
			return new CatalogDiscount(source);
		}
		
		@Override
		public CatalogDiscount[] newArray(int size) { return new CatalogDiscount[size]; }
	};
	
	/**
	 * A discounted slot as a date plus an int slot number. It orders by AppUtils.slotKey(date,
	 * slot), while equals and hashCode use the same two fields directly.
	 */
	@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
	public static class DiscountSlot implements Parcelable, Comparable
	{
		/**
		 * Defaults to the time of construction, so a slot parsed without a date still has one.
		 */
		public Date date = new Date();
		public int slot;
		
		@Override
		public int compareTo(Object object)
		{
			// Throws ClassCastException for any argument that is not a DiscountSlot.
			DiscountSlot another = (DiscountSlot)object;
			String key = AppUtils.slotKey(date, slot);
			String anotherKey = AppUtils.slotKey(another.date, another.slot);
			// The order comes from comparing the key strings character by character, not from
			// comparing the Date values.
			return key.compareTo(anotherKey);
		}
		
		@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || DiscountSlot.class != o.getClass()) return false;
			
			DiscountSlot slot1 = (DiscountSlot)o;
			if(slot != slot1.slot) return false;
			return date != null ? date.equals(slot1.date) : slot1.date == null;
		}
		
		@Override
		public int hashCode()
		{
			int result = date != null ? date.hashCode() : 0;
			result = 31 * result + slot;
			return result;
		}
		
		@Override
		public int describeContents() { return 0; }
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Writes slot before date, the order the Parcel constructor reads them in. date must
			// be non-null here.
			dest.writeInt(slot);
			dest.writeLong(date.getTime());
		}
		
		public DiscountSlot() {}
		
		public DiscountSlot(Parcel in)
		{
			this.slot = in.readInt();
			this.date = new Date(in.readLong());
		}
		
		public static final Parcelable.Creator<DiscountSlot> CREATOR =
			new Parcelable.Creator<DiscountSlot>()
			{
				public DiscountSlot createFromParcel(Parcel source) { return new DiscountSlot(source); }
				public DiscountSlot[] newArray(int size) { return new DiscountSlot[size]; }
			};
	}
}
