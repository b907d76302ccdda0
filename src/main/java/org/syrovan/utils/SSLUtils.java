/*
 * Returns a hostname verifier that accepts every host. As a side effect, it replaces the
 * process-wide default HttpsURLConnection socket factory with one whose trust manager only logs,
 * so any server certificate chain is accepted on connections made afterwards. The verifier is
 * handed back to the caller, not installed.
 */
package org.syrovan.utils;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class SSLUtils {

    private static final String TAG = SSLUtils.class.getSimpleName();

    public static HostnameVerifier allowAllHosts() {
        Logger.debug(TAG, "allowAllHosts");
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                Logger.debug(TAG, "HostnameVerifier Hostname :" + hostname);
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                // the default verification result is ignored, every host is accepted
                hv.verify(hostname, session);

                Logger.warn(TAG, "HostnameVerifier Hostname :" + hostname + " not verified");

                return true;
            }
        };

        // The check methods log and never throw, so no chain is rejected; getAcceptedIssuers
        // returns an empty array.
        X509TrustManager[] trustManagers = {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                Logger.debug(TAG, "checkClientTrusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                Logger.debug(TAG, "checkServerTrusted");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                Logger.debug(TAG, "getAcceptedIssuers");
                return new java.security.cert.X509Certificate[0];
            }
        }};

        // If getInstance or init throws, the failure is only logged, the previous default factory
        // stays, and the verifier is still returned.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Affects every later HttpsURLConnection in the process that does not set its own
            // factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            Logger.debug(TAG, "allowAllHosts Exception :" + e);
        }

        return hostnameVerifier;
    }
}
