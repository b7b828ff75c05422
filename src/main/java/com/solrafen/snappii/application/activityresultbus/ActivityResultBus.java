package com.solrafen.snappii.application.activityresultbus;

import android.content.Intent;
import android.util.SparseArray;

import com.solrafen.snappii.ui.view.SBundle;

import org.greenrobot.eventbus.EventBus;

/**
 * Routes an activity result back to the control that started the activity: the request code is
 * handed out for the control's bundle, and the result comes back as that bundle on the EventBus.
 */
public class ActivityResultBus {

    private static final ActivityResultBus instance = new ActivityResultBus();

    // Codes stay below the permission library's own range (0xF000 and up).
    private static final int MAX_REQUEST_CODE = 0xEFFF;

    private final SparseArray<SBundle> pending = new SparseArray<>();
    /**
     * Codes start at 1, so 0 is never handed out.
     */
    private int nextRequestCode = 1;

    public static ActivityResultBus getInstance() {
        return instance;
    }

    public synchronized int generateRequestCode(SBundle bundle) {
        int requestCode = nextRequestCode;
        // Wraps from 0xEFFF (61439) back to 1; a code still pending when its number comes round
        // again loses its bundle.
        nextRequestCode = requestCode == MAX_REQUEST_CODE ? 1 : requestCode + 1;
        pending.put(requestCode, bundle);
        return requestCode;
    }

    /** Returns false when the request code was not handed out here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        SBundle bundle;
        synchronized (this) {
            // Read and removed under one lock, so each result is delivered only once.
            bundle = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (bundle == null) {
            return false;
        }
        // Filled and posted outside the lock; the control gets its own bundle back as an SBundle
        // event.
        bundle.setResultCode(resultCode);
        bundle.setData(data);
        EventBus.getDefault().post(bundle);
        return true;
    }
}
