/*
 * Holds a customer group that is stored as an ActiveAndroid table row, mapped to JSON by
 * LoganSquare through its non-private fields, and passed between Android components as a
 * Parcelable. Negative ids mark built-in pseudo-groups, which isSpecial detects and
 * addSpecialGroups puts at the head of a list. Equality and hashing combine id and name.
 */
package ru.dalvetix.model.customergroups;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.leeloostore.R;

import java.util.List;

import com.activeandroid.Model;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
@Table(name = "CustomerGroup")
public class CustomerGroup extends Model implements Parcelable {

	/**
	 * isSpecial treats any id below zero as special, not only these four constants.
	 */
	public static final int GROUP_ID_FROM_MP = -1;
	public static final int GROUP_ID_BLACK_LIST = -2;
	public static final int GROUP_ID_PASSIVE = -3;
	public static final int GROUP_ID_ALL = -4;

	/**
	 * Because GroupId is unique with REPLACE on conflict, saving a second row with an existing id
	 * replaces the stored row instead of failing.
	 */
	@Column(name = "GroupId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public int id;

	@Column(name = "Name")
	public String name;

	public CustomerGroup() {
		super();
		// A default-constructed group, including the one the JSON mapper creates before reading
		// fields, keeps id -1 unless an id is parsed.
		this.id = GROUP_ID_FROM_MP;
	}

	public CustomerGroup(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CustomerGroup group = (CustomerGroup) o;

		// Names are compared null-safely, so two groups with the same id and null names are equal.
		return id == group.id && (name != null ? name.equals(group.name) : group.name == null);

	}

	public boolean isSpecial() {
		return id < 0;
	}

	@Override
	public int hashCode() {
		int result = id;
		// This is consistent with equals; for example, id 5 with a null name hashes to 31 * 5 + 0
		// = 155.
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads id and then name in this same order.
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	public CustomerGroup(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
	}

	public static final Creator<CustomerGroup> CREATOR = new Creator<CustomerGroup>() {
		public CustomerGroup createFromParcel(Parcel source) {
			return new CustomerGroup(source);
		}

		public CustomerGroup[] newArray(int size) {
			return new CustomerGroup[size];
		}
	};

	/**
	 * Each insert at index 0 pushes the earlier ones down, so the list starts with All, Black list
	 * and Passive, followed by the original entries. With a null context the list is unchanged.
	 * The list must be mutable.
	 */
	public static void addSpecialGroups(Context context, List<CustomerGroup> groups) {
		if (context != null) {
			groups.add(0, new CustomerGroup(GROUP_ID_PASSIVE, context.getString(R.string.group_passive_customers)));
			groups.add(0, new CustomerGroup(GROUP_ID_BLACK_LIST, context.getString(R.string.group_black_list)));
			groups.add(0, new CustomerGroup(GROUP_ID_ALL, context.getString(R.string.group_all)));
		}
	}
}
