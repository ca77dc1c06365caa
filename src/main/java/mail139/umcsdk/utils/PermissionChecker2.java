package mail139.umcsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker2 {
    private final Context context;

    private PermissionChecker2(Context context) {
        this.context = context;
    }

    public static PermissionChecker2 getInstance(Context context) {
        return new PermissionChecker2(context);
    }

    public boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
