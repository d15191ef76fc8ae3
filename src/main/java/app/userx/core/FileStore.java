/*
 * Persists SDK session data as files. Events are serialized to JSON with one shared Gson instance
 * and written to text files named by a kind prefix plus an id in the sessions directory;
 * screenshots go to a separate screenshots directory. addData appends JSON lines, putData
 * overwrites a file with one record, and readLines/readData return a file's lines as strings.
 * listFilesSince and calculateSize walk directories breadth-first using a queue. Write and read
 * failures are logged through Logger and swallowed, so callers get null, false or partial/empty
 * lists instead of exceptions.
 */
package app.userx.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;

import pro.userx.SdkConfig;
import pro.userx.server.model.request.ActivityRequest;
import pro.userx.server.model.request.BaseEventRequest;
import pro.userx.server.model.request.ScreenNameRequest;
import pro.userx.server.model.request.SingleCrashRequest;
import pro.userx.server.model.request.SwipeRequest;

public class FileStore {

    /**
     * Every write in this class serializes through this one instance; a Gson instance can be
     * shared across threads.
     */
    public static final Gson gson = new Gson();

    /**
     * Result of saveScreenshot: the id used as the file base name, the byte size written or -1
     * when the file already existed, and the hex SHA-1 of the compressed bytes.
     */
    public static class SavedImage {
        public String fileName;
        public long fileSize;
        public String checksum;

        public SavedImage(String fileName, long fileSize, String checksum) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.checksum = checksum;
        }
    }

    /**
     * Compresses the bitmap to WEBP at quality 30, hashes the bytes and writes them as <id>.jpg.
     * When compareSum is set and the checksum equals prevChecksum, prevFileName is reused as the
     * id, so a file still on disk is not rewritten. Returns null if any step throws.
     */
    public static SavedImage saveScreenshot(Bitmap bitmap, boolean compareSum, String prevFileName, String prevChecksum) {
        String dirPath = SdkConfig.getScreenshotsDir();
        File requestFolder = new File(dirPath);
        if (!requestFolder.exists())
            requestFolder.mkdirs();
        SavedImage result = null;
        ByteArrayOutputStream bytes = null;
        try {
            bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.WEBP, 30, bytes);
            byte[] imageData = bytes.toByteArray();
            // SHA-1 yields 20 bytes, which the loop formats as 40 lowercase hex characters, two
            // per byte.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha1 = md.digest(imageData);
            Formatter formatter = new Formatter();
            for (byte b : sha1) {
                formatter.format("%02x", b);
            }
            String checksum = formatter.toString();
            // an unchanged image reuses the previous file name
            boolean isDuplicate = compareSum && checksum.equals(prevChecksum);
            String uniqueId = isDuplicate ? prevFileName : UUID.randomUUID().toString();
            File imageFile = new File(dirPath, uniqueId + ".jpg");
            // A fresh UUID names a new file in practice, so the else branch is reached when a
            // reused previous name still exists on disk.
            if (!imageFile.exists()) {
                FileOutputStream fo = new FileOutputStream(imageFile);
                bytes.writeTo(fo);
                fo.flush();
                fo.close();
                long fileSize = imageFile.length();
                result = new SavedImage(uniqueId, fileSize, checksum);
            } else {
                // -1 signals that nothing was written on this call; the checksum is still returned
                // so the next frame can be compared against it.
                result = new SavedImage(uniqueId, -1, checksum);
            }
            bytes.flush();
            bytes.close();
        } catch (Throwable ignored) {
            Logger.logThrowable("saveScreenshot", ignored);
        }
        return result;
    }


    /**
     * Total byte size of the SDK cache directory, or -1 if resolving or walking it throws.
     */
    public static long getCacheSize() {
        try {
            return calculateSize(new File(SdkConfig.getSdkCacheDir()));
        } catch (Exception ex) {
            return -1;
        }
    }


    /**
     * A plain file gives its own length; null or a missing path gives 0. A directory is walked
     * breadth-first with dirList as a queue: subdirectories go to the tail, and the lengths of
     * regular files are added to the total. Unreadable or empty directories (listFiles null or
     * empty) add nothing.
     */
    public static long calculateSize(File file) {
        long result = 0;
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                result = file.length();
            } else {
                LinkedList<File> dirList = new LinkedList<File>();
                dirList.add(file);
                while (!dirList.isEmpty()) {
                    File dir = dirList.remove(0);
                    if (!dir.exists()) {
                        continue;
                    }
                    File[] fa = dir.listFiles();
                    if (fa == null || fa.length == 0) {
                        continue;
                    }
                    for (File f : fa) {
                        if (f.isDirectory()) {
                            dirList.add(f);
                        } else {
                            result += f.length();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lists entries under file whose names start with prefix, sorted oldest first. since names a
     * reference file prefix+since+".txt". A non-directory argument is returned alone in a
     * fixed-size list, without filtering or sorting.
     */
    public static List<File> listFilesSince(File file, boolean includeDirs, final String prefix, final String since) {
        List<File> result = new ArrayList<>();
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                return Arrays.asList(file);
            } else {
                LinkedList<File> dirList = new LinkedList<>();
                dirList.add(file);
                // Always resolved in the sessions directory, whichever directory is being walked.
                final File excludedFile = new File(SdkConfig.getSessionsDir() + "/" + prefix + since + ".txt");
                Logger.logErrorMessage(">>excludedFile", excludedFile.getName() + " " + excludedFile.lastModified());
                while (!dirList.isEmpty()) {
                    File dir = dirList.remove(0);
                    if (!dir.exists()) {
                        continue;
                    }
                    // when the reference file exists, newer files and the reference file itself are skipped
                    FilenameFilter filter = new FilenameFilter() {
                        @Override
                        public boolean accept(File parent, String child) {
                            // lastModified() returns 0 for a missing file, so a missing reference
                            // file turns the time check off and keeps every prefixed name. Entries
                            // with a time equal to the reference are kept. Example: reference at
                            // 100, siblings at 90 and 100 kept, one at 120 dropped.
                            return child.startsWith(prefix) && (since == null || excludedFile.lastModified() == 0
                                    || (new File(parent + "/" + child).lastModified() <= excludedFile.lastModified()
                                    && !child.equals(prefix + since + ".txt")));
                        }
                    };
                    File[] fa = dir.listFiles(filter);
                    if (fa == null || fa.length == 0) {
                        continue;
                    }
                    for (File f : fa) {
                        // Matching subdirectories are added to the result as well; they are only
                        // descended into when includeDirs is true.
                        result.add(f);
                        if (f.isDirectory() && includeDirs) {
                            dirList.add(f);
                        }
                    }
                }
            }
        } else return new ArrayList<>();

        // Ascending lastModified puts the oldest entry first; entries with equal times keep their
        // listing order, because Collections.sort is stable.
        Collections.sort(result, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                final long a = ((File) o1).lastModified();
                final long b = ((File) o2).lastModified();
                return a < b ? -1 : a == b ? 0 : 1;
            }
        });
        return result;
    }

    /**
     * Reads the click log that saveClick appends to for the same id, one JSON string per element.
     */
    public static List readClickData(String id) {
        return readLines("click" + id);
    }

    /**
     * Overwrites <key>.txt with a single JSON line, so each call replaces the previous record;
     * activity and crash snapshots are stored this way.
     */
    public static void putData(String key, Object object) {
        String dirPath = SdkConfig.getSessionsDir();
        File requestFolder = new File(dirPath);
        if (!requestFolder.exists())
            requestFolder.mkdirs();

        File dataFile = new File(dirPath, key + ".txt");
        try {
            FileWriter fw = new FileWriter(dataFile, false);
            String json = gson.toJson(object);
            fw.write(json);
            fw.write("\n");
            fw.flush();
            fw.close();
        } catch (Exception ignored) {
            Logger.logThrowable("putData", ignored);
        }
    }

    public static void saveActivity(ActivityRequest activityRequest) {
        if (activityRequest == null || TextUtils.isEmpty(activityRequest.getUniqueId())) {
            Logger.logFatal("You must initialize UserX ");
            return;
        }
        // refreshEndTimes runs before serialization, so whatever it updates is part of the written
        // snapshot.
        activityRequest.refreshEndTimes();
        putData("activity" + activityRequest.getUniqueId(), activityRequest);
    }

    public static void saveClick(String uniqueId, BaseEventRequest request) {
        addData("click" + uniqueId, request);
    }

    public static void saveScreenName(String uniqueId, ScreenNameRequest request) {
        addData("screen_name" + uniqueId, request);
    }

    /**
     * Rewrites image<id>.txt with the given strings, one per line, replacing its contents;
     * saveImage appends to this same file. A non-String element makes the cast throw
     * ClassCastException, which is logged.
     */
    public static void saveLines(String uniqueId, List lines) {
        String sessionName = "image" + uniqueId;
        String dirPath = SdkConfig.getSessionsDir();
        File requestFolder = new File(dirPath);
        if (!requestFolder.exists())
            requestFolder.mkdirs();

        File imageFile = new File(dirPath, sessionName + ".txt");
        try {
            FileWriter fw = new FileWriter(imageFile);
            for (String arg : (List<String>) lines) {
                fw.write(arg);
                fw.write("\n");
            }
            fw.flush();
            fw.close();
        } catch (Exception ignored) {
            Logger.logThrowable("saveData", ignored);
        }
    }

    public static void saveCrash(String uniqueId, SingleCrashRequest request) {
        putData("crash" + uniqueId, request);
    }

    public static void saveSwipe(String uniqueId, SwipeRequest request) {
        addData("swipe" + uniqueId, request);
    }

    /**
     * Returns the file's lines without line terminators, or an empty list when the file is
     * missing. If reading throws partway, the lines read so far are returned.
     */
    public static List readData(File file) {
        LinkedList result = new LinkedList();
        try {
            if (file.exists()) {
                FileReader fr = new FileReader(file);
                BufferedReader reader = new BufferedReader(fr);
                String line;
                while ((line = reader.readLine()) != null) {
                    result.add(line);
                }
                fr.close();
                reader.close();
            }
        } catch (Exception ignored) {
            Logger.logThrowable("readData", ignored);
        }
        return result;
    }

    /**
     * Top-level files of the sessions directory (subdirectories are not descended into) with this
     * prefix, filtered against the since reference and sorted oldest first.
     */
    public static List<File> listCrashFiles(String since) {
        String dirPath = SdkConfig.getSessionsDir();
        return listFilesSince(new File(dirPath), false, "crash", since);
    }

    public static List<File> listActivityFiles(String since) {
        String dirPath = SdkConfig.getSessionsDir();
        return listFilesSince(new File(dirPath), false, "activity", since);
    }

    public static void saveClientParams(String uniqueId, BaseEventRequest request) {
        addData("client_params" + uniqueId, request);
    }

    /**
     * Deletes <imageId>.jpg from the screenshots directory; the boolean returned by delete is only
     * logged.
     */
    public static void deleteImage(String imageId) {
        String dirPath = SdkConfig.getScreenshotsDir();
        Logger.logDebug(">>>>", imageId + ";" + (new File(dirPath, imageId + ".jpg")).delete());
    }

    public static boolean saveImage(String imageId, BaseEventRequest request) {
        return addData("image" + imageId, request);
    }

    /**
     * sessionId is a full key that includes its kind prefix, for example "click"+id, matching the
     * file names addData writes.
     */
    public static List readLines(String sessionId) {
        String dirPath = SdkConfig.getSessionsDir();
        return readData(new File(dirPath, sessionId + ".txt"));
    }

    /**
     * Appends one JSON line to <key>.txt, creating the sessions directory when needed. Returns
     * true once the write completes, or false after a logged failure. Example: two saveClick calls
     * for id abc leave clickabc.txt with two lines.
     */
    public static boolean addData(String key, Object object) {
        String dirPath = SdkConfig.getSessionsDir();
        File requestFolder = new File(dirPath);
        if (!requestFolder.exists())
            requestFolder.mkdirs();
        File dataFile = new File(dirPath, key + ".txt");
        try {
            FileWriter fw = new FileWriter(dataFile, true);
            String json = gson.toJson(object);
            fw.write(json);
            fw.write("\n");
            fw.flush();
            fw.close();
            return true;
        } catch (Exception ignored) {
            Logger.logThrowable("addData", ignored);
        }
        return false;
    }

    /**
     * Deletes <lines>.txt from the sessions directory; the argument is a file key such as
     * "crash"+id, not file content.
     */
    public static void deleteData(String lines) {
        String dirPath = SdkConfig.getSessionsDir();
        Logger.logDebug(">>>>", lines + ";" + (new File(dirPath, lines + ".txt")).delete());
    }
}
