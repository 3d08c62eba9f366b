/*
 * Collects device and app facts and storage paths for the analytics code. init fills the shared
 * DeviceInfo with network type, app label, signature hash, version, hashed device IDs, screen size
 * and package name. It then sets udid to the installation ID, with an optional configured prefix.
 * init must run before getDeviceSummary or RemoteLogger.log, both of which read deviceInfo.
 * getSavePath chooses the directory for the installation file and the image cache.
 */
package app.analytics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtils {

    /**
     * Null until init runs.
     */
    public static DeviceInfo deviceInfo;

    /**
     * The copy runs later on the UI thread, so the true result is returned before it happens and
     * says nothing about whether it worked.
     */
    public static boolean copyToClipboard(Activity activity, final String text) {
        final Context clipContext = activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager)clipContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("copy", text);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
        return true;
    }

    public static String getAndroidId(Context context) {
        // Gated on READ_PHONE_STATE; without it, the empty result becomes the "null" placeholder
        // in InstallationId.getHashedDeviceIds.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Maps the active connection to 0 (none or unknown), 1 (Wi-Fi), or 2, 3 or 4 (by mobile
     * subtype). Any mobile subtype not listed also gives 0.
     */
    private static int getNetworkType(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }

        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                return 3; // 3g
            } else if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_IDEN
                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                return 2; // 2g
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                return 4; // 4g
            }

            return 0;
        } else {
            return 0; // unknown
        }
    }

    private static String getAppName(Context context) {
        // Returns null rather than throwing, both for a null context and for any lookup failure.
        if (context == null) return null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            CharSequence name = packageManager.getApplicationLabel(applicationInfo);
            return String.valueOf(name);
        } catch (Throwable e) {
        }

        return null;
    }
    public static String getDeviceSummary() {
        // Throws NullPointerException if called before init. The result has the form
        // model|release|width*height|signature.
        return Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + deviceInfo.screenWidth + "*" + deviceInfo.screenHeight + "|" + deviceInfo.signature;
    }
    /**
     * Below Q this returns the telephony device ID, falls back to the Android ID when that is
     * null, and returns "" without the permission.
     */
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // NO IMEI for Android Q or later
            return "";
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getDeviceId() != null) {
            return telephonyManager.getDeviceId();
        }

        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Joins the text of every clip item with no separator; returns "" when there is no primary
     * clip.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String resultString = "";
        if (clipboard.hasPrimaryClip()) {
            ClipData cdText = clipboard.getPrimaryClip();
            int count = cdText.getItemCount();
            for (int i=0; i<count; ++i) {
                CharSequence itemText = cdText.getItemAt(i).coerceToText(context);
                resultString = resultString + itemText;
            }
        }
        return resultString;
    }

    /**
     * The returned path ends with a separator and has the form base/.packageName/udidPrefix/,
     * where the prefix part is left out when GameStore.udidPrefix is empty.
     */
    public static String getSavePath(Context context) {
        String state = Environment.getExternalStorageState();
        String prefix = GameStore.udidPrefix;
        if (prefix != null && prefix.length() > 0) prefix = prefix + File.separator;
        else prefix = "";
        String appDir = '.' + context.getPackageName();
        String savePath = null;
        int version = Build.VERSION.SDK_INT;
        // judge whether permission
        boolean isGranted = PermissionUtils.hasStoragePermission(context);
        // The app-specific external directory is used on Q and later, or when either storage
        // permission is missing. Only older versions with both permissions use the shared external
        // root, and internal storage is used when external storage is not mounted.
        if (version >= Build.VERSION_CODES.Q || !isGranted) {
            savePath = String.valueOf(context.getExternalFilesDir("")) + File.separator + appDir+ File.separator + prefix;
        } else {
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appDir+ File.separator + prefix;
            } else {
                savePath = context.getFilesDir() + File.separator + appDir+ File.separator + prefix;
            }
        }
        Log.i("Util", "version=" + version + ", isGranted=" + isGranted + ", savePath=" + savePath);
        if(savePath != null && !savePath.isEmpty()) {
            File savePathDir = new File(savePath);
            // fall back to internal storage when the directory cannot be created
            if (!savePathDir.exists() && !savePathDir.mkdirs()) {
                // This fallback drops appDir and the prefix, so files land directly in internal
                // storage.
                savePath = context.getFilesDir() + File.separator;
            }
        }
        return savePath;
    }

    /**
     * Returns the SHA-1 of the first signing certificate, Base64-encoded URL-safe with no padding
     * or line wraps, or "" on any failure.
     */
    private static String getSignatureHash(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature sign = info.signatures[0];
            byte[] sign_bytes = sign.toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = md.digest(sign_bytes);
            // The three flags are separate bits, so adding them gives the same value as OR-ing
            // them.
            byte flag = Base64.NO_PADDING + Base64.NO_WRAP + Base64.URL_SAFE;
            return new String(Base64.encode(bytes, flag));
        } catch (Exception e) {
            return "";
        }
    }

    private static int getVersionCode(Context context) {
        int versionCode = 0;  //版本号；
        try {
            if (context != null && context.getPackageManager() != null && context.getPackageName() != null && !context.getPackageName().equals("")) {
                PackageInfo packageInfo = null;
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    private static String getVersionName(Context context) {
        String versionName = "";  //版本名；
        try {
            if (context != null && context.getPackageManager() != null && context.getPackageName() != null && !context.getPackageName().equals("")) {
                PackageInfo packageInfo = null;
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null && packageInfo.versionName != null) {
                    versionName = packageInfo.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Produces lowercase hex with two digits per byte, 32 characters in all.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads values below 0x10, so 0x0a becomes "0a" rather than "a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            // The & 0xFF undoes sign extension, so the byte 0xF3 (-13) prints as "f3", not
            // "fffffff3".
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static void init(Activity activity) {
        deviceInfo = new DeviceInfo();
        deviceInfo.networkType = getNetworkType(activity);
        deviceInfo.appName = getAppName(activity);
        deviceInfo.signature = getSignatureHash(activity);
        deviceInfo.model = Build.MODEL;
        deviceInfo.versionName = getVersionName(activity);
        deviceInfo.versionCode = getVersionCode(activity);
        // On Q and later, this call and getDeviceUuid return whatever setCachedDeviceId stored, so
        // both fields are null unless that ran first.
        deviceInfo.deviceIds = InstallationId.getHashedDeviceIds(activity);
        // This value is overwritten below by the installation ID.
        deviceInfo.udid = InstallationId.getDeviceUuid(activity);

        DisplayMetrics phoneScreen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(phoneScreen);
        deviceInfo.screenWidth = phoneScreen.widthPixels;
        deviceInfo.screenHeight = phoneScreen.heightPixels;
        deviceInfo.packageName = activity.getPackageName();

        // May throw RuntimeException when the installation file cannot be read or written.
        String uuid = InstallationId.getInstallationId(activity);
        if (uuid == null) uuid = "null";
        String udidPrex = GameStore.getConfigString(activity, "udidPrex");
        // For example, prefix "abc" and an ID "install-…" give "abc_install-…".
        if (udidPrex != null && !udidPrex.isEmpty()) deviceInfo.udid = udidPrex + "_" + uuid;
        else deviceInfo.udid = uuid;
    }

    @SuppressLint("MissingPermission")
    public static void vibrate2(Context context, int ms) {
        // From Android O on, a one-shot effect at default amplitude is used; older versions take
        // the plain millisecond call. Both need the VIBRATE permission, which the annotation does
        // not grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE);
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationEffect);
        } else {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(ms);
        }
    }
}
