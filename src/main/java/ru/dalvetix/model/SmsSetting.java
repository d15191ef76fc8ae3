/*
 * Holds one notification setting, identified by its target audience and period, with per-channel
 * flags and message texts. Every public field is a JSON field, and target is carried as its enum
 * name through TargetConverter; the same fields also travel through Android Parcels in a fixed
 * order. equals and hashCode cover all seventeen fields, while getKey uses only target and period,
 * which SmsSettings matches on when it replaces entries.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * NONPRIVATE_FIELDS exposes every non-private field as a JSON key under its own name.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SmsSetting implements Parcelable {

	public boolean active;
	public String title;
	public boolean is_send_sms_by_ios;
	public boolean is_send_sms_by_android;
	public boolean is_send_push_by_android;
	public boolean is_send_whatsapp_by_android;
    public int period;
    public boolean enable_notification;
    public boolean enable_push;
    public boolean enable_sms;
	public boolean enable_email;
    public String notification_text;
    public String push_text;
    public String whatsapp_text;
    public String sms_text;
	public String email_text;
	/**
	 * target needs an explicit converter because the enum is written as its constant name, e.g.
	 * "customer".
	 */
	@JsonField(typeConverter = TargetConverter.class)
	public Target target;

	/**
	 * Joins the enum name and the period, e.g. customer and 24 give "customer24"; target must be
	 * non-null. Constant names contain no digits, so distinct target and period pairs always give
	 * distinct keys.
	 */
	public String getKey() {

    	return target.name() + Integer.toString(period);
    }

	/**
	 * Copies field by field; strings are immutable and target is an enum, so the copy shares no
	 * mutable state with other.
	 */
	public SmsSetting(SmsSetting other) {
		this.active = other.active;
		this.title = other.title;
		this.is_send_sms_by_ios = other.is_send_sms_by_ios;
		this.is_send_sms_by_android = other.is_send_sms_by_android;
		this.is_send_push_by_android = other.is_send_push_by_android;
		this.is_send_whatsapp_by_android = other.is_send_whatsapp_by_android;
		this.period = other.period;
		this.enable_notification = other.enable_notification;
		this.enable_push = other.enable_push;
		this.enable_sms = other.enable_sms;
		this.enable_email = other.enable_email;
		this.notification_text = other.notification_text;
		this.push_text = other.push_text;
		this.sms_text = other.sms_text;
		this.whatsapp_text = other.whatsapp_text;
		this.email_text = other.email_text;
		this.target = other.target;
	}

	/**
	 * The JSON mapper creates instances through this constructor and then fills their fields.
	 */
	public SmsSetting() {}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// SmsSetting.
		if (o == null || SmsSetting.class != o.getClass()) return false;

		SmsSetting that = (SmsSetting) o;

		if (active != that.active) return false;
		if (is_send_sms_by_ios != that.is_send_sms_by_ios) return false;
		if (is_send_sms_by_android != that.is_send_sms_by_android) return false;
		if (is_send_push_by_android != that.is_send_push_by_android) return false;
		if (is_send_whatsapp_by_android != that.is_send_whatsapp_by_android) return false;
		if (period != that.period) return false;
		if (enable_notification != that.enable_notification) return false;
		if (enable_push != that.enable_push) return false;
		if (enable_sms != that.enable_sms) return false;
		if (enable_email != that.enable_email) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (target != that.target) return false;
		if (notification_text != null ? !notification_text.equals(that.notification_text) : that.notification_text != null)
			return false;
		if (push_text != null ? !push_text.equals(that.push_text) : that.push_text != null)
			return false;
		if (sms_text != null ? !sms_text.equals(that.sms_text) : that.sms_text != null)
			return false;
		if (whatsapp_text != null ? !whatsapp_text.equals(that.whatsapp_text) : that.whatsapp_text != null)
			return false;
		return email_text != null ? email_text.equals(that.email_text) : that.email_text == null;

	}

	@Override
	public int hashCode() {
		// Combines the same seventeen fields that equals compares, so equal settings always get
		// equal hashes.
		int result = (active ? 1 : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (is_send_sms_by_ios ? 1 : 0);
		result = 31 * result + (is_send_sms_by_android ? 1 : 0);
		result = 31 * result + (is_send_push_by_android ? 1 : 0);
		result = 31 * result + (is_send_whatsapp_by_android ? 1 : 0);
		result = 31 * result + (target != null ? target.hashCode() : 0);
		result = 31 * result + period;
		result = 31 * result + (enable_notification ? 1 : 0);
		result = 31 * result + (enable_push ? 1 : 0);
		result = 31 * result + (enable_sms ? 1 : 0);
		result = 31 * result + (enable_email ? 1 : 0);
		result = 31 * result + (notification_text != null ? notification_text.hashCode() : 0);
		result = 31 * result + (push_text != null ? push_text.hashCode() : 0);
		result = 31 * result + (sms_text != null ? sms_text.hashCode() : 0);
		result = 31 * result + (email_text != null ? email_text.hashCode() : 0);
		result = 31 * result + (whatsapp_text != null ? whatsapp_text.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SmsSetting{");
		sb.append("active=").append(active);
		sb.append(", title='").append(title).append('\'');
		sb.append(", is_send_sms_by_ios=").append(is_send_sms_by_ios);
		sb.append(", is_send_sms_by_android=").append(is_send_sms_by_android);
		sb.append(", is_send_push_by_android=").append(is_send_push_by_android);
		sb.append(", is_send_whatsapp_by_android=").append(is_send_whatsapp_by_android);
		sb.append(", target=").append(target);
		sb.append(", period=").append(period);
		sb.append(", enable_notification=").append(enable_notification);
		sb.append(", enable_push=").append(enable_push);
		sb.append(", enable_sms=").append(enable_sms);
		sb.append(", enable_email=").append(enable_email);
		sb.append(", notification_text='").append(notification_text).append('\'');
		sb.append(", push_text='").append(push_text).append('\'');
		sb.append(", sms_text='").append(sms_text).append('\'');
		sb.append(", email_text='").append(email_text).append('\'');
		sb.append(", whatsapp_text='").append(whatsapp_text).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(title);
		dest.writeByte((byte) (is_send_sms_by_ios ? 1 : 0));
		dest.writeByte((byte) (is_send_sms_by_android ? 1 : 0));
		dest.writeByte((byte) (is_send_push_by_android ? 1 : 0));
		dest.writeByte((byte) (is_send_whatsapp_by_android ? 1 : 0));
		dest.writeInt(period);
		dest.writeByte((byte) (enable_notification ? 1 : 0));
		dest.writeByte((byte) (enable_push ? 1 : 0));
		dest.writeByte((byte) (enable_sms ? 1 : 0));
		dest.writeByte((byte) (enable_email ? 1 : 0));
		dest.writeString(notification_text);
		dest.writeString(push_text);
		dest.writeString(sms_text);
		dest.writeString(email_text);
		dest.writeString(whatsapp_text);
		// target is stored by ordinal, e.g. master as 1, so reordering the enum constants changes
		// how parcelled data decodes; target must be non-null here.
		dest.writeInt(this.target.ordinal());
	}

	public SmsSetting(Parcel in) {
		this.active = in.readByte() != 0;
		this.title = in.readString();
		this.is_send_sms_by_ios = in.readByte() != 0;
		this.is_send_sms_by_android = in.readByte() != 0;
		this.is_send_push_by_android = in.readByte() != 0;
		this.is_send_whatsapp_by_android = in.readByte() != 0;
		this.period = in.readInt();
		this.enable_notification = in.readByte() != 0;
		this.enable_push = in.readByte() != 0;
		this.enable_sms = in.readByte() != 0;
		this.enable_email = in.readByte() != 0;
		this.notification_text = in.readString();
		this.push_text = in.readString();
		this.sms_text = in.readString();
		this.email_text = in.readString();
		this.whatsapp_text = in.readString();
		int tmpSettingTarget = in.readInt();
		// values() maps the ordinal back, e.g. 0 gives customer; a number outside the constant
		// range throws ArrayIndexOutOfBoundsException.
		this.target = Target.values()[tmpSettingTarget];
	}

	/**
	 * Lets Parcel APIs, including readTypedList in SmsSettings, rebuild instances through the
	 * Parcel constructor.
	 */
	public static final Creator<SmsSetting> CREATOR = new Creator<SmsSetting>() {
		@Override
		public SmsSetting createFromParcel(Parcel source) {
			return new SmsSetting(source);
		}

		@Override
		public SmsSetting[] newArray(int size) {
			return new SmsSetting[size];
		}
	};

	/**
	 * The constant names serve as JSON values and key prefixes, and their ordinals are the Parcel
	 * encoding, so renaming or reordering them affects stored data.
	 */
	public enum Target {
		customer,
		master
	}

	public static class TargetConverter extends StringBasedTypeConverter<Target> {

		@Override
		public Target getFromString(String string) {
			// valueOf matches names exactly and is case-sensitive; any other string, such as
			// "Customer", throws IllegalArgumentException.
			return Target.valueOf(string);
		}

		@Override
		public String convertToString(Target object) {
			return object.toString();
		}
	}
}
