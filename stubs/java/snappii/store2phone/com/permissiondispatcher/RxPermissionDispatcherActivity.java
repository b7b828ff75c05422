// A small replacement, for this build, of the permission library that the app's maker ships:
// the host activity that hands permission answers and activity results back to the Rx streams.
package snappii.store2phone.com.permissiondispatcher;

import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

public class RxPermissionDispatcherActivity extends AppCompatActivity {

    // Own range of request codes, above those that callers generate from zero.
    private static int nextRequestCode = 0xF000;

    private final SparseArray<CompletableEmitter> permissionRequests = new SparseArray<>();
    private final SparseArray<SingleEmitter<Integer>> resultRequests = new SparseArray<>();

    private static synchronized int newRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = code == 0xFFFF ? 0xF000 : code + 1;
        return code;
    }

    /** Asks the system for the permissions; completes when the answer comes back. */
    Completable askPermissions(final String[] permissions) {
        return Completable.create(emitter -> {
            int requestCode = newRequestCode();
            permissionRequests.put(requestCode, emitter);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        });
    }

    /** Runs starter with a request code; emits the result code that comes back for it. */
    Single<Integer> startForResult(final Consumer<Integer> starter) {
        return Single.create(emitter -> {
            int requestCode = newRequestCode();
            resultRequests.put(requestCode, emitter);
            try {
                starter.accept(requestCode);
            } catch (Exception e) {
                resultRequests.remove(requestCode);
                throw e;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CompletableEmitter emitter = permissionRequests.get(requestCode);
        if (emitter != null) {
            permissionRequests.remove(requestCode);
            emitter.onComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SingleEmitter<Integer> emitter = resultRequests.get(requestCode);
        if (emitter != null) {
            resultRequests.remove(requestCode);
            emitter.onSuccess(resultCode);
        }
    }
}
