// A small replacement, for this build, of the permission library that the app's maker ships:
// the answer for one permission.
package snappii.store2phone.com.permissiondispatcher;

public class PermissionResult {
    private final boolean containsInManifest;
    private final boolean granted;

    PermissionResult(boolean containsInManifest, boolean granted) {
        this.containsInManifest = containsInManifest;
        this.granted = granted;
    }

    public boolean isContainsInManifest() {
        return containsInManifest;
    }

    public boolean isGranted() {
        return granted;
    }
}
