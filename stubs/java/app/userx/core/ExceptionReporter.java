// Stand-in for the UserX SDK's ExceptionReporter (not in the tree, not served): stores a crash, then hands it on.
package app.userx.core;

import java.io.PrintWriter;
import java.io.StringWriter;

import pro.userx.RecordingGate;
import pro.userx.server.model.request.SingleCrashRequest;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    public final SdkCore core;

    public ExceptionReporter(SdkCore core) {
        this.core = core;
    }

    /**
     * The crash is stored under the open session for the next crash upload; the handler that was
     * in place before the SDK then gets the exception.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (SdkCore.isSessionActive() && RecordingGate.isRecordingAllowed()) {
                StringWriter log = new StringWriter();
                throwable.printStackTrace(new PrintWriter(log));
                FileStore.saveCrash(SdkCore.currentRequest.getUniqueId(), new SingleCrashRequest(log.toString(), Prefs.getUserId()));
                FileStore.saveActivity(SdkCore.currentRequest);
            }
        } catch (Throwable e) {
            Logger.logThrowable("ExceptionReporter", e);
        }
        if (core.defaultExceptionHandler != null) {
            core.defaultExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
