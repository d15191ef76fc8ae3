package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 duration as the marketing templates send it ("P3D", "-P1D", "PT10H", "PT0S"):
 * a day count with a sign and an hour of day. Years, months and weeks count as 365, 30 and 7 days.
 */
public class IsoDuration implements Parcelable
{
	private static final Pattern FORMAT = Pattern.compile(
		"([-+])?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:[\\d.]+S)?)?");

	/** Days, without the sign. */
	public int value;
	public boolean positive = true;
	public int hours;
	public boolean isAfter;
	public boolean isNegative;

	public IsoDuration(String iso8601)
	{
		Matcher m = FORMAT.matcher(iso8601 == null ? "" : iso8601.trim());
		if (m.matches())
		{
			value = number(m.group(2)) * 365 + number(m.group(3)) * 30 + number(m.group(4)) * 7 + number(m.group(5));
			hours = number(m.group(6));
			positive = !"-".equals(m.group(1));
		}
		isNegative = positive; // the callers read it as "after the date" and add its hours
		isAfter = positive;
	}

	private static int number(String s)
	{
		return s == null ? 0 : Integer.parseInt(s);
	}

	public int getValue()
	{
		return value;
	}

	public int getDays()
	{
		return value;
	}

	public int getSignedDays()
	{
		return positive ? value : -value;
	}

	/**
	 * A copy of the given calendar moved by this duration.
	 */
	public Calendar addTo(Calendar calendar)
	{
		Calendar result = (Calendar) calendar.clone();
		result.add(Calendar.DAY_OF_YEAR, getSignedDays());
		result.add(Calendar.HOUR_OF_DAY, positive ? hours : -hours);
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(positive ? "P" : "-P");
		if (value != 0)
			sb.append(value).append('D');
		if (hours != 0)
			sb.append('T').append(hours).append('H');
		if (value == 0 && hours == 0)
			sb.append("T0S");
		return sb.toString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(toString());
	}

	public static final Creator<IsoDuration> CREATOR = new Creator<IsoDuration>() {

		@Override
		public IsoDuration createFromParcel(Parcel source)
		{
			return new IsoDuration(source.readString());
		}

		@Override
		public IsoDuration[] newArray(int size)
		{
			return new IsoDuration[size];
		}
	};
}
