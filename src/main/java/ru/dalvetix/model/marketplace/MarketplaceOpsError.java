/*
 * Maps the reply to a refused marketplace operation. It holds per-field error messages,
 * marketplace errors and recommendations as key-to-text maps, and the resulting status, which is
 * read through Master.MarketplaceStatusConverter.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.LinkedHashMap;

import ru.dalvetix.model.Master;

/**
 * The body of a refused marketplace operation (HTTP 422).
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MarketplaceOpsError {
    public Error errors;
    public LinkedHashMap<String, String> marketplace_errors;
    public LinkedHashMap<String, String> marketplace_recommendations;

    @JsonField(typeConverter = Master.MarketplaceStatusConverter.class)
    public Master.MarketplaceStatus marketplace_status;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Error {
        public String[] marketplace_status;
        public String[] referral_promocode;
    }
}
