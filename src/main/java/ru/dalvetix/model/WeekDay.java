/*
 * Holds two integers, start and end, which can be written as JSON by its mapper and passed between
 * Android components as a Parcelable.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

/*
 * Начало и конец рабочего дня
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class WeekDay implements Parcelable, Serializable {

  public int start = 0;
  public int end   = 0;

  public WeekDay() {}

  public WeekDay(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Reads in the same order writeToParcel writes, start then end; if either side changed its
   * order, the two values would be swapped.
   */
  public WeekDay(Parcel in) {
    start = in.readInt();
    end = in.readInt();
  }
  
  /**
   * Android uses this to rebuild WeekDay objects and arrays from a Parcel.
   */
  public static final Parcelable.Creator<WeekDay> CREATOR = new Parcelable.Creator() {

    public WeekDay createFromParcel(Parcel in) {
      return new WeekDay(in);
    }

    public WeekDay[] newArray(int size) {
      return new WeekDay[size];
    }
    
  };
 
  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(start);
    dest.writeInt(end);
  }
    
}
