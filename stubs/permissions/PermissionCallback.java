// Stand-in for the runtime-permission helper library (not served): the result callback.
package permissions;

import java.util.List;

public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
