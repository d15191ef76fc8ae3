package app.api;

import app.config.AppConfig;
import app.net.convert.GsonFactory;
import app.net.convert.RetrofitConverter;

import retrofit.RestAdapter;

import ru.dalvetix.api.SalonsAPI;

/**
 * Holds the one SalonsAPI. It is built once over AppConfig.apiUrl, with the converter that reads
 * models through their LoganSquare mappers and everything else through the app's Gson.
 */
public class ApiProvider {

    public static volatile SalonsAPI api;

    /**
     * Called from SalonApp.onCreate. Later calls keep the adapter already built.
     */
    public static synchronized void init() {
        if (api == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(getBaseUrl())
                    .setConverter(new RetrofitConverter(GsonFactory.getGson()))
                    .build();
            api = restAdapter.create(SalonsAPI.class);
        }
    }

    /**
     * For entry points that may run without SalonApp.onCreate, such as the widget service.
     */
    public static void initialize() {
        init();
    }

    public static String getBaseUrl() {
        return AppConfig.apiUrl;
    }

    public static SalonsAPI getApi() {
        if (api == null) {
            init();
        }
        return api;
    }

    public static SalonsAPI getService() {
        return getApi();
    }

    public static SalonsAPI getSalonsApi() {
        return getApi();
    }

    public static SalonsAPI getInstance() {
        return getApi();
    }
}
