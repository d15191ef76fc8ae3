/*
 * Keeps a key-to-value map on disk as a text file in the app's cache directory, one entry per
 * line: the Gson JSON of the key, the "№" separator, then the JSON of the value. Subclasses supply
 * the key class, the value type token and the file name, and cacheFile() adds ".txt" to that name.
 * writeValue reads the whole file through loadAll, updates the map and writes the file again,
 * while readValue scans lines until it finds an equal key. File errors are printed, and the caller
 * gets an empty map or null.
 */
package app.cache.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import app.net.convert.GsonFactory;

public abstract class DiskCacheStore<E extends ExpiringKey, M> {

    /**
     * Parses each line into a new map and drops entries whose key expired more than 30 days ago;
     * if the file is missing, the map comes back empty.
     */
    public HashMap<E, M> loadAll() {
        HashMap<E, M> entries = new HashMap<>();

        // Purge 30 days
        long purgeTime = 2592000000L;
        try {
            FileInputStream fileInputStream = new FileInputStream(cacheFile());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] components = line.split("№");
                E key = GsonFactory.getGson().fromJson(components[0], keyClass());
                M val = GsonFactory.getGson().fromJson(components[1], valueType().getType());

                // A line whose key JSON parses to null throws here; only IOExceptions are caught,
                // so this exception reaches the caller.
                if (key == null) {
                    throw new NullPointerException();
                }

                // Example: a key with expiresAt = 1000 is still kept at time 2592001000 and
                // dropped one millisecond later, so entries stay on disk long after they expire in
                // memory.
                if (System.currentTimeMillis() > key.expiresAt + purgeTime) {
                    // Skip expired items
                    continue;
                }

                entries.put(key, val);
            }
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entries;
    }

    public DiskCacheStore(Context context) {
        this.context = context;
    }

    public final File cacheFile() {
        return new File(this.context.getCacheDir(), fileName() + ".txt");
    }

    /**
     * Returns the value on the first line whose key equals the given one, without checking that
     * key's expiry; returns null when no line matches or the file can't be read.
     */
    public M readValue(E key) {
        try {
            FileInputStream fileInputStream = new FileInputStream(cacheFile());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] components = line.split("№");
                E loadedKey = GsonFactory.getGson().fromJson(components[0], keyClass());
                if (key.equals(loadedKey)) {
                    M val = GsonFactory.getGson().fromJson(components[1], valueType().getType());
                    fileInputStream.close();
                    return val;
                }
            }
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void writeValue(E key, M value) {
        HashMap<E, M> entries = loadAll();
        // Removing first makes the map hold the new key object with its later expiresAt, because
        // put on an existing equal key keeps the old key object and only swaps the value.
        entries.remove(key);
        entries.put(key, value);

        try {
            // Opening with append set to false empties the file, so only the entries written in
            // the loop below remain and anything loadAll purged is gone from disk.
            FileOutputStream stream = new FileOutputStream(cacheFile(), false);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));

            StringBuilder builder = new StringBuilder();
            for (E k : entries.keySet()) {
                builder.setLength(0);
                builder.append(GsonFactory.getGson().toJson(k))
                        .append("№")
                        .append(GsonFactory.getGson().toJson(entries.get(k)))
                        .append('\n');
                writer.write(builder.toString());
            }
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract TypeToken<M> valueType();
    public abstract Class<E> keyClass();
    public abstract String fileName();

    public Context context;

}
