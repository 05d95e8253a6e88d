/*
 * Loads one keystore into shared static state and reports on its certificates as text. loadCerts
 * must run first: it stores the path, the aliases and the KeyStore, and fills the certs list.
 * getExpiredCerts, getAllCertificatesInfo and getCertsExpiringInMonth walk that list, while the
 * size, provider, type and alias getters read the KeyStore itself. Report getters return a String,
 * or a DiagException instead of throwing when something fails. getCertInfo builds the
 * per-certificate text for three of those reports.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.utility;

import com.wellato.mobilefabric.diagnosis.DiagException;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisLogger;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SecurityFeatureUtility {

    private static final Logger LOGGER = DiagnosisLogger.getInstance();

    /**
     * Counted in days added to today, not as a calendar month.
     */
    private static final int NEXT_MONTH = 30;

    /**
     * Holds one entry per alias of the last loaded keystore, in the order the keystore enumerates
     * them.
     */
    private static List<X509Certificate> certs = new ArrayList<X509Certificate>();

    private static KeyStore keystore;

    /**
     * Null until loadCerts runs; getSpecificCertInfo then returns "[]".
     */
    private static String[] aliasOfCertsToFetchInfo;

    private static String keyStorePath;

    /**
     * Loads a keystore from the location
     *
     * @param keystorePath     keystore location
     * @param keystorePassword keystore password
     * @param alias            certificate aliases to log details
     */
    public static void loadCerts(String keystorePath, String keystorePassword, String[] alias) {
        FileInputStream fileInputStream = null;
        // Path and aliases are stored before the try, so getContext and getSpecificCertInfo see
        // them even when loading fails.
        aliasOfCertsToFetchInfo = alias;
        keyStorePath = keystorePath;
        System.out.println("KeystorePath " + keystorePath);
        try {
            // Emptied first, so a failed load leaves no certificates from an earlier keystore in
            // the list.
            certs.clear();
            fileInputStream = new FileInputStream(keystorePath);
            // The platform's default keystore type is used, so the file must be in that format.
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(fileInputStream, keystorePassword.toCharArray());
            Enumeration<String> aliases = keystore.aliases();
            while (aliases.hasMoreElements()) {
                // Each entry is cast to X509Certificate; for a key entry, getCertificate gives the
                // first certificate of its chain.
                X509Certificate cert = (X509Certificate) keystore.getCertificate(aliases.nextElement());
                certs.add(cert);
            }
        } catch (FileNotFoundException e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
        } catch (NoSuchAlgorithmException | CertificateException | IOException | KeyStoreException e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
        } finally {
            // Closing in finally releases the file whether loading succeeded or failed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LOGGER.E().errorLog(Logger.T, "{}", e);
                }
            }
        }
    }

    public static Object getExpiredCerts() {
        List<String> expiredCerts = new ArrayList<String>();
        for (X509Certificate cert : certs) {
            try {
                // Validity is checked against the current time, so both expired and not-yet-valid
                // certificates are listed, each with its notAfter shown as ExpiredDate.
                cert.checkValidity();
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                String expiredCert = "";
                try {
                    expiredCert = expiredCert.concat(" Issuer : " + cert.getIssuerX500Principal().getName())
                            .concat(" SerialNumber : " + cert.getSerialNumber())
                            .concat(" ExpiredDate : " + cert.getNotAfter().toString());
                    expiredCerts.add(expiredCert);
                } catch (Exception ex) {
                    LOGGER.E().errorLog(Logger.T, "{}", e);
                    return new DiagException(ex.getMessage());
                }
            } catch (Exception ex) {
                LOGGER.E().errorLog(Logger.T, "{}", ex);
                // The first other failure returns a DiagException, and the entries gathered so far
                // are dropped.
                return new DiagException(ex.getMessage());
            }
        }
        // List text is "[ Issuer : ... SerialNumber : ... ExpiredDate : ..., ...]", or "[]" when
        // none match.
        return expiredCerts.toString();
    }

    public static Object getKeyStoreSize() {

        try {
            // Before loadCerts the keystore is null, and the resulting exception is caught and
            // returned as a DiagException; an instance that was created but never loaded fails the
            // same way.
            return String.valueOf(keystore.size());
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return new DiagException(e.getMessage());
        }
    }

    public static Object getKeyStoreProvider() {
        try {
            return String.valueOf(keystore.getProvider().getName());
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return new DiagException(e.getMessage());
        }

    }

    public static Object getKeyStoreType() {
        try {
            return keystore.getType();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return new DiagException(e.getMessage());
        }

    }

    public static Object getAllCertificatesInfo() {
        List<String> certsInfo = new ArrayList<String>();
        try {
            for (X509Certificate cert : certs) {
                String certInfo = getCertInfo(cert);
                certsInfo.add(certInfo);
            }
            return certsInfo.toString();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return new DiagException(e.getMessage());
        }
    }

    public static Object getCertsExpiringInMonth() {
        List<String> certsInfo = new ArrayList<String>();
        try {
            for (X509Certificate cert : certs) {
                Date expiresAt = cert.getNotAfter();
                // The cutoff is recomputed from the current time for each certificate.
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, NEXT_MONTH);
                Date afterMonth = c.getTime();
                // Lists every certificate whose expiry is not after the cutoff: one expiring in 10
                // days, or one that expired last week, is listed, while one expiring in 45 days is
                // not.
                if (!afterMonth.before(expiresAt)) {
                    String certInfo = getCertInfo(cert);
                    certsInfo.add(certInfo);
                }
            }
            return certsInfo.toString();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return new DiagException(e.getMessage());
        }
    }

    public static Object getSpecificCertInfo() {
        List<String> certsInfo = new ArrayList<String>();
        X509Certificate cert;
        if (Objects.isNull(aliasOfCertsToFetchInfo)) {
            return certsInfo.toString();
        }
        try {
            for (String alias : aliasOfCertsToFetchInfo) {
                // For an alias not in the keystore getCertificate gives null, getCertInfo then
                // throws, and the whole report becomes a DiagException.
                cert = (X509Certificate) keystore.getCertificate(alias);
                String certInfo = getCertInfo(cert);
                certsInfo.add(certInfo);
            }
            return certsInfo.toString();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return new DiagException(e.getMessage());
        }
    }

    public static Map<String, String> getContext() {
        Map<String, String> context = new HashMap<String, String>();
        // The path is null until loadCerts has run.
        context.put("security_keystore_path", keyStorePath);
        return context;
    }

    /**
     * Extracts the information of a certificate
     *
     * @param cert
     */
    private static String getCertInfo(X509Certificate cert) {

        String certInfo = "";
        String issuer = cert.getIssuerX500Principal().getName();
        String expiresAt = cert.getNotAfter().toString();
        String issuedAt = cert.getNotBefore().toString();
        String certType = cert.getType();
        // The version is the X.509 version number, for example 3.
        String certVersion = cert.getVersion() + "";
        String isValid = "true";
        try {
            // Only expiry or a not-yet-valid state sets isValid to false.
            cert.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            isValid = "false";
        }

        // The output has the form " Issuer : x ExpiresAt : y IssuedAt : z CertType : X.509
        // CertVersion : 3 IsValid : true".
        certInfo = certInfo.concat(" Issuer : " + issuer).concat(" ExpiresAt : " + expiresAt)
                .concat(" IssuedAt : " + issuedAt).concat(" CertType : " + certType)
                .concat(" CertVersion : " + certVersion).concat(" IsValid : " + isValid);
        return certInfo;
    }

    private SecurityFeatureUtility() {
    }

}
