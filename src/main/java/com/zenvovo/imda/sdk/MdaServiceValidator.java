package com.zenvovo.imda.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.io.ByteArrayInputStream;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Validates the MDA SDK service that supports the SDK.
 *
 */
public final class MdaServiceValidator {

    /**
     * Fingerprints are SHA-256 digests of a signing certificate, written in the upper-case
     * colon-separated form that byte2HexFormatted produces: 32 bytes give 32*3-1 = 95 characters.
     * Matching ignores case.
     */
    private static final String MDA_JENKINS_FINGERPRINT = "CC:9F:2C:9B:98:72:36:90:9B:F6:44:7C:B0:94:CF:5B:3C:0E:CF:8D:E7:52:E7:F9:4E:7D:46:98:E1:12:85:9A";

    private static final String MDA_PLAYSTORE_FINGERPRINT = "93:2B:E1:D7:15:B2:EB:06:08:2D:24:A6:00:33:AB:8C:6F:6C:F8:99:06:84:74:47:5B:51:11:11:BC:B1:77:EA";

    private static final String MDA_STAGING_FINGERPRINT = "81:FB:9C:E6:DB:F4:34:B6:4F:A7:50:BA:E5:54:97:83:F0:3B:BA:66:C7:EE:97:F6:9B:D4:17:C9:26:20:1A:BC";

    private static final String LOCKER_PLAYSTORE_FINGERPRINT = "BB:C8:19:3B:14:2D:67:0E:8C:F5:7E:84:F5:21:75:2A:71:D1:56:BA:08:D1:4C:F5:3A:01:52:25:5D:EE:06:CF";

    /**
     * This equals MDA_STAGING_FINGERPRINT, so both staging packages are accepted when signed by
     * that one certificate.
     */
    private static final String LOCKER_STAGING_FINGERPRINT = "81:FB:9C:E6:DB:F4:34:B6:4F:A7:50:BA:E5:54:97:83:F0:3B:BA:66:C7:EE:97:F6:9B:D4:17:C9:26:20:1A:BC";

    /**
     * Package name of the chosen provider, or null until a scan finds one. It is static and shared
     * process-wide. isServiceAvailable writes it and getServiceComponentName reads it.
     */
    private static String sFoundProviderPackageName;

    private MdaServiceValidator() {
    }

    /**
     * Returns true if the Zenvovo service app is installed.
     *
     * @param context application context
     * @return true if zenvovo service app is installed on the device
     */
    public static boolean isServiceAvailable(final Context context) {

        // A null context is treated as a caller error and throws, while a missing PackageManager
        // only returns false.
        if (context == null) {
            throw new InvalidParameterException("Context parameter is null");
        }

        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            MdaSdkLogger.e("Error obtaining PackageManager");
            return false;
        }

        // Try to use package name which was found before
        if (sFoundProviderPackageName != null
                && isServiceProviderAppAvailable(packageManager, sFoundProviderPackageName)) {
            // The cached package is revalidated on every call, so an uninstall or a changed signer
            // is noticed. When it fails, the full scan below overwrites the cache, possibly with
            // null.
            return true;
        }

        // If no app found before, find and save suitable package.
        sFoundProviderPackageName = findSuitableServiceProvider(packageManager);

        // Return true if package found
        return sFoundProviderPackageName != null;
    }

    /**
     * Unlike isServiceAvailable, a cached provider that fails revalidation gives null here without
     * rescanning for another package. Only an empty cache triggers a scan. Every failure path
     * returns null, and a null context throws.
     */
    public static ComponentName getServiceComponentName(final Context context) {

        if (context == null) {
            throw new InvalidParameterException("Can't get service component: Context parameter is null");
        }

        if (sFoundProviderPackageName != null) {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                MdaSdkLogger.e("Can't get service component: Error obtaining PackageManager");
                return null;
            }

            if (isServiceProviderAppAvailable(packageManager, sFoundProviderPackageName)) {
                return getServiceComponentName(sFoundProviderPackageName);
            } else {
                MdaSdkLogger.e("Can't get service component: Found provider is not supported");
                return null;
            }
        }

        if (isServiceAvailable(context)) {
            // isServiceAvailable returned true, so it has just stored a non-null package name.
            return getServiceComponentName(sFoundProviderPackageName);
        } else {
            MdaSdkLogger.e("Can't get service component: Service is not available");
            return null;
        }
    }

    /**
     * Staging packages expose the same service class as their production package. For example,
     * com.zenvovo.imda.staging hosts com.zenvovo.imda.sdk.MdaIdentityService. Unknown names
     * return null.
     */
    private static ComponentName getServiceComponentName(String providerName) {
        switch (providerName) {
            case Constants.IMDA_PACKAGE_NAME:
                return new ComponentName(Constants.IMDA_PACKAGE_NAME, Constants.IMDA_SERVICE_NAME);
            case Constants.IMDA_STAGING_PACKAGE_NAME:
                return new ComponentName(Constants.IMDA_STAGING_PACKAGE_NAME, Constants.IMDA_SERVICE_NAME);
            case Constants.LOCKER_PACKAGE_NAME:
                return new ComponentName(Constants.LOCKER_PACKAGE_NAME, Constants.LOCKER_SERVICE_NAME);
            case Constants.LOCKER_STAGING_PACKAGE_NAME:
                return new ComponentName(Constants.LOCKER_STAGING_PACKAGE_NAME, Constants.LOCKER_SERVICE_NAME);
        }

        return null;
    }

    private static String findSuitableServiceProvider(final PackageManager packageManager) {
        // All packages which we support.
        List<String> supportedPackageNames = new ArrayList<>();
        supportedPackageNames.add(Constants.IMDA_PACKAGE_NAME);
        supportedPackageNames.add(Constants.IMDA_STAGING_PACKAGE_NAME);
        supportedPackageNames.add(Constants.LOCKER_PACKAGE_NAME);
        supportedPackageNames.add(Constants.LOCKER_STAGING_PACKAGE_NAME);

        // Note: there is a possibility that MDA and locker are installed at the same time.
        // Get installation date in order to select the oldest genuine package.
        final Map<Long, String> packages = new TreeMap<>();
        // Each name is checked on its own, and packages that are missing or fail the signature
        // check are skipped.
        for (String packageName : supportedPackageNames) {
            final PackageInfo packageInfo = getPackageInfoWithSignatures(packageManager, packageName);
            if (packageInfo != null && isServiceProviderAppGenuine(packageInfo)) {
                // The TreeMap sorts by firstInstallTime ascending, so the first entry is the
                // earliest install. If two packages share an install time, the later one in the
                // list overwrites the earlier.
                packages.put(packageInfo.firstInstallTime, packageInfo.packageName);
            }
        }

        // Cancel binding attempt if we can't find any Identity Service Provider
        if (packages.isEmpty()) {
            MdaSdkLogger.e("Can't find any Identity Service Provider");
            return null;
        }

        // The map is non-empty here, so next() cannot throw.
        final Map.Entry<Long, String> entry = packages.entrySet().iterator().next();
        if (entry != null) {
            return entry.getValue();
        }

        return null;
    }

    private static boolean isServiceProviderAppAvailable(final PackageManager packageManager, final String packageName) {
        final PackageInfo packageInfo = getPackageInfoWithSignatures(packageManager, packageName);
        if (packageInfo == null) {
            MdaSdkLogger.i("Can't find package info for Identity Service Provider: " + packageName);
            return false;
        }

        return isServiceProviderAppGenuine(packageInfo);
    }

    private static boolean isServiceProviderAppGenuine(final PackageInfo packageInfo) {
        // Generate hashes from certificate.
        final Set<String> hashes = getCertificateSHA256Fingerprint(packageInfo);
        if (hashes == null) {
            MdaSdkLogger.e("Failed to retrieve hashes for package: " + packageInfo.packageName + ", fingerprints are null");
            return false;
        }
        if (hashes.isEmpty()) {
            MdaSdkLogger.e("Failed to retrieve hashes for package: " + packageInfo.packageName + ", fingerprints are empty");
            return false;
        }

        // If at least one signature matches, we assume provider as genuine.
        for (String certificate : hashes) {
            if (checkSignatureForPackage(packageInfo.packageName, certificate)) {
                return true;
            } else {
                MdaSdkLogger.w("Signature doesn't match, service provider package: " + packageInfo.packageName);
            }
        }
        return false;
    }

    private static PackageInfo getPackageInfoWithSignatures(final PackageManager packageManager, final String packageName) {
        try {
            int flags;
            // From API 28 (P), signingInfo is filled only when GET_SIGNING_CERTIFICATES is
            // requested. getCertificateSHA256Fingerprint branches on the same version check, and
            // the two checks must stay in step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flags = PackageManager.GET_SIGNING_CERTIFICATES;
            } else {
                flags = PackageManager.GET_SIGNATURES;
            }
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
            if (packageInfo == null) {
                MdaSdkLogger.i("Package info for app: " + packageName + " is null");
            }
            return packageInfo;
        } catch (final PackageManager.NameNotFoundException e) {
            MdaSdkLogger.i(packageName + " is not installed");
            return null;
        }
    }

    /**
     * Returns true if a given certificate matches a known certificate for the given package.
     *
     * @param packageName name of the service provider package
     * @param certificate a certificate, given in certificate hash,
     *                    e.g. XX:XX:...:XX
     * @return true if provided certificate matches one from a pre-set list of known certificates
     */
    private static boolean checkSignatureForPackage(final String packageName, final String certificate) {
        // Each package accepts only its own fingerprints, so a certificate valid for one package
        // name does not pass for another. Unknown package names return false.
        switch (packageName) {
            case Constants.IMDA_PACKAGE_NAME:
                if (certificate.equalsIgnoreCase(MDA_JENKINS_FINGERPRINT) || certificate.equalsIgnoreCase(MDA_PLAYSTORE_FINGERPRINT)) {
                    return true;
                }
                break;

            case Constants.IMDA_STAGING_PACKAGE_NAME:
                if (certificate.equalsIgnoreCase(MDA_STAGING_FINGERPRINT)) {
                    return true;
                }
                break;

            case Constants.LOCKER_PACKAGE_NAME:
                if (certificate.equalsIgnoreCase(LOCKER_PLAYSTORE_FINGERPRINT)) {
                    return true;
                }
                break;

            case Constants.LOCKER_STAGING_PACKAGE_NAME:
                if (certificate.equalsIgnoreCase(LOCKER_STAGING_FINGERPRINT)) {
                    return true;
                }
                break;
        }
        return false;
    }

    private static Set<String> getCertificateSHA256Fingerprint(final PackageInfo packageInfo) {
        // Get signature from package info object.
        Signature[] signatures;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            signatures = packageInfo.signatures;
        } else {
            // signingInfo is populated here because this API level requested
            // GET_SIGNING_CERTIFICATES.
            if (packageInfo.signingInfo.hasMultipleSigners()) {
                // APK is signed by multiple certificates, so we need to verify all of them
                MdaSdkLogger.w("Identity Service Provider " + packageInfo.packageName + " has multiple signers");
                // With multiple signers there is no rotation history, so all current signers are
                // hashed and any single match is accepted.
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                // The signing history includes rotated-out certificates, so a single-signer
                // package still matches if any past certificate is known.
                signatures = packageInfo.signingInfo.getSigningCertificateHistory();
            }
        }

        if (signatures == null) {
            MdaSdkLogger.e("Failed to retrieve signatures for package: " + packageInfo.packageName + ", signatures is null");
            return null;
        }
        if (signatures.length == 0) {
            MdaSdkLogger.e("Failed to retrieve signatures for package: " + packageInfo.packageName + ", signatures are empty");
            return null;
        }

        // Generate set of hashes from packages signatures.
        final Set<String> fingerprints = new HashSet<>();
        for (final Signature signature : signatures) {
            // Get byte array of signature and wrap it to stream
            final byte[] signatureBytes = signature.toByteArray();
            final ByteArrayInputStream stream = new ByteArrayInputStream(signatureBytes);

            // Factory for X509 certificates
            CertificateFactory factory = null;
            try {
                // If the factory cannot be obtained or any certificate fails to parse, the whole
                // package is rejected with null. A digest failure below drops only that one
                // signature.
                factory = CertificateFactory.getInstance("X509");
            } catch (final CertificateException e) {
                MdaSdkLogger.x("Failed to retrieve certificate factory", e);
                return null;
            }

            // Generate certificate itself. We need it the get needed hash
            X509Certificate certificate = null;
            try {
                certificate = (X509Certificate) factory.generateCertificate(stream);
            } catch (final CertificateException e) {
                MdaSdkLogger.x("Failed to retrieve certificate for package: " + packageInfo.packageName, e);
                return null;
            }

            // Generate hash from the certificate itself. On failure, skip this signature
            // and continue with the remaining ones.
            try {
                final MessageDigest md = MessageDigest.getInstance("SHA256");
                // The digest covers the encoded certificate, not the signature, in line with the
                // fingerprint form above.
                final String hash = byte2HexFormatted(md.digest(certificate.getEncoded()));
                if (hash.isEmpty()) {
                    MdaSdkLogger.e("Failed to read signature bytes for package: " + packageInfo.packageName);
                } else {
                    // Everything is OK. Put the certificate in the set.
                    fingerprints.add(hash);
                }
            } catch (final NoSuchAlgorithmException | CertificateEncodingException e) {
                MdaSdkLogger.x("Failed to retrieve hash for package: " + packageInfo.packageName, e);
                // Proceed without adding
            }
        }
        // Return hashes
        return fingerprints;
    }

    /**
     * Converts an array of bytes to an upper-case, colon-separated hex string, e.g.
     * XX:XX:...:XX
     *
     * @param bytes bytes from which we want to receive the hash
     * @return string representation of bytes array as XX:XX:...:XX
     */
    private static String byte2HexFormatted(final byte[] bytes) {
        // Two hex digits per byte plus a separator between bytes.
        final StringBuilder str = new StringBuilder(3 * bytes.length - 1);
        // For a 32-byte digest the output is 95 characters, and the capacity 3*n-1 is exactly
        // that.
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes to 8 digits, so keep only the last two.
            String byteHex = Integer.toHexString(bytes[i]);
            final int len = byteHex.length();
            switch (len) {
                case 1:
                    // A single digit such as "a" from 0x0A is padded to "0a", so every byte is two
                    // digits.
                    byteHex = "0" + byteHex;
                    break;
                default:
                case 2:
                    break;
                case 8:
                    // For example, byte -1 gives "ffffffff", which is trimmed to "ff". The default
                    // branch falls through to case 2 and keeps the value as is.
                    byteHex = byteHex.substring(len - 2, len);
            }
            str.append(byteHex.toUpperCase());

            // The separator goes only between bytes, never after the last one.
            if (i < bytes.length - 1) {
                str.append(':');
            }
        }
        return str.toString().trim();
    }

}
