// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

/** An inner JOIN of a query, completed by on(). */
public final class Join {
	private final From mFrom;
	private final Class<? extends Model> mType;
	private String mOn;

	Join(From from, Class<? extends Model> type) {
		mFrom = from;
		mType = type;
	}

	public From on(String on) {
		mOn = on;
		return mFrom;
	}

	String toSql() {
		return " JOIN " + Cache.getTableName(mType) + (mOn != null ? " ON " + mOn : "");
	}
}
