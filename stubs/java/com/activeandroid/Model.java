// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.lang.reflect.Field;

/**
 * A row of the table of its class; the row id is null until the first save. The id is transient, so
 * it stays out of the JSON that Gson makes of a model.
 */
public abstract class Model {
	private transient Long mId = null;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/** Adopts the row id of a stored row, so that the next save updates that row. */
	public void setId(long id) {
		mId = id;
	}

	/** Inserts the row (first save) or updates it, and returns its id (-1 when the insert failed). */
	public Long save() {
		TableInfo tableInfo = Cache.getTableInfo(getClass());
		ContentValues values = new ContentValues();
		for (Field field : tableInfo.getFields()) {
			if (SQLiteUtils.getSqlType(field.getType()) == null) {
				continue;
			}
			try {
				Object value = field.get(this);
				// A related row that came with this one (a visit's client from the server) is stored first, so the reference holds.
				if (value instanceof Model && ((Model) value).getId() == null) {
					((Model) value).save();
				}
				SQLiteUtils.putValue(values, tableInfo.getColumnName(field), field.getType(), value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		if (mId == null) {
			mId = Cache.openDatabase().insert(tableInfo.getTableName(), null, values);
		} else {
			Cache.openDatabase().update(tableInfo.getTableName(), values, tableInfo.getIdName() + "=?",
					new String[]{mId.toString()});
		}
		return mId;
	}

	public void delete() {
		TableInfo tableInfo = Cache.getTableInfo(getClass());
		Cache.openDatabase().delete(tableInfo.getTableName(), tableInfo.getIdName() + "=?",
				new String[]{String.valueOf(mId)});
	}

	public static <T extends Model> T load(Class<T> type, long id) {
		return new Select().from(type).where(Cache.getTableInfo(type).getIdName() + "=?", id).executeSingle();
	}

	/** Sets the id and every column field from the cursor's row; a NULL column leaves the field as it is. */
	public final void loadFromCursor(Cursor cursor) {
		TableInfo tableInfo = Cache.getTableInfo(getClass());
		mId = cursor.getLong(cursor.getColumnIndexOrThrow(tableInfo.getIdName()));
		for (Field field : tableInfo.getFields()) {
			int index = cursor.getColumnIndex(tableInfo.getColumnName(field));
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Object value = SQLiteUtils.getValue(cursor, index, field.getType());
			if (value != null) {
				try {
					field.set(this, value);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Two models are equal when they are rows of the same table with the same id. */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Model && mId != null) {
			Model other = (Model) obj;
			return mId.equals(other.mId)
					&& Cache.getTableName(getClass()).equals(Cache.getTableName(other.getClass()));
		}
		return this == obj;
	}

	@Override
	public int hashCode() {
		return 31 * (mId == null ? super.hashCode() : mId.hashCode()) + Cache.getTableName(getClass()).hashCode();
	}
}
