/*
 * Holds two strings, lat_lon and moiprofi_nickname, which the generated JSON mapper fills.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)

public class MapMaster {
	public String lat_lon;
	public String moiprofi_nickname;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MapMaster mapMaster = (MapMaster) o;

		// lat_lon takes no part in equals or hashCode, so in a HashSet two objects that differ
		// only in lat_lon count as one.
		return moiprofi_nickname != null ? moiprofi_nickname.equals(mapMaster.moiprofi_nickname) : mapMaster.moiprofi_nickname == null;

	}

	@Override
	public int hashCode() {
		return moiprofi_nickname != null ? moiprofi_nickname.hashCode() : 0;
	}
}
