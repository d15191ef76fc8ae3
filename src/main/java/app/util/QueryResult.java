/*
 * Copies every row of a database cursor into memory as CursorRow objects, together with the column
 * names. The copy can then be kept or passed in a Parcel after the cursor is gone.
 */
package app.util;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QueryResult implements Parcelable {
    public ArrayList<String> columnNames;
    public ArrayList<CursorRow> rows;

    public QueryResult(Cursor cursor) {
        columnNames = new ArrayList<String>();
        rows = new ArrayList<CursorRow>();

        for (int i = 0; i < cursor.getColumnCount(); ++i)
            columnNames.add(cursor.getColumnName(i));
        // moveToFirst fails on an empty cursor, which leaves rows empty while the column names are
        // still filled.
        if (cursor.moveToFirst()) do {
            CursorRow row = new CursorRow(columnNames, cursor);
            rows.add(row);
        } while (cursor.moveToNext());
        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
    }

    public QueryResult(Parcel in) {
        columnNames = new ArrayList<String>();
        rows = new ArrayList<CursorRow>();
        columnNames = in.createStringArrayList();
        rows = in.createTypedArrayList(CursorRow.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Column names are written before rows, the same order in which the Parcel constructor
        // reads them back.
        dest.writeStringList(columnNames);
        dest.writeTypedList(rows);
    }

    public static final Creator<QueryResult> CREATOR = new Creator() {

        public QueryResult createFromParcel(Parcel in) {
            return new QueryResult(in);
        }

        public QueryResult[] newArray(int size) {
            return new QueryResult[size];
        }
    };
}
