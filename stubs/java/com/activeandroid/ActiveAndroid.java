// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the database named in the manifest and creates the tables of the models listed there. */
public final class ActiveAndroid {
	private ActiveAndroid() {
	}

	public static void initialize(Context context) {
		Cache.initialize(context);
	}

	public static void dispose() {
		Cache.dispose();
	}

	public static SQLiteDatabase getDatabase() {
		return Cache.openDatabase();
	}

	public static void beginTransaction() {
		Cache.openDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		Cache.openDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		Cache.openDatabase().endTransaction();
	}
}
