/*
 * Runs in the background to upload recorded sessions. For each activity file it builds one request
 * holding that session's clicks, swipes, client params, screen names, screenshots and activity
 * record, and posts it to the CDN upload endpoint. doWork drives a retry loop per file,
 * uploadActivity resolves the session id from the file, and uploadSession assembles, trims and
 * sends the data, then deletes what the server accepted. uploadSession's return value steers the
 * loop: 0 ends it, 1 means some screenshots were held back and another round is needed, and -1 is
 * a failure counted against the five-attempt limit.
 */
package pro.userx.server.workers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.userx.core.FileStore;
import app.userx.core.Logger;
import app.userx.core.Prefs;
import app.userx.core.ScreenNameComparator;
import com.google.gson.reflect.TypeToken;

import app.db.ActiveQuery;

import pro.userx.SdkConfig;
import pro.userx.server.BaseService;
import pro.userx.server.model.request.ActivityRequest;
import pro.userx.server.model.request.ActivityStats;
import pro.userx.server.model.request.ClientParamsRequest;
import pro.userx.server.model.request.ScreenNameRequest;
import pro.userx.server.model.request.SingleClickRequest;
import pro.userx.server.model.request.SingleImageRequest;
import pro.userx.server.model.request.SwipeRequest;
import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.request.UploadSessionRequest;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.Status;

public class UploadDataWorker extends BaseService {

    /**
     * This is the runtime generic type used to decode the THIRD_PARTY_IDS input into a map. A
     * TypeToken subclass is needed because a parameterized Map type cannot be given as a plain
     * class literal.
     */
    public Type thirdPartyIdsType = new TypeToken<Map<ThirdPartyId, String>>() {
    }.getType();

    public UploadDataWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        String currentSession = getInputData().getString("EXCLUDED_SESSION_ID");

        Object shouldContinueObject = getInputData().getKeyValueMap().get("SHOULD_CONTINUE");
        // A missing or non-Boolean SHOULD_CONTINUE defaults to true. False makes every file's loop
        // condition fail at once, so nothing is uploaded and the work still succeeds.
        boolean shouldContinue = (shouldContinueObject instanceof Boolean) ? (Boolean)shouldContinueObject : true;

        String googleAid = getInputData().getString("GOOGLE_AID");
        String thirdPartyIdsJson = getInputData().getString("THIRD_PARTY_IDS");
        Map<ThirdPartyId, String> thirdPartyIds = serializer.fromJson(thirdPartyIdsJson, thirdPartyIdsType);
        String userId = Prefs.getUserId();

        List<File> activityFiles = FileStore.listActivityFiles(currentSession);
        for (File activityFile : activityFiles) {
            int status = 1;
            boolean shouldExit = false;

            // only failed attempts count towards the retry limit
            for (int i = 0; status != 0 && !shouldExit && i < 5 && shouldContinue; ) {
                try {
                    // A status of 1 repeats the call without advancing i, so a large screenshot
                    // backlog can take many rounds. An exception ends work on this file and moves
                    // to the next one.
                    status = uploadActivity(activityFile, googleAid, userId, thirdPartyIds);
                    if (status == -1) {
                        i++;
                    }
                } catch (Exception e) {
                    Logger.logException("UploadDataWorker", "Unable to upload data!", e);
                    shouldExit = true;
                }
            }
        }
        // Success is returned even when files remain unsent; their stored data stays on disk for a
        // later run.
        return new Result.Success();
    }

    private int uploadActivity(File file, String googleAid, String userId, Map<ThirdPartyId, String> thirdPartyIds) {
        // Only the first stored element is treated as the activity JSON; an empty list leaves the
        // string empty.
        LinkedList<String> activities = (LinkedList<String>) FileStore.readData(file);
        String activityJson = "";
        String uniqueId;
        if (activities.size() > 0) {
            activityJson = activities.get(0).toString();
        }
        ActivityRequest activityRequest = null;
        try {
            activityRequest = serializer.fromJson(activityJson.toString(), ActivityRequest.class);
        } catch (Exception e) {
            Logger.logException("UploadDataWorker", "Unable to parse ActivityRequest", e);
        }

        // When parsing throws or yields null, the id falls back to the file name with a leading
        // "activity" and a trailing ".txt" removed, so activity42.txt gives 42.
        uniqueId = (activityRequest != null) ? activityRequest.getUniqueId() : file.getName().replaceAll("^activity|.txt$", "");

        return uploadSession(uniqueId, googleAid, userId, thirdPartyIds);
    }

    private int uploadSession(String currentSessionId, String googleAid, String userId, Map<ThirdPartyId, String> thirdPartyIds) {
        Logger.logInfo("Upload session");
        // An empty id returns 0, so the caller treats the file as finished instead of retrying it.
        if (TextUtils.isEmpty(currentSessionId)) {
            return 0;
        }
        UploadSessionRequest request = new UploadSessionRequest(getApplicationContext(), googleAid, "2.9.8", userId, thirdPartyIds);

        // Each data kind is read from its own per-session store. Lines that fail to parse are
        // logged and dropped, but ActivityStats later counts the raw list sizes, so dropped lines
        // are still included there.
        List<String> clickList = FileStore.readClickData(currentSessionId);
        for (String json : clickList) {
            try {
                SingleClickRequest jsonData = serializer.fromJson(json, SingleClickRequest.class);
                request.clicks.add(jsonData);
            } catch (Exception e) {
                Logger.logDebug("UploadDataWorker", "Unable to parse SingleClickRequest from json: " + json);
            }
        }

        List<String> swipeList = FileStore.readLines("swipe" + currentSessionId);
        for (String json : swipeList) {
            try {
                SwipeRequest jsonData = serializer.fromJson(json, SwipeRequest.class);
                request.swipes.add(jsonData);
            } catch (Exception e) {
                Logger.logDebug("UploadDataWorker", "Unable to parse SwipeRequest from json: " + json);
            }
        }

        List<String> clientParams = FileStore.readLines("client_params" + currentSessionId);
        for (String json : clientParams) {
            try {
                ClientParamsRequest jsonData = serializer.fromJson(json, ClientParamsRequest.class);
                request.clientParams.add(jsonData);
            } catch (Exception e) {
                Logger.logDebug("UploadDataWorker", "Unable to parse ClientParamsRequest from json: " + json);
            }
        }

        List<String> screenNames = FileStore.readLines("screen_name" + currentSessionId);
        for (String json : screenNames) {
            try {
                ScreenNameRequest jsonData = serializer.fromJson(json, ScreenNameRequest.class);
                request.screenNames.add(jsonData);
            } catch (Exception e) {
                Logger.logDebug("UploadDataWorker", "Unable to parse ScreenNameRequest from json: " + json);
            }
        }

        // Screen names are post-processed only when there are at least two. They are first sorted
        // with ScreenNameComparator, because both passes below work in list order.
        if (request.screenNames != null && !request.screenNames.isEmpty() && request.screenNames.size() != 1) {
            Collections.sort(request.screenNames, new ScreenNameComparator());

            final List<ScreenNameRequest> listForRemove = new ArrayList<>();

            // a manual screen absorbs the screens recorded within 300 ms after it
            for (ScreenNameRequest manualScreen : request.screenNames) {
                if (!manualScreen.isManual()) {
                    continue;
                }
                long manualTick = manualScreen.getTick();
                boolean hasDuplicates = false;

                for (ScreenNameRequest screen : request.screenNames) {
                    long screenTick = screen.getTick();

                    // Only other screens at or after the manual tick and less than 300 later
                    // match. With a manual tick of 1000, screens at 1000 to 1299 are absorbed and
                    // one at 1300 is kept.
                    if (manualScreen.equals(screen) || screenTick < manualTick || (screenTick - manualTick) >= 300L) {
                        continue;
                    }

                    // Only the first match renames the manual screen: its class name becomes that
                    // screen's class name plus a postfix built from the hashCode of the manual
                    // title. Later matches are removed without renaming it again.
                    if (!hasDuplicates) {
                        hasDuplicates = true;
                        String postfix = ActiveQuery.builder("_UserXCustomScreen-")
                                .append(manualScreen.getTitle().hashCode())
                                .toString();
                        manualScreen.setClassName(screen.getClassName() + postfix);
                    }

                    listForRemove.add(screen);
                }
            }

            // Removal waits until here because removing from the list while iterating it would
            // throw ConcurrentModificationException. A screen matched by several manual screens
            // appears in listForRemove more than once, which removeAll handles.
            request.screenNames.removeAll(listForRemove);

            // Clearing the flag on the first screen means the backward search below always stops
            // on an unmarked screen no later than index 0.
            request.screenNames.get(0).setReplaceWithPrevious(false);
            List<ScreenNameRequest> uniqueScreenNames = new ArrayList<>();

            // a screen marked to replace the previous one takes the tick of the nearest earlier unmarked screen
            for (int i = request.screenNames.size() - 1; i >= 0; i--) {
                // When a marked screen is found, i jumps to the earlier unmarked screen, so that
                // screen and any marked screens in between are dropped. For example, A(100),
                // B(200, marked), C(300) becomes B(100), C(300).
                ScreenNameRequest sn = request.screenNames.get(i);

                if (sn.isReplaceWithPrevious()) {
                    long nextTimestamp = -1;
                    boolean searching = true;
                    int newPos = i - 1;
                    while (searching) {
                        ScreenNameRequest earlierScreen = request.screenNames.get(newPos);
                        nextTimestamp = earlierScreen.getTick();
                        if (earlierScreen.isReplaceWithPrevious()) {
                            newPos--;
                            if (newPos < 0) {
                                searching = false;
                            }
                        } else {
                            searching = false;
                        }
                    }

                    if (nextTimestamp > -1) {
                        sn.setTick(nextTimestamp);
                        // Inserting at position 0 while walking backwards keeps the surviving
                        // screens in their original order.
                        uniqueScreenNames.add(0, sn);
                        // The loop's i-- then steps past newPos, so the unmarked screen found
                        // there is not added; the marked screen replaces it.
                        i = newPos;
                    }
                } else {
                    uniqueScreenNames.add(0, sn);
                }
            }

            request.screenNames.clear();
            request.screenNames.addAll(uniqueScreenNames);
        }

        String keyBase = "image" + currentSessionId;
        List<String> imagesList = FileStore.readLines(keyBase);
        LinkedList<String> imagesToSave = new LinkedList<>();
        int uploadDataSize = 0;

        for (int i = 0; i < imagesList.size(); i++) {
            String imageJson = imagesList.get(i);
            // The budget is 3145728 bytes (3 × 1024 × 1024), and it is checked before each image
            // is added, so the image that crosses it is still sent. For example, at 3,000,000 an
            // image of 500,000 is added, giving 3,500,000, and every later line goes to
            // imagesToSave for a later round.
            if (uploadDataSize < 3145728) {
                try {
                    // An image line that fails to parse reaches the outer catch and is neither
                    // sent nor kept in imagesToSave.
                    SingleImageRequest image = serializer.fromJson(imageJson, SingleImageRequest.class);

                    // The screenshot file is found by the image's uniqueId in the screenshots
                    // directory. If it cannot be read, the image is still sent with an empty
                    // base64 string.
                    String screenshotPath = SdkConfig.getScreenshotsDir() + "/" + image.uniqueId + ".jpg";
                    String encodedImage = "";
                    try {
                        InputStream inputStream = new FileInputStream(screenshotPath);
                        byte buffer[] = new byte[8192];

                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            byteStream.write(buffer, 0, read);
                        }
                        encodedImage = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);

                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            // silently ignore
                        }
                    } catch (Exception e) {
                        // silently ignore
                    }

                    try {
                        image.base64 = encodedImage;
                        request.images.add(image);
                        // The approximate size is added after the image is already in the request
                        // and only affects whether the next image fits.
                        uploadDataSize += image.getApproximateSize();
                    } catch (Exception e) {
                        // silently ignore
                    }

                } catch (Exception e) {
                    continue;
                }
            } else {
                imagesToSave.add(imageJson);
            }
        }

        Logger.logDebug("UploadDataWorker", "uploadData size: " + uploadDataSize);

        List<String> activities = FileStore.readLines("activity" + currentSessionId);

        String activityJson = "";
        if (activities.size() > 0) {
            activityJson = activities.get(0).toString();
        }

        ActivityRequest activity = null;

        try {
            activity = serializer.fromJson(activityJson.toString(), ActivityRequest.class);
        } catch (Exception e) {
            // swallow
        }

        // An activity record without start times is not attached to the request.
        if (activity != null && activity.getStartTimes() != null) {
            activity.setStats(new ActivityStats(imagesList.size(), clickList.size(), swipeList.size(), clientParams.size()));
            request.activities.add(activity);
        }

        // hasHeavyData ends up true only when images, clicks, swipes, client params and screen
        // names are all null or empty, meaning the request would carry at most the activity.
        boolean hasHeavyData = request.images == null || request.images.isEmpty();
        hasHeavyData = hasHeavyData && (request.clicks == null || request.clicks.isEmpty());
        hasHeavyData = hasHeavyData && (request.swipes == null || request.swipes.isEmpty());
        hasHeavyData = hasHeavyData && (request.clientParams == null || request.clientParams.isEmpty());
        hasHeavyData = hasHeavyData && (request.screenNames == null || request.screenNames.isEmpty());

        // return 0 for successful status to prevent from retrying upload
        boolean lessThanOneSecond = false;
        // With no such data, the session is dropped without a request when there is no activity or
        // when the first activity's start and end ticks differ by less than 100. Ticks 5000 and
        // 5080 are dropped; 5000 and 5100 are uploaded.
        if (hasHeavyData) {
            if (request.activities != null && !request.activities.isEmpty()) {
                ActivityRequest firstActivity = request.activities.get(0);
                lessThanOneSecond = Math.abs(firstActivity.getStartTimes().getTick() - firstActivity.getEndTimes().getTick()) < 100;
            } else {
                lessThanOneSecond = true;
            }
        }

        if (lessThanOneSecond) {
            keyBase = "image" + currentSessionId;
            FileStore.deleteData(keyBase);
            FileStore.deleteData("activity" + currentSessionId);
            Log.i("UserX", "Upload session success (zero data)");
            return 0;
        }

        int status = 0;
        try {
            // Sessions go to the CDN base URL and use the base class's allSslContext, not the
            // key-derived URL and consoleSslContext used by the other workers here.
            URL url = new URL(SdkConfig.getCdnUrl() + "api/uploadSession");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(allSslContext.getSocketFactory());
            }

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Api-Key", Prefs.getApiKey());
            connection.setRequestProperty("Sdk-Version", "180");
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Close");
            connection.setDoInput(true);
            connection.connect();

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(serializer.toJson(request).getBytes("UTF-8"));
            wr.flush();
            wr.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader inputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                BaseApiResponse response = serializer.fromJson(inputStream, BaseApiResponse.class);
                // Local data is deleted only after a 200 reply whose body reports OK, so any other
                // outcome leaves everything on disk for another attempt.
                if (response.status.getValue() == Status.OK.getValue()) {
                    // Only the images placed in this request are deleted; the lines held back in
                    // imagesToSave are kept.
                    for (SingleImageRequest image : request.images) {
                        FileStore.deleteImage(image.uniqueId);
                    }

                    FileStore.deleteData("click" + currentSessionId);
                    FileStore.deleteData("swipe" + currentSessionId);
                    FileStore.deleteData("client_params" + currentSessionId);
                    FileStore.deleteData("screen_name" + currentSessionId);

                    // With nothing held back, the session is complete. Otherwise the leftover
                    // image lines and a fresh activity record are stored, and status 1 makes
                    // doWork call again for the rest without using up an attempt.
                    if (imagesToSave.size() == 0) {
                        keyBase = "image" + currentSessionId;
                        FileStore.deleteData(keyBase);
                        FileStore.deleteData("activity" + currentSessionId);
                    } else {
                        keyBase = currentSessionId;
                        FileStore.saveLines(keyBase, imagesToSave);
                        ActivityRequest activityRequest = new ActivityRequest(keyBase, null, null, null);
                        keyBase = "activity" + currentSessionId;
                        FileStore.putData(keyBase, activityRequest);
                        status = 1;
                    }
                } else {
                    // A status of -1 counts as one failed attempt in doWork's loop.
                    status = -1;
                    Log.e("UserX", serializer.toJson(response));
                }
            } else {
                status = -1;
                Log.e("UserX", "Upload error " + responseCode);
            }

            Log.i("UserX", "Upload session success");
        } catch (Exception | OutOfMemoryError e) {
            status = -1;
            Logger.logThrowable("UploadDataWorker", e);
        }

        // The cache folder size is only logged, as -1 when it cannot be computed, and has no
        // effect on the returned status.
        long folderSize = -1;
        try {
            folderSize = FileStore.calculateSize(new File(SdkConfig.getSdkCacheDir()));
        } catch (Exception e) {
            // silently ignore
        }
        Logger.logDebug("UploadDataWorker", "folder size: " + folderSize);

        return status;
    }

}
