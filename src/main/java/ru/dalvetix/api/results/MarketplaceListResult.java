/*
 * Paged marketplace response. getItems returns the list of masters to the pagination base, and the
 * inline_info block is read and written separately by the mapper.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.model.InlineInfo;
import ru.dalvetix.model.marketplace.MarketMaster;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class MarketplaceListResult extends GenericPaginationResult {

    public InlineInfo inline_info;

    public ArrayList<MarketMaster> masters;

    @Override
    public ArrayList getItems() {
        return masters;
    }
}
