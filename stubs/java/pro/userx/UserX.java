// Stand-in for the UserX SDK's public entry (not in the tree, not served): UserX.init(key) starts the SDK core.
package pro.userx;

public class UserX {
    /**
     * Starts the SDK for the running application; an invalid key is only logged.
     */
    public static void init(String apiKey) {
        SdkInitializer.initialize(null, apiKey);
    }
}
