// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ORM's state: the open database, the tables and the serializers. The application's manifest
 * names them in <meta-data> of <application>: AA_DB_NAME, AA_DB_VERSION, AA_MODELS and
 * AA_SERIALIZERS (class names separated by commas).
 */
public final class Cache {
	private static final Map<Class<?>, TableInfo> sTableInfos = new LinkedHashMap<Class<?>, TableInfo>();
	private static final Map<Class<?>, TypeSerializer> sTypeSerializers = new HashMap<Class<?>, TypeSerializer>();
	private static SQLiteOpenHelper sDatabaseHelper;
	private static Context sContext;
	private static boolean sIsInitialized;

	private Cache() {
	}

	/** Opens the database once per application; another application object (a new process) reopens it. */
	static synchronized void initialize(Context context) {
		if (sIsInitialized && sContext == context.getApplicationContext()) {
			return;
		}
		dispose();
		sContext = context.getApplicationContext();
		Bundle metaData = null;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e("ActiveAndroid", "No application info", e);
		}
		if (metaData == null) {
			metaData = new Bundle();
		}
		for (Class<?> type : loadClasses(context, metaData.getString("AA_MODELS"))) {
			sTableInfos.put(type, new TableInfo(type.asSubclass(Model.class)));
		}
		for (Class<?> type : loadClasses(context, metaData.getString("AA_SERIALIZERS"))) {
			try {
				TypeSerializer serializer = (TypeSerializer) type.getDeclaredConstructor().newInstance();
				sTypeSerializers.put(serializer.getDeserializedType(), serializer);
			} catch (Exception e) {
				android.util.Log.e("ActiveAndroid", "Cannot create serializer " + type.getName(), e);
			}
		}
		sDatabaseHelper = new DatabaseHelper(context, metaData.getString("AA_DB_NAME", "Application.db"),
				metaData.getInt("AA_DB_VERSION", 1));
		openDatabase();
		sIsInitialized = true;
	}

	static synchronized void dispose() {
		if (sDatabaseHelper != null) {
			sDatabaseHelper.close();
		}
		sDatabaseHelper = null;
		sContext = null;
		sTableInfos.clear();
		sTypeSerializers.clear();
		sIsInitialized = false;
	}

	private static List<Class<?>> loadClasses(Context context, String names) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		if (names == null) {
			return classes;
		}
		for (String name : names.split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			try {
				classes.add(Class.forName(name.trim(), false, context.getClassLoader()));
			} catch (ClassNotFoundException e) {
				android.util.Log.e("ActiveAndroid", "Class not found: " + name.trim(), e);
			}
		}
		return classes;
	}

	public static synchronized SQLiteDatabase openDatabase() {
		return sDatabaseHelper.getWritableDatabase();
	}

	public static synchronized Collection<TableInfo> getTableInfos() {
		return new ArrayList<TableInfo>(sTableInfos.values());
	}

	public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo tableInfo = sTableInfos.get(type);
		if (tableInfo == null) {
			// A class missing from AA_MODELS still gets its name and columns, but no table.
			tableInfo = new TableInfo(type);
		}
		return tableInfo;
	}

	public static synchronized String getTableName(Class<? extends Model> type) {
		TableInfo tableInfo = sTableInfos.get(type);
		if (tableInfo != null) {
			return tableInfo.getTableName();
		}
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	public static synchronized TypeSerializer getParserForType(Class<?> type) {
		return sTypeSerializers.get(type);
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables are made in onOpen.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The tables are made in onOpen.
		}

		/** Creates every missing table on each open, so a table dropped outside the ORM comes back. */
		@Override
		public void onOpen(SQLiteDatabase db) {
			db.beginTransaction();
			try {
				for (TableInfo tableInfo : sTableInfos.values()) {
					db.execSQL(SQLiteUtils.createTableDefinition(tableInfo));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
}
