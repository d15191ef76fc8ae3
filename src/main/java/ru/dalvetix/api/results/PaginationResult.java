/*
 * Base response model carrying the pagination counters; subclass mappers reuse this field by
 * delegating unknown keys to its mapper.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PaginationResult {

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Pagination {
        public int current_page;
        public int per_page;
        public int total_objects;
        public int total_pages;
    }

    /**
     * Null when the response has no "pagination" key or its value is not a JSON object.
     */
    public Pagination pagination;

}
