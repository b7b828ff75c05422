// A small replacement, for this build, of the permission library that the app's maker ships:
// the answers for several permissions asked together.
package snappii.store2phone.com.permissiondispatcher;

import java.util.List;

public class PermissionReport {
    private final List<PermissionResult> results;

    PermissionReport(List<PermissionResult> results) {
        this.results = results;
    }

    public boolean isAllPermissionsContainsInManifest() {
        for (PermissionResult result : results) {
            if (!result.isContainsInManifest()) return false;
        }
        return true;
    }

    public boolean isAllPermissionsGranted() {
        for (PermissionResult result : results) {
            if (!result.isGranted()) return false;
        }
        return true;
    }
}
