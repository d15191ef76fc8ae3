/*
 * When the marketing templates arrive, removes each type that RequestManager.allDateEventTypes
 * does not list, then opens the notification add screen with the trimmed templates.
 */
package app.marketing;

import java.util.LinkedHashMap;

import app.api.callbacks.RequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.screens.marketing.MarketingNotificationAddActivity;
import ru.dalvetix.screens.marketing.MarketingSettingsActivity;

public class MarketingSettingsCallback implements Callback<MarketingTemplates> {
    public final MarketingSettingsActivity holder;

    public MarketingSettingsCallback(MarketingSettingsActivity holder) {
        this.holder = holder;
    }

    @Override
    public void success(MarketingTemplates templates, Response response) {
        // Keep only the known date event types
        LinkedHashMap newTypes = new LinkedHashMap<>();
        // The filtered LinkedHashMap keeps the remaining types in the order the server sent them,
        // and it replaces templates.types in place before the object is passed on.
        for(String type : templates.types.keySet()) {
            if(RequestManager.allDateEventTypes.contains(type))
                newTypes.put(type, templates.types.get(type));
        }
        templates.types = newTypes;

        MarketingNotificationAddActivity.start(holder,
                templates, 8482);
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
