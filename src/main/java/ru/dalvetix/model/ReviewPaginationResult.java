/*
 * Holds one page of reviews parsed from JSON in the reviews field and exposes it as the page's
 * items.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.api.results.GenericPaginationResult;
import ru.dalvetix.model.marketplace.Review;

@JsonObject(
        fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS
)
public class ReviewPaginationResult extends GenericPaginationResult<Review> {

    public ArrayList<Review> reviews;

    @Override
    public ArrayList<Review> getItems() {
        return reviews;
    }
}
