/*
 * Loads one CA certificate from a raw resource and builds a TLS SSLContext whose trust managers
 * trust only that certificate. Both are kept in a lazily created, process-wide instance.
 * loadCertificates must run first; until it does, getCertificate and getSslContext return null.
 * parseCertificate converts an android.net.http.SslCertificate into a java.security certificate.
 * isOnlyUntrusted checks whether an SslError's only fault is an untrusted issuer.
 */
package com.telbeza.lonestar.service.security;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;

import com.telbeza.Lonestar.hlthassm.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Singleton class used for loading and parsing the SSL certificate for HTTPS connections.
 */
public class SslCertificateHolder {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static SslCertificateHolder instance = null;
    private Certificate certificate;
    private SSLContext sslContext;
    private Context context;

    private SslCertificateHolder(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument; the context held is the one passed on the first
     * call.
     */
    public static SslCertificateHolder getInstance(Context context) {
        if (instance == null) {
            instance = new SslCertificateHolder(context);
        }
        return instance;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public Certificate parseCertificate(SslCertificate sslCertificate) {
        // Reads the DER bytes stored in saveState's Bundle under "x509-certificate"; when that key
        // is absent, the method returns null.
        byte[] byteArray = SslCertificate.saveState(sslCertificate).getByteArray("x509-certificate");
        if (byteArray == null) {
            return null;
        }
        CertificateFactory certFactory;
        Certificate cert = null;

        try {
            certFactory = CertificateFactory.getInstance("X.509");
            cert = certFactory.generateCertificate(new ByteArrayInputStream(byteArray));
        } catch (CertificateException e) {}

        return cert;
    }

    /**
     * Whether the server's certificate has no fault but its issuer, which the system does not trust:
     * a pinned issuer can stand for that one, not for an expired certificate or one for another host.
     */
    public static boolean isOnlyUntrusted(SslError error) {
        return error.getPrimaryError() == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_NOTYETVALID)
                && !error.hasError(SslError.SSL_EXPIRED) && !error.hasError(SslError.SSL_IDMISMATCH);
    }

    /**
     * Parses the raw resource and stores it under the alias "ca" in an empty KeyStore, since
     * load(null, null) creates an empty store. That store initializes the TrustManagerFactory, and
     * the SSLContext gets no key managers (so no client certificate) and the default random
     * source. Any failure is printed and swallowed. This can leave both fields null, or
     * certificate set while sslContext stays null.
     */
    public void loadCertificates() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.authenticationservicescom);
            try {
                certificate = cf.generateCertificate(caInput);
            } finally {
                // The finally block closes the resource stream even when parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
