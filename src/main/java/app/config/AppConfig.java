package app.config;

import ru.dalvetix.SalonApp;

/**
 * What this build is: the role it serves, its build type and environment, and the address of
 * the API server.
 */
public class AppConfig {

    /**
     * The role of the app, MASTER for this build. SalonApp.isMaster() and isCustomer() read it.
     */
    public static SalonApp.UserRole role = SalonApp.UserRole.MASTER;

    public static SalonApp.Environment buildType = SalonApp.Environment.PRODUCTION;

    public static SalonApp.Environment environment = SalonApp.Environment.PRODUCTION;

    /**
     * Base URL of the API server, without a trailing slash. It is a setting: the system property
     * "salon.api.url", read when this class loads, with the local server as default.
     */
    public static String apiUrl = System.getProperty("salon.api.url", "http://127.0.0.1:8080");
}
