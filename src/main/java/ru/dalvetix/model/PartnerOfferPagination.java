/*
 * Page of partner offers read from JSON, exposing the partner_offers array as the generic item
 * list. getItems returns null when the response held no such array.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.api.results.GenericPaginationResult;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PartnerOfferPagination extends GenericPaginationResult<PartnerOffer> {

    public ArrayList<PartnerOffer> partner_offers;

    @Override
    public ArrayList<PartnerOffer> getItems() {
        return partner_offers;
    }
}
