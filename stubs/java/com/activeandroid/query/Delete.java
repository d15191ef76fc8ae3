// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a DELETE. */
public final class Delete {
	public From from(Class<? extends Model> table) {
		return new From(table, null, true);
	}
}
