/*
 * Carries query, place, metro, location, price range, paging, navigation mode, sort order and
 * discount id, and lets Android pass them between components as a Parcel. A Parcel holds no field
 * names, so writeToParcel and the Parcel constructor must handle the same fields in the same order
 * with the same types. Adding a field means changing both at the same position.
 */
package ru.dalvetix.model.actions;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.dalvetix.model.Metro;
import ru.dalvetix.model.Place;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.marketplace.MasterParamsBuilder;
import ru.dalvetix.model.marketplace.NavMode;

public class ActionsParamsBuilder
	extends MasterParamsBuilder
	implements Parcelable
{
	public enum SortingType { date, price }
	public SortingType sortingType = SortingType.price;
	public int discountId;
	
	public ActionsParamsBuilder()
	{
		super(true, 90, 1);
	}
	
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(query);
		out.writeString(serviceName);
		out.writeParcelable(place, flags);
		// When metro is null the shared sMetro is written instead, so after a round trip the
		// rebuilt object holds that value in its own metro field.
		out.writeParcelable(metro != null ? metro : sMetro, flags);
		out.writeParcelable(location, flags);
		out.writeLong(priceFrom);
		out.writeLong(priceTo);
		out.writeByte((byte)(paginate ? 1 : 0));
		out.writeInt(perPage);
		out.writeInt(pageNumber);
		// Enums travel as ordinals, so reordering the NavMode or SortingType constants changes how
		// existing parcels decode.
		out.writeInt(sNavMode.ordinal());
		out.writeInt(sortingType.ordinal());
		out.writeInt(discountId);
		out.writeParcelable(providingParams, 0);
		out.writeSerializable(slots);
		out.writeSerializable(dates);
	}
	
	public ActionsParamsBuilder(Parcel in)
	{
		super(true, 20, 1);
		query = in.readString();
		serviceName = in.readString();
		place = in.readParcelable(Place.class.getClassLoader());
		metro = in.readParcelable(Metro.class.getClassLoader());
		location = in.readParcelable(Location.class.getClassLoader());
		priceFrom = in.readLong();
		priceTo = in.readLong();
		paginate = in.readByte() != 0;
		perPage = in.readInt();
		pageNumber = in.readInt();
		// The stored ordinal is capped at 3, so a value of 5 reads as the constant at index 3;
		// this needs NavMode to have at least four constants.
		sNavMode = NavMode.values()[Math.min(in.readInt(), 3)];
		// No cap here: date is 0 and price is 1, and any other number throws
		// ArrayIndexOutOfBoundsException.
		sortingType = SortingType.values()[in.readInt()];
		discountId = in.readInt();
		providingParams = in.readParcelable(Service.ProvidingParams.class.getClassLoader());
		// noinspection unchecked
		slots = (ArrayList)in.readSerializable();
		// noinspection unchecked
		dates = (ArrayList)in.readSerializable();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<ActionsParamsBuilder> CREATOR = new Creator<ActionsParamsBuilder>()
	{
		public ActionsParamsBuilder createFromParcel(Parcel source) { return new ActionsParamsBuilder(source); }
		public ActionsParamsBuilder[] newArray(int size) { return new ActionsParamsBuilder[size]; }
	};
}
