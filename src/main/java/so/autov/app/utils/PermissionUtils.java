package so.autov.app.utils;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * @return true only when there is at least one result and every result is granted
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
