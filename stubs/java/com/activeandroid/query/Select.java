// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a SELECT; without columns it reads all columns of the first table. */
public final class Select {
	private final String[] mColumns;

	public Select() {
		mColumns = null;
	}

	public Select(String... columns) {
		mColumns = columns;
	}

	public From from(Class<? extends Model> table) {
		return new From(table, mColumns, false);
	}
}
