// Stand-in for the runtime-permission helper library (not served). check() asks the system whether
// each permission is granted; no dialog is shown. All granted calls onGranted(), otherwise the
// denied message is shown as a toast and onDenied() gets the missing permissions.
package permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    private final Context context;
    private PermissionCallback callback;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            if (callback != null) callback.onGranted();
            return;
        }
        if (!TextUtils.isEmpty(deniedMessage)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
        if (callback != null) callback.onDenied(denied);
    }
}
