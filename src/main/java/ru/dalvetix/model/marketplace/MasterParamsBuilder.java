/*
 * Carries the parameters of a master search, including query text, place, metro, location, price
 * range, dates, slots and paging. It travels between Android components as a Parcelable. Two
 * static fields act as process-wide defaults: sNavMode seeds navMode in every new builder, and
 * sMetro replaces a null metro when the builder is written to a parcel. writeToParcel and the
 * Parcel constructor must read and write fields in the same order.
 */
package ru.dalvetix.model.marketplace;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;

import ru.dalvetix.model.Metro;
import ru.dalvetix.model.Place;
import ru.dalvetix.model.Service;

public class MasterParamsBuilder implements Parcelable {
	/**
	 * This is shared static state. Every new builder copies it into navMode when it is created.
	 */
	public static NavMode sNavMode = NavMode.undefined;
	/**
	 * sMetro is only a fallback at write time; after unparceling it becomes the copy's own metro.
	 */
	public static Metro sMetro;

	public String query = "";
	public String serviceName = "";
	public Place place;
	public Metro metro;
	public Location location;
	public long priceFrom;
	public long priceTo;
	public ArrayList<Date> dates = new ArrayList<>();
	public ArrayList<Integer> slots = new ArrayList<>();
	/**
	 * nearSlotCount and serviceCount are not parceled, so a restored copy has 3 for both whatever
	 * the original held.
	 */
	public int nearSlotCount = 3;
	public int serviceCount = 3;
	public boolean paginate;
	public int perPage;
	public int pageNumber;

	/**
	 * This initializer runs for every constructor, including the Parcel one, which then overwrites
	 * it with the stored ordinal.
	 */
	public NavMode navMode = sNavMode;
	public Service.ProvidingParams providingParams = new Service.ProvidingParams(true);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.query);
		dest.writeString(this.serviceName);
		dest.writeParcelable(this.place, flags);
		// With metro null and sMetro set, the parcel holds sMetro, so the restored builder has a
		// non-null metro that the original lacked.
		dest.writeParcelable(this.metro != null ? this.metro : sMetro, flags);
		dest.writeParcelable(this.location, flags);
		dest.writeLong(this.priceFrom);
		dest.writeLong(this.priceTo);
		dest.writeByte(this.paginate ? (byte) 1 : (byte) 0);
		dest.writeInt(this.perPage);
		dest.writeInt(this.pageNumber);
		// This instance's navMode is written here.
		dest.writeInt(this.navMode.ordinal());
		dest.writeParcelable(this.providingParams, 0);
		// Slots are written before dates, and the Parcel constructor reads them back in the same
		// order.
		dest.writeList(slots);
		dest.writeList(dates);
	}

	public MasterParamsBuilder() {
		// By default the builder paginates at 20 items per page, starting at page 1.
		this(true, 20, 1);
	}

	public MasterParamsBuilder(Parcel in) {
		this.query = in.readString();
		this.serviceName = in.readString();
		this.place = in.readParcelable(Place.class.getClassLoader());
		this.metro = in.readParcelable(Metro.class.getClassLoader());
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.priceFrom = in.readLong();
		this.priceTo = in.readLong();
		this.paginate = in.readByte() != 0;
		this.perPage = in.readInt();
		this.pageNumber = in.readInt();
		int tmpSNavMode = in.readInt();
		// This sets this instance's navMode. The ordinal must stay within NavMode.values(), and
		// reordering the enum changes how stored values are decoded.
		this.navMode = NavMode.values()[tmpSNavMode];
		this.providingParams = in.readParcelable(Service.ProvidingParams.class.getClassLoader());
		// The lists are recreated empty so that readList appends into clean lists. If reading them
		// throws, the exception is recorded in Crashlytics and the builder keeps every field read
		// so far, with lists that may be empty or partly filled.
		this.slots = new ArrayList<>();
		this.dates = new ArrayList<>();
		try {
			in.readList(slots, getClass().getClassLoader());
			in.readList(dates, getClass().getClassLoader());
		} catch (RuntimeException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}

	/**
	 * Fields not set here keep their initializers: empty query and service name, navMode copied
	 * from sNavMode, and ProvidingParams built with true.
	 */
	public MasterParamsBuilder(boolean paginate, int perPage, int pageNumber) {
		this.paginate = paginate;
		this.perPage = perPage;
		this.pageNumber = pageNumber;
	}

	public static final Creator<MasterParamsBuilder> CREATOR = new Creator<MasterParamsBuilder>() {
		public MasterParamsBuilder createFromParcel(Parcel source) {
			return new MasterParamsBuilder(source);
		}

		public MasterParamsBuilder[] newArray(int size) {
			return new MasterParamsBuilder[size];
		}
	};
}
