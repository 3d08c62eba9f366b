/*
 * Derives device identifiers and a persistent installation ID. On Android Q and later, hardware
 * IDs are not read, and the value given to setCachedDeviceId is returned instead.
 * getInstallationId stores the first ID it picks in a file named INSTALLATION under the save path,
 * reads it back on later runs, and holds it in a static field after the first call. It prefers a
 * UUID built from the telephony device ID and the Android ID, and falls back to a random
 * "install-" UUID.
 */
package app.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String installationId;
    /**
     * Set only through setCachedDeviceId and null until then, so on Q and later both getters
     * return null before it is set.
     */
    private static String cachedDeviceId;

    /**
     * The result is "md5(imei)|md5(androidId)", with the literal "null" for any part that is
     * missing or empty. Below Q this is computed only while no cached ID is set; once one is set,
     * it is returned instead.
     */
    public static String getHashedDeviceIds(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && cachedDeviceId == null) {
            String imei = SystemUtils.getImei(context);
            String androidId = SystemUtils.getAndroidId(context);
            String hashImei = (imei == null || imei.isEmpty()) ? "null" : SystemUtils.md5(imei);
            String hashAndroidId = (androidId == null || androidId.isEmpty()) ? "null" : SystemUtils.md5(androidId);
            return hashImei + "|" + hashAndroidId;
        } else {
            return cachedDeviceId;
        }
    }

    private static String generateInstallId() {
        return "install-" + UUID.randomUUID().toString();
    }

    public static String getDeviceUuid(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q or later
            return cachedDeviceId;
        }

        // Without READ_PHONE_STATE, the empty result makes getInstallationId fall back to a random
        // ID.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        if (InstallationId.cachedDeviceId != null) return InstallationId.cachedDeviceId;

        String deviceId = getDeviceId(context);
        String androidId = SystemUtils.getAndroidId(context);

        String uuid = "";
        if (!deviceId.isEmpty() && !androidId.isEmpty()) {
            // The high half is the int sum of the two hash codes and the low half their bitwise
            // OR, each widened with sign extension. A sum of zero or more leaves the top 32 bits
            // zero, so the string starts with "00000000". For example, hashes 1 and 2 give
            // "00000000-0000-0003-0000-000000000003", which getInstallationId then rejects.
            uuid = new UUID(deviceId.hashCode() + androidId.hashCode(), deviceId.hashCode() | androidId.hashCode()).toString().replace(" ", "");
        }

        return uuid;
    }

    public static String getInstallationId(Context context) {
        if (installationId == null) {
            // getSavePath picks its directory from the SDK level and the storage permission, so a
            // change in either points this lookup at a different file.
            String saveDir = SystemUtils.getSavePath(context);
            File installation = new File(saveDir, "INSTALLATION");
            try {
                if (!installation.exists()) {
                    String deviceUuid = getDeviceUuid(context);
                    // Rejecting any run of eight zeros also covers the case traced in
                    // getDeviceUuid, where a non-negative sum leaves the top half zero.
                    if (deviceUuid == null || deviceUuid.isEmpty() || deviceUuid.length() < 8 || deviceUuid.indexOf("00000000") >= 0) {
                        deviceUuid = generateInstallId();
                    }

                    installationId = deviceUuid;
                    writeFile(installation, installationId);
                } else {
                    installationId = readFile(installation);
                }
            } catch (Exception e) {
                // Read and write failures reach the caller as unchecked exceptions. If writeFile
                // throws, installationId is already set, so later calls in this process return it
                // with no file behind it.
                throw new RuntimeException(e);
            }
        }

        return installationId;
    }

    /**
     * Returns "" rather than null when the permission is missing, the service call throws, or no
     * ID is reported.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String tmpDevice = telephonyManager.getDeviceId();
                if (tmpDevice != null) {
                    deviceId = tmpDevice;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoded with the platform default charset, which matches getBytes() in writeFile.
        return new String(bytes);
    }

    public static void setCachedDeviceId(String cachedDeviceId) {
        InstallationId.cachedDeviceId = cachedDeviceId;
    }

    private static void writeFile(File file, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(id.getBytes());
        out.close();
    }
}
