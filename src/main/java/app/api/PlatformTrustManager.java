/*
 * Checks certificate chains by passing every call to the platform's default X509 trust manager.
 * The delegate is looked up when the object is constructed. Any CertificateException the delegate
 * throws passes to the caller unchanged through the generic rethrow helper.
 */
package app.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is handed to the platform's default X509 trust manager, so chains it rejects still
 * fail.
 */
public final class PlatformTrustManager implements X509TrustManager {
    /**
     * Resolved once for each instance; if no trust manager can be found, construction fails with
     * IllegalStateException.
     */
    private final X509TrustManager delegate = defaultTrustManager();

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        try {
            delegate.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // Rethrows the original CertificateException unchanged, even though the signature
            // declares none.
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }
    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // This works the same way as the client check: a rejected server chain still throws
            // the delegate's CertificateException.
            PlatformTrustManager.<RuntimeException>rethrow(e);
        }
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager in the factory's list is used, and any other trust
            // managers are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // This is reached only when the factory succeeded but returned no X509TrustManager.
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * At the call sites T is inferred as RuntimeException, so no throws clause is required. The
     * cast to T is erased at runtime, so the checked exception is thrown as it is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
