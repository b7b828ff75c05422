package com.solrafen.snappii.scanner;

import com.google.zxing.client.android.CaptureActivity;

/**
 * The capture screen for batch scanning ("KEY_BULK_MODE"); it scans like the plain one.
 */
public class AdvancedCaptureActivity extends CaptureActivity {
}
