/*
 * Captures one cursor row as a list of strings, one per requested column and in that column order,
 * and carries the row across a Parcel as a string list.
 */
package app.util;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CursorRow implements Parcelable {
    public ArrayList<String> values = new ArrayList<>();

    public CursorRow(Parcel in) {
        values = in.createStringArrayList();
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must already be positioned; a
     * null field is stored as a null entry.
     */
    public CursorRow(List<String> columns, Cursor cursor) {
        for (int i = 0; i < columns.size(); ++i) {
            values.add(cursor.getString(cursor.getColumnIndex(columns.get(i))));
        }
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(values);
    }

    public static final Creator<CursorRow> CREATOR = new Creator<CursorRow>() {
        @Override public CursorRow createFromParcel(Parcel in) {
            return new CursorRow(in);
        }

        @Override public CursorRow[] newArray(int size) {
            return new CursorRow[size];
        }
    };
}
