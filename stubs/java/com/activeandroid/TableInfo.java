// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A model class's table: its name and its @Column fields (superclass fields first). */
public final class TableInfo {
	private final String mTableName;
	private final Map<Field, String> mColumnNames = new LinkedHashMap<Field, String>();

	public TableInfo(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		mTableName = table != null ? table.name() : type.getSimpleName();

		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				mColumnNames.put(field, column.name().isEmpty() ? field.getName() : column.name());
			}
		}
	}

	public String getTableName() {
		return mTableName;
	}

	/**
	 * This stub always uses Id as the row id column; ActiveAndroid takes it from the table
	 * annotation's id element, whose default is Id.
	 */
	public String getIdName() {
		return "Id";
	}

	public Collection<Field> getFields() {
		return mColumnNames.keySet();
	}

	public String getColumnName(Field field) {
		return mColumnNames.get(field);
	}
}
