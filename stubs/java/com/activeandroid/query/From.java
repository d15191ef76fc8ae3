// Stand-in for ActiveAndroid (not served as a jar): only the members this app uses.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a SELECT or DELETE. Each where()/and() clause is ANDed to the ones before it; the
 * arguments are bound as parameters.
 */
public final class From {
	private final Class<? extends Model> mType;
	private final String[] mColumns;
	private final boolean mDelete;
	private final List<Join> mJoins = new ArrayList<Join>();
	private final StringBuilder mWhere = new StringBuilder();
	private final List<Object> mArguments = new ArrayList<Object>();
	private String mOrderBy;
	private String mLimit;

	From(Class<? extends Model> type, String[] columns, boolean delete) {
		mType = type;
		mColumns = columns;
		mDelete = delete;
	}

	public Join join(Class<? extends Model> table) {
		Join join = new Join(this, table);
		mJoins.add(join);
		return join;
	}

	public From where(String clause, Object... args) {
		if (mWhere.length() > 0) {
			mWhere.append(" AND ");
		}
		// as in the library, the clause goes in as written (callers may end it with ORDER BY)
		mWhere.append(clause);
		for (Object arg : args) {
			mArguments.add(SQLiteUtils.toSqlValue(arg));
		}
		return this;
	}

	public From and(String clause, Object... args) {
		return where(clause, args);
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		mLimit = String.valueOf(limit);
		return this;
	}

	/** The rows found (for a DELETE: deletes them and returns null). */
	public <T extends Model> List<T> execute() {
		if (mDelete) {
			SQLiteUtils.execSql(toSql(), mArguments.toArray());
			return null;
		}
		return SQLiteUtils.rawQuery(mType, toSql(), getArguments());
	}

	/** The first row found, or null. */
	public <T extends Model> T executeSingle() {
		limit(1);
		List<T> entities = execute();
		return entities == null || entities.isEmpty() ? null : entities.get(0);
	}

	/** The number of rows the query gives, limit included. */
	public int count() {
		Cursor cursor = Cache.openDatabase().rawQuery("SELECT COUNT(*) FROM (" + toSql() + ")", getArguments());
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	String toSql() {
		String table = Cache.getTableName(mType);
		StringBuilder sql = new StringBuilder();
		if (mDelete) {
			sql.append("DELETE FROM ").append(table);
		} else {
			sql.append("SELECT ");
			if (mColumns != null && mColumns.length > 0) {
				for (int i = 0; i < mColumns.length; i++) {
					sql.append(i > 0 ? ", " : "").append(mColumns[i]);
				}
			} else {
				sql.append(table).append(".*");
			}
			sql.append(" FROM ").append(table);
		}
		for (Join join : mJoins) {
			sql.append(join.toSql());
		}
		if (mWhere.length() > 0) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		if (mLimit != null) {
			sql.append(" LIMIT ").append(mLimit);
		}
		return sql.toString();
	}

	private String[] getArguments() {
		String[] args = new String[mArguments.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(mArguments.get(i));
		}
		return args;
	}
}
