/*
 * Appends tagged lines and stack traces to log.txt and echoes the lines to logcat. The file is in
 * the app's external files directory, or the internal one when external storage is unavailable.
 * Construction installs this object as the default uncaught exception handler and keeps the
 * previous handler. A crash is therefore written to the same file and then passed on. The shared
 * stream opens lazily, and a file over 10 MiB is deleted before opening.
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

/** Additional logger class - writes logs to separate file, provides external utilities. */
public class CrashLogger implements Thread.UncaughtExceptionHandler {

    /** singleton */
    public static CrashLogger instance;

    /** fields */
    public Context context;
    public PrintStream stream;
    public StringBuilder buffer = new StringBuilder();
    public Thread.UncaughtExceptionHandler defaultHandler;

    /** Registers this logger as the default uncaught exception handler. */
    public CrashLogger(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /** api */
    public static void init(Context context){
        instance = new CrashLogger(context);
        instance.log("logger", "logger initialized: 2.60/1.0.12 release revision 07.05.20");
    }

    public synchronized void log(String tag, String text){
        // Removes only the two-character sequence of a newline followed by a carriage return. A
        // lone newline is kept.
        text = text.replaceAll("\n\r", "");
        Log.i(tag, text);
        PrintStream s = openStream();
        if (s != null) {
            // The shared buffer is reset for each line, and synchronized stops callers from
            // interleaving inside it.
            buffer.setLength(0);
            buffer.append(new Date().toString()).append(": ").append(tag).append(": ").append(text).append('\n');
            s.append(buffer.toString());
        }
    }

    public synchronized void logException(Throwable e){
        PrintStream s = openStream();
        if (s != null) {
            e.printStackTrace(s);
            // Closing and clearing stream makes the next openStream reopen the file. That reopen
            // is the only point where the size check runs again.
            stream.flush();
            stream.close();
            stream = null;
        }
    }

    public final PrintStream openStream(){
        if (stream == null) {
            try {
                File file = new File(getLogFilePath());
                // 10 * 1024 * 1024 = 10485760 bytes, and a larger file is deleted so logging
                // starts over empty. On failure stream stays null and callers skip the file write.
                if (file.length() > 10 * 1024 * 1024) file.delete();
                if (!file.exists()) file.createNewFile();
                stream = new PrintStream(new FileOutputStream(file, true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stream;
    }

    public final String getLogFilePath(){
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir != null) {
            return externalDir.getAbsolutePath() + "/log.txt";
        }
        else {
            return context.getFilesDir() + "/log.txt";
        }
    }

    /** uncaught exception handler */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File file = new File(getLogFilePath());
        try {
            // Writes through its own appending stream rather than the shared one, without the size
            // check. The stream is closed before the crash is passed to the previous handler.
            PrintStream os = new PrintStream(new FileOutputStream(file, true));
            ex.printStackTrace(os);
            os.append('\n');
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        defaultHandler.uncaughtException(thread, ex);
    }
}
