/*
 * Carries the six IsoDuration values that time one dispatch notice, and lets Android move them
 * between screens as a Parcelable. writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order, so the two lists must change together or values
 * land in the wrong fields. CREATOR is what Android calls to rebuild an instance from a Parcel.
 */
package app.marketing.dispatch.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.IsoDuration;

public class DispatchPeriod implements Parcelable
{
	public IsoDuration intervalFrom;
	public IsoDuration intervalTo;
	public IsoDuration atFrom;
	public IsoDuration atTo;
	public IsoDuration noticeAt;
	public IsoDuration noticeInterval;

	/**
	 * Leaves every field null; DispatchTimeEditor.bind builds a period this way and then fills in
	 * all six fields.
	 */
	public DispatchPeriod()
	{

	}

	public DispatchPeriod(Parcel in)
	{
		intervalFrom = in.readParcelable(IsoDuration.class.getClassLoader());
		intervalTo = in.readParcelable(IsoDuration.class.getClassLoader());
		atFrom = in.readParcelable(IsoDuration.class.getClassLoader());
		atTo = in.readParcelable(IsoDuration.class.getClassLoader());
		noticeAt = in.readParcelable(IsoDuration.class.getClassLoader());
		noticeInterval = in.readParcelable(IsoDuration.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		// No special contents such as file descriptors are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(intervalFrom, flags);
		out.writeParcelable(intervalTo, flags);
		out.writeParcelable(atFrom, flags);
		out.writeParcelable(atTo, flags);
		out.writeParcelable(noticeAt, flags);
		out.writeParcelable(noticeInterval, flags);
	}

	public static final Creator<DispatchPeriod> CREATOR = new Creator<DispatchPeriod>() {

		@Override
		public DispatchPeriod createFromParcel(Parcel source)
		{
			return new DispatchPeriod(source);
		}

		@Override
		public DispatchPeriod[] newArray(int size)
		{
			return new DispatchPeriod[size];
		}
	};
}
