package com.solrafen.snappii.soundrecorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The intent that starts the app's sound recorder for a result.
 */
public class SoundRecorderIntentBuilder {
    private final Context context;
    private int maxDuration;
    private int quality;
    private Uri file;

    public SoundRecorderIntentBuilder(Context context) {
        this.context = context;
    }

    /**
     * In seconds; 0 records without a limit.
     */
    public SoundRecorderIntentBuilder setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    /**
     * The ordinal of RecordQuality: 0 low, 1 medium, 2 high.
     */
    public SoundRecorderIntentBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * A file uri; its path is where the sound is written.
     */
    public SoundRecorderIntentBuilder setFile(Uri file) {
        this.file = file;
        return this;
    }

    /**
     * Quality is always put, so an unset one arrives as 0 (low), not as the recorder's default of
     * medium; an unset duration means no limit.
     */
    public Intent build() {
        Intent intent = new Intent(context, SoundRecorderActivity.class);
        intent.putExtra(SoundRecorderActivity.EXTRA_MAX_DURATION, maxDuration);
        intent.putExtra(SoundRecorderActivity.EXTRA_QUALITY, quality);
        intent.setData(file);
        return intent;
    }
}
