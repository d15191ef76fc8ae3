/*
 * Appends timestamped event lines to events.txt and mirrors them to logcat at verbose level, with
 * "eventl:" before the tag. The file is in the app's external files directory, or the internal one
 * when external storage is unavailable. init must run before instance is used, since nothing else
 * assigns it.
 */
package app.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/** Additional logger class - writes events to a separate file. */
public class EventLogger {

    /** singleton */
    public static EventLogger instance;

    /** fields */
    public Context context;
    public PrintStream stream;
    public StringBuilder buffer = new StringBuilder();

    public EventLogger(Context context) {
        this.context = context;
    }

    /** api */
    public static void init(Context context){
        instance = new EventLogger(context);
        instance.log("event logger", "event logger initialized.");
    }

    public synchronized void log(String tag, String text){
        // Strips only newline-then-carriage-return pairs, so lone newlines stay in the line.
        text = text.replaceAll("\n\r", "");
        Log.v("eventl:" + tag, text);
        PrintStream s = openStream();
        if (s != null) {
            buffer.setLength(0);
            buffer.append(new Date().toString()).append(": ").append(tag).append(": ").append(text).append('\n');
            s.append(buffer.toString());
        }
    }

    public final PrintStream openStream(){
        if (stream == null) {
            try {
                File file = new File(getLogFilePath());
                // Runs only while stream is null. Nothing here closes the stream, so after the
                // first open the 10485760-byte check never repeats for this instance.
                if (file.length() > 10 * 1024 * 1024) file.delete();
                if (!file.exists()) file.createNewFile();
                stream = new PrintStream(new FileOutputStream(file, true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // On failure stream stays null, so log writes only to logcat and the next call
                // tries to open the file again.
                e.printStackTrace();
            }
        }

        return stream;
    }

    public String getLogFilePath(){
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir != null) {
            return externalDir.getAbsolutePath() + "/events.txt";
        }
        else {
            return context.getFilesDir() + "/events.txt";
        }
    }
}
