// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Column;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL text and value conversion. Dates are stored as milliseconds, booleans as 0/1, BigDecimal and
 * enums (by name) as text, a Model field as the row id of the model; other types go through the
 * TypeSerializer registered for them, and a type with neither has no column.
 */
public final class SQLiteUtils {
	private SQLiteUtils() {
	}

	public static String createTableDefinition(TableInfo tableInfo) {
		List<String> definitions = new ArrayList<String>();
		definitions.add(tableInfo.getIdName() + " INTEGER PRIMARY KEY AUTOINCREMENT");
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		Map<String, Column.ConflictAction> groupActions = new LinkedHashMap<String, Column.ConflictAction>();

		for (Field field : tableInfo.getFields()) {
			String sqlType = getSqlType(field.getType());
			if (sqlType == null) {
				continue;
			}
			Column column = field.getAnnotation(Column.class);
			String name = tableInfo.getColumnName(field);
			StringBuilder definition = new StringBuilder(name).append(' ').append(sqlType);
			if (column.unique()) {
				definition.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
			}
			if (Model.class.isAssignableFrom(field.getType())) {
				@SuppressWarnings("unchecked")
				Class<? extends Model> target = (Class<? extends Model>) field.getType();
				definition.append(" REFERENCES ").append(Cache.getTableName(target)).append("(Id)")
						.append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '))
						.append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
			}
			definitions.add(definition.toString());
			for (String group : column.uniqueGroups()) {
				if (!groups.containsKey(group)) {
					groups.put(group, new ArrayList<String>());
					groupActions.put(group, column.onUniqueConflict());
				}
				groups.get(group).add(name);
			}
		}
		for (Map.Entry<String, List<String>> group : groups.entrySet()) {
			definitions.add("UNIQUE (" + join(group.getValue()) + ") ON CONFLICT "
					+ groupActions.get(group.getKey()).name());
		}
		return "CREATE TABLE IF NOT EXISTS " + tableInfo.getTableName() + " (" + join(definitions) + ");";
	}

	public static void execSql(String sql, Object[] arguments) {
		Cache.openDatabase().execSQL(sql, arguments);
	}

	public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] arguments) {
		List<T> entities = new ArrayList<T>();
		Cursor cursor = Cache.openDatabase().rawQuery(sql, arguments);
		try {
			Constructor<? extends Model> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				// Every row gives a new model instance here, whereas ActiveAndroid first looks up
				// its entity cache by row id and reloads a model it already holds, so two reads of
				// one row there give the same object.
				Model entity = constructor.newInstance();
				entity.loadFromCursor(cursor);
				@SuppressWarnings("unchecked")
				T t = (T) entity;
				entities.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + type.getName(), e);
		} finally {
			cursor.close();
		}
		return entities;
	}

	/** The SQL column type of a field type, or null when it cannot be stored. */
	public static String getSqlType(Class<?> type) {
		TypeSerializer serializer = Cache.getParserForType(type);
		if (serializer != null) {
			type = serializer.getSerializedType();
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || type == Date.class
				|| Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class || type == BigDecimal.class || type.isEnum()) {
			return "TEXT";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	/** Puts a field's value into values under its column, through the field type's serializer. */
	public static void putValue(ContentValues values, String column, Class<?> type, Object value) {
		TypeSerializer serializer = Cache.getParserForType(type);
		if (serializer != null) {
			value = value != null ? serializer.serialize(value) : null;
		}
		value = toSqlValue(value);
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Short) {
			values.put(column, (Short) value);
		} else if (value instanceof Byte) {
			values.put(column, (Byte) value);
		} else if (value instanceof Float) {
			values.put(column, (Float) value);
		} else if (value instanceof Double) {
			values.put(column, (Double) value);
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			values.put(column, value.toString());
		}
	}

	/** Reads the column at index as a value of the field type, through its serializer. */
	public static Object getValue(Cursor cursor, int index, Class<?> type) {
		TypeSerializer serializer = Cache.getParserForType(type);
		Class<?> storedType = serializer != null ? serializer.getSerializedType() : type;
		Object value;
		if (storedType == int.class || storedType == Integer.class) {
			value = cursor.getInt(index);
		} else if (storedType == long.class || storedType == Long.class) {
			value = cursor.getLong(index);
		} else if (storedType == short.class || storedType == Short.class) {
			value = cursor.getShort(index);
		} else if (storedType == byte.class || storedType == Byte.class) {
			value = (byte) cursor.getInt(index);
		} else if (storedType == float.class || storedType == Float.class) {
			value = cursor.getFloat(index);
		} else if (storedType == double.class || storedType == Double.class) {
			value = cursor.getDouble(index);
		} else if (storedType == boolean.class || storedType == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (storedType == Date.class) {
			value = new Date(cursor.getLong(index));
		} else if (storedType == BigDecimal.class) {
			value = new BigDecimal(cursor.getString(index));
		} else if (storedType == byte[].class) {
			value = cursor.getBlob(index);
		} else if (storedType.isEnum()) {
			value = enumValue(storedType, cursor.getString(index));
		} else if (Model.class.isAssignableFrom(storedType)) {
			value = Model.load(storedType.asSubclass(Model.class), cursor.getLong(index));
		} else {
			value = cursor.getString(index);
		}
		return serializer != null ? serializer.deserialize(value) : value;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object enumValue(Class<?> type, String name) {
		return Enum.valueOf((Class<? extends Enum>) type, name);
	}

	/** A query argument or stored value as SQLite holds it. */
	public static Object toSqlValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Model) {
			return ((Model) value).getId();
		}
		if (value instanceof BigDecimal) {
			return value.toString();
		}
		return value;
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
