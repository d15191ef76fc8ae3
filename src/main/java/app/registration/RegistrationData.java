/*
 * Carries the four optional strings of the sign-up draft through a Parcel. writeToParcel writes
 * them in a fixed order, and CREATOR rebuilds a copy through the protected constructor, which
 * reads them back in that same order.
 */
package app.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Draft of the registration flow, kept on RegistrationFlowActivity.model between the steps and
 * saved with the activity's state.
 */
public class RegistrationData implements Parcelable {

  public String phone;
  public String countryCode;
  public String about;
  public String photoPath;

  public RegistrationData() {
  }

  /**
   * Reads the strings in the order writeToParcel wrote them. A field added to one method but not
   * the other shifts every later value.
   */
  protected RegistrationData(Parcel in) {
    phone = in.readString();
    countryCode = in.readString();
    about = in.readString();
    photoPath = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(phone);
    dest.writeString(countryCode);
    dest.writeString(about);
    dest.writeString(photoPath);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<RegistrationData> CREATOR = new Creator<RegistrationData>() {
    @Override
    public RegistrationData createFromParcel(Parcel in) {
      return new RegistrationData(in);
    }

    @Override
    public RegistrationData[] newArray(int size) {
      return new RegistrationData[size];
    }
  };
}
