/*
 * Reports true only when both the external-storage read and write permissions are granted.
 * SystemUtils.getSavePath uses the result to choose between shared external storage and the
 * app-specific directory.
 */
package app.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasStoragePermission(Context context) {
        boolean isHasReadPermission = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isHasWritePermission = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        return (isHasReadPermission && isHasWritePermission);
    }
}
