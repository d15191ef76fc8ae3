package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * An info block shown inside the marketplace list at the given position.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class InlineInfo {
    public String title;
    public String description;
    public String photo_url;
    public String url;
    public int position;
}
