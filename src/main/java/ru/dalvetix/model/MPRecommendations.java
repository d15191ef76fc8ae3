package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;

/**
 * The marketplace status and what the server recommends to improve the profile (key to message).
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MPRecommendations {
    public Map<String, String> marketplace_recommendations;

    @JsonField(typeConverter = Master.MarketplaceStatusConverter.class)
    public Master.MarketplaceStatus marketplace_status;

    public MPRecommendations() {
    }
}
