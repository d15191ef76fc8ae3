// Stand-in for the UserX SDK's ApiKeyTask (not in the tree, not served): keeps the key and queues the upload of stored data.
package app.userx.core;

import pro.userx.server.UploadScheduler;

public class ApiKeyTask implements Runnable {
    public final String apiKey;

    public ApiKeyTask(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The key is stored for the workers. Crashes and sessions kept from earlier runs are then
     * queued for upload; the open session, if any, is left out.
     */
    @Override
    public void run() {
        try {
            Prefs.setApiKey(apiKey);
            SdkCore.fetchAdvertisingId();
            new UploadScheduler.UploadBuilder(SdkCore.getApplicationContext())
                    .withSessionId(SdkCore.isSessionActive() ? SdkCore.currentRequest.getUniqueId() : null)
                    .withGoogleAid(SdkCore.advertisingId)
                    .withThirdPartyIds(SdkCore.thirdPartyIds)
                    .build()
                    .enqueueUploads();
        } catch (Exception e) {
            Logger.logThrowable("ApiKeyTask", e);
        }
    }
}
