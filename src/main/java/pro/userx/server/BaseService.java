/*
 * Base for WorkManager workers that talk to the server. Its constructor builds two TLS contexts
 * whose trust comes only from the certificates in the raw resources console and all. It then
 * readies Prefs and the SdkConfig singleton, so subclasses can read stored settings and cache
 * paths in doWork.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.Gson;
import app.userx.core.Prefs;

import pro.userx.R;
import pro.userx.SdkConfig;

public abstract class BaseService extends Worker {
    public Gson serializer = new Gson();

    /**
     * Both stay null if building them fails, because the exception is only printed.
     */
    public SSLContext consoleSslContext, allSslContext;

    public BaseService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        initSslContexts();
        // Prefs.init must run before subclasses touch Prefs.store. SdkConfig.getInstance sets
        // SdkConfig.instance, which the cache-directory helpers read.
        Prefs.init(this.getApplicationContext());
        SdkConfig.getInstance(getApplicationContext());
    }

    private void initSslContexts() {
        if (consoleSslContext == null) {
            try {
                InputStream consoleCa = getApplicationContext().getResources().openRawResource(R.raw.console);

                InputStream allCa = getApplicationContext().getResources().openRawResource(R.raw.all);

                // Each raw resource is loaded as a KeyStore of the default type with no password,
                // turned into trust managers, and then into a TLS context.
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore consoleKeyStore = KeyStore.getInstance(keyStoreType);
                KeyStore allKeyStore = KeyStore.getInstance(keyStoreType);

                consoleKeyStore.load(consoleCa, null);
                allKeyStore.load(allCa, null);

                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory consoleTrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
                consoleTrustManagerFactory.init(consoleKeyStore);

                TrustManagerFactory allTrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
                allTrustManagerFactory.init(allKeyStore);

                consoleSslContext = SSLContext.getInstance("TLS");
                consoleSslContext.init(null, consoleTrustManagerFactory.getTrustManagers(), null);

                allSslContext = SSLContext.getInstance("TLS");
                allSslContext.init(null, allTrustManagerFactory.getTrustManagers(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
