// A small replacement, for this build, of the permission library that the app's maker ships:
// runtime permissions and the location settings dialog as Rx streams on Android's own API.
package snappii.store2phone.com.permissiondispatcher;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Every stream emits on the main thread and completes. A permission that the manifest does not
 * declare is never asked for and counts as not granted.
 */
public class RxPermissionDispatcher {

    private final RxPermissionDispatcherActivity activity;

    public RxPermissionDispatcher(RxPermissionDispatcherActivity activity) {
        this.activity = activity;
    }

    /** One item: true only if every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestPermissionResultEach(permissions)
                .all(PermissionResult::isGranted)
                .toObservable();
    }

    /** One report for all the permissions. */
    public Observable<PermissionReport> requestReport(String... permissions) {
        return requestPermissionResultEach(permissions)
                .toList()
                .map(PermissionReport::new)
                .toObservable();
    }

    /** One result per permission, in the order given. */
    public Observable<PermissionResult> requestPermissionResultEach(final String... permissions) {
        return Observable.defer(() -> {
            Set<String> declared = declaredPermissions();
            List<String> toAsk = new ArrayList<>();
            for (String permission : permissions) {
                if (declared.contains(permission) && !isGranted(permission)) {
                    toAsk.add(permission);
                }
            }
            Completable asked = toAsk.isEmpty()
                    ? Completable.complete()
                    : activity.askPermissions(toAsk.toArray(new String[0]));
            return asked.andThen(Observable.fromIterable(Arrays.asList(permissions))
                    .map(permission -> new PermissionResult(declared.contains(permission),
                            declared.contains(permission) && isGranted(permission))));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /** Shows the dialog that resolves the location settings; one item: true if the user agreed. */
    public Observable<Boolean> requestLocationSettings(final LocationSettingsResult result) {
        return activity.startForResult(requestCode ->
                        result.getStatus().startResolutionForResult(activity, requestCode))
                .map(resultCode -> resultCode == Activity.RESULT_OK)
                .doOnError(Timber::e)
                .onErrorReturnItem(false)
                .toObservable()
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Set<String> declaredPermissions() {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return new HashSet<>(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }
        return Collections.emptySet();
    }
}
