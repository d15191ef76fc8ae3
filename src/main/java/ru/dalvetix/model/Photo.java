/*
 * Represents one photo tied to a master, contact or event id, and lets it travel three ways: as a
 * row in the Photos table through the ActiveAndroid Model base, as JSON through its LoganSquare
 * mapper, and between Android components as a Parcelable. Identity rests on id alone: equals and
 * hashCode use only id, and the unique PhotoId column replaces an existing row with the same id on
 * insert. getPhotoUrl picks the URL to show from the nested versions.
 */
package ru.dalvetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Мастер, Контакт, Событие
 */
@Table(name = "Photos")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Photo extends Model implements Parcelable {
    /**
     * Initial value of id; a fresh Photo has id 0 until one is assigned or parsed.
     */
    public static int TEMPORARY_ID = 0;
    public static int INVALID_ID = -1;



    @Column(index = true, name = "PhotoId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public int id = TEMPORARY_ID;

    /**
     * All three link ids start at -1, the same value as INVALID_ID.
     */
    @Column(index = true, name = "MasterId")
    public int master_id = -1;

    @Column(index = true, name = "ContactId")
    public int contact_id = -1;

    @Column(index = true, name = "EventId")
    public int event_id = -1;

    @Column(name = "Photo")
    public String photo;

    @Column(name = "PhotoVersions")
    public PhotoVersions photo_versions;



    public Photo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, photo, versions, then the master,
     * contact and event ids. Changing one order without the other scrambles the fields.
     */
    public Photo(Parcel in) {
        id = in.readInt();
        photo = in.readString();
        photo_versions = in.readParcelable(PhotoVersions.class.getClassLoader());

        master_id = in.readInt();
        contact_id = in.readInt();
        event_id = in.readInt();
    }

    /**
     * Fills all three versions with the same URL, so getPhotoUrl returns this URL unless the
     * versions are replaced later.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
        this.photo_versions = new PhotoVersions(photo,photo,photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        boolean result = false;

        // Compares by id only, so two photos with id 7 are equal even if their URLs differ.
        if (that != null && Photo.class.isInstance(that)) {
            Photo thatPhoto = (Photo)that;

            if (id == thatPhoto.id) {
                result = true;
            }
        }

        return result;
    }

    public String getPhotoUrl(){
        // Prefers the m version and falls back to photo. For example, versions with m null and
        // photo "a.jpg" give "a.jpg".
        String originalUrl = photo_versions != null && photo_versions.m != null ? photo_versions.m : photo;
        return originalUrl;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Uses id only, matching equals; id 5 gives 31 + 5 = 36.
        result = prime * result + id;

        return result;
    }

    @Override
    public String toString() {
        return photo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(photo);
        out.writeParcelable(photo_versions, flags);

        out.writeInt(master_id);
        out.writeInt(contact_id);
        out.writeInt(event_id);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class PhotoVersions implements Parcelable {
        public String m;
        public String s;
        public String original;

        public PhotoVersions() {
        }

        public PhotoVersions(String original, String m, String s) {
            this.original = original;
            this.m = m;
            this.s = s;
        }

        public PhotoVersions(Parcel in) {
            m = in.readString();
            s = in.readString();
            original = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(m);
            out.writeString(s);
            out.writeString(original);
        }

        public static final Creator<PhotoVersions> CREATOR = new Creator<PhotoVersions>() {
            @Override
            public PhotoVersions createFromParcel(Parcel in) {
                return new PhotoVersions(in);
            }

            @Override
            public PhotoVersions[] newArray(int size) {
                return new PhotoVersions[size];
            }
        };
    }
}
