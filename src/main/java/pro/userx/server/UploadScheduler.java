/*
 * Turns one upload decision into WorkManager jobs. An UploadBuilder collects the session id,
 * advertising id, third-party ids and mode flags, and enqueueUploads picks workers from them. An
 * app-event job is added regardless of network. Then, only when the sending method allows the
 * current network and the static shouldContinue is set, it adds crash uploads alone, the icon
 * upload alone, or crash uploads plus one unique data upload. Every job starts after a 3000 ms
 * delay.
 */
package pro.userx.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.userx.core.SdkUtils;

import com.google.gson.Gson;
import app.userx.core.Logger;
import app.userx.core.Prefs;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.SendingMethod;
import pro.userx.server.workers.UploadAppEventWorker;
import pro.userx.server.workers.UploadCrashWorker;
import pro.userx.server.workers.UploadDataWorker;
import pro.userx.server.workers.UploadIconWorker;

public class UploadScheduler {
    public Context context;
    public String sessionId;
    public String googleAid;
    public boolean crashOnly;
    public boolean iconOnly;
    public boolean appEvent;
    public HashMap<ThirdPartyId, String> thirdPartyIds;

    /**
     * Shared by all instances and read on each enqueue. It is volatile, so a change from
     * setShouldContinue is seen by other threads at once.
     */
    public static volatile boolean shouldContinue = true;

    /**
     * synchronized orders calls on the same instance only; separate schedulers can run this at the
     * same time.
     */
    public synchronized void enqueueUploads() {
        ArrayList<OneTimeWorkRequest> workRequests = new ArrayList<>();
        try {
            if (this.appEvent) {
                workRequests.add(buildAppEventRequest());
            }

            // With SendingMethod ANY any connection counts; otherwise only Wi-Fi does. crashOnly
            // wins over iconOnly when both are set.
            if (((Prefs.getSendingMethod() == SendingMethod.ANY) || SdkUtils.isWifiConnected(this.context)) && shouldContinue) {

                if (this.crashOnly) {
                    workRequests.add(buildCrashRequest(sessionId));
                } else if (!this.iconOnly) {
                    workRequests.add(this.buildCrashRequest(this.sessionId));

                    // The data job is enqueued on its own under the unique name with REPLACE, and
                    // only when no job of that name is running or enqueued. This keeps a pending
                    // data upload from being restarted. That job is not part of the list enqueued
                    // below.
                    if (!this.isWorkActive("DATA_SERVICE_ID")) {
                        Logger.logDebug("UploadService", "enqueueUniqueWork");
                        WorkManager.getInstance(this.context).enqueueUniqueWork(
                                "DATA_SERVICE_ID",
                                ExistingWorkPolicy.REPLACE,
                                buildDataRequest(this.sessionId, this.googleAid, this.thirdPartyIds)
                        );
                    } else {
                        Logger.logDebug("UploadService", "skip upload 2");
                    }
                } else {
                    workRequests.add(buildIconRequest());
                }
            } else {
                Logger.logDebug("UploadService", "skip upload 1");
            }
            // Nothing is handed to WorkManager when no job was chosen, for example when appEvent
            // is false and the network gate is closed.
            if (workRequests.size() == 0) {
                return;
            }

            // The listed jobs are enqueued as separate requests, not as a chain.
            WorkManager.getInstance(this.context).enqueue(workRequests);
        } catch (Exception e) {
            Logger.logThrowable("uploadData onHandleIntent", e);
        } catch (OutOfMemoryError e) {
            Logger.logThrowable("uploadData onHandleIntent", e);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean isWorkActive(String tag) {
        Future<List<WorkInfo>> future = WorkManager.getInstance(this.context).getWorkInfosForUniqueWork(tag);
        try {
            List<WorkInfo> statuses = future.get();
            boolean running = false;

            // Only the state of the last listed work decides the result
            for (WorkInfo workStatus : statuses) {
                running = workStatus.getState() == WorkInfo.State.RUNNING | workStatus.getState() == WorkInfo.State.ENQUEUED;
            }
            return running;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    private OneTimeWorkRequest buildAppEventRequest() {
        return new OneTimeWorkRequest.Builder(UploadAppEventWorker.class).setInitialDelay(3000L, TimeUnit.MILLISECONDS).build();
    }

    private OneTimeWorkRequest buildCrashRequest(String sessionId) {
        HashMap<String, Object> params = new HashMap<>();
        // The current session id goes in under EXCLUDED_SESSION_ID and is null when the builder
        // never got one.
        params.put("EXCLUDED_SESSION_ID", sessionId);
        Data inputData = new Data.Builder().putAll(params).build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UploadCrashWorker.class)
                .setInitialDelay(3000L, TimeUnit.MILLISECONDS);

        builder.setInputData(inputData);

        return builder.build();
    }

    private OneTimeWorkRequest buildDataRequest(String sessionId, String googleAid, HashMap<ThirdPartyId, String> thirdPartyIds) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UploadDataWorker.class);

        Data inputData = buildInputData(sessionId, googleAid, thirdPartyIds);

        builder.setInputData(inputData);
        builder.setInitialDelay(3000L, TimeUnit.MILLISECONDS);

        // The tag equals the unique work name used in enqueueUploads.
        builder.addTag("DATA_SERVICE_ID");

        return builder.build();
    }

    private OneTimeWorkRequest buildIconRequest() {
        return new OneTimeWorkRequest.Builder(UploadIconWorker.class).setInitialDelay(3000L, TimeUnit.MILLISECONDS).build();
    }

    private Data buildInputData(String sessionId, String googleAid, HashMap<ThirdPartyId, String> thirdPartyIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("EXCLUDED_SESSION_ID", sessionId);
        // SHOULD_CONTINUE holds the flag's value at build time, so a later setShouldContinue does
        // not change a job already built. Third-party ids travel as a JSON string because Data
        // holds only primitives, strings and their arrays.
        params.put("SHOULD_CONTINUE", shouldContinue);
        params.put("GOOGLE_AID", googleAid);
        params.put("THIRD_PARTY_IDS", new Gson().toJson(thirdPartyIds));

        Data inputData = new Data.Builder().putAll(params).build();

        return inputData;
    }

    /**
     * Affects every scheduler and every data job built afterwards, and each change is written to
     * the error log.
     */
    public static void setShouldContinue(boolean value) {
        shouldContinue = value;
        Logger.logErrorMessage("shouldContinue", value + "");
    }

    /**
     * Private, so instances come only from UploadBuilder.build. The builder's field values are
     * taken at that moment, but the thirdPartyIds map is the same object, not a copy.
     */
    private UploadScheduler(UploadBuilder uploadBuilder) {
        this.context = UploadBuilder.getContext(uploadBuilder);
        this.sessionId = uploadBuilder.sessionId;
        this.googleAid = uploadBuilder.googleAid;
        this.crashOnly = uploadBuilder.crashOnly;
        this.iconOnly = uploadBuilder.iconOnly;
        this.appEvent = uploadBuilder.appEvent;
        this.thirdPartyIds = uploadBuilder.thirdPartyIds;
    }

    public static class UploadBuilder {
        /**
         * By default there is no session id, an empty advertising id, an empty third-party map,
         * and every flag is off. With a suitable network, these defaults yield crash plus data
         * uploads.
         */
        public String sessionId = null;
        public String googleAid = "";
        public boolean crashOnly = false;
        public boolean iconOnly = false;
        public boolean appEvent = false;
        public HashMap<ThirdPartyId, String> thirdPartyIds = new HashMap<>();
        public Context context;

        public UploadBuilder(Context context) {
            this.context = context;
        }

        public static Context getContext(UploadBuilder builder) {
            return builder.context;
        }

        public UploadBuilder withSessionId(String sessionId) {
            this.sessionId = sessionId;

            return this;
        }

        public UploadBuilder withGoogleAid(String googleAid) {
            this.googleAid = googleAid;

            return this;
        }

        public UploadBuilder withCrashOnly(boolean crashOnly) {
            this.crashOnly = crashOnly;

            return this;
        }

        public UploadBuilder withIconOnly(boolean iconOnly) {
            this.iconOnly = iconOnly;

            return this;
        }

        public UploadBuilder withAppEvent(boolean appEvent) {
            this.appEvent = appEvent;

            return this;
        }

        public UploadBuilder withThirdPartyIds(HashMap<ThirdPartyId, String> thirdPartyIds) {
            this.thirdPartyIds = thirdPartyIds;

            return this;
        }

        public UploadScheduler build() {
            return new UploadScheduler(this);
        }
    }
}
