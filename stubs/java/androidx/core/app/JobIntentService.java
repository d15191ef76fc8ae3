// Stand-in for AndroidX JobIntentService (not served as a jar): only the members this app uses. Work
// for a service class is handled one intent at a time on that service's own worker thread.
package androidx.core.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class JobIntentService extends Service {

    private static final HashMap<Class<?>, JobIntentService> sServices = new HashMap<>();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, getClass().getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    public JobIntentService() {
    }

    public static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
        final JobIntentService service;
        synchronized (sServices) {
            JobIntentService existing = sServices.get(cls);
            // A new application (a new process) gets a new service.
            if (existing == null || existing.getBaseContext() != context.getApplicationContext()) {
                try {
                    existing = (JobIntentService) cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to create service " + cls.getName(), e);
                }
                existing.attachBaseContext(context.getApplicationContext());
                existing.onCreate();
                sServices.put(cls, existing);
            }
            service = existing;
        }
        service.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(work);
            }
        });
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
