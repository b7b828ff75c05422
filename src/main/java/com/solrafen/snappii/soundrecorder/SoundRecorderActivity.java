/*
 * Shows a single button that starts a MediaRecorder on the first press and stops it on the next;
 * whether the recorder field is null is the only state that picks which. start reads the quality
 * and maximum duration from the launching intent and writes AAC audio in an MPEG-4 container to
 * the path of the intent's data. stop, reached from the button or from the duration limit, sets
 * the result, releases the recorder and finishes the screen.
 */
package com.solrafen.snappii.soundrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;

import com.solrafen.snappii.utils.Utils;

import java.io.IOException;

import timber.log.Timber;

/**
 * Records sound into the file of the intent's data (a file: uri); a second press stops, and the
 * result carries that uri. Backing out leaves no recording.
 */
public class SoundRecorderActivity extends Activity {
    public static final String EXTRA_MAX_DURATION = "maxDuration";
    public static final String EXTRA_QUALITY = "quality";

    // bit rates of low, medium and high quality
    private static final int[] BIT_RATES = {32000, 64000, 128000};

    private MediaRecorder recorder;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button = new Button(this);
        button.setText(Utils.getLocalString("recordButton", "Record"));
        button.setOnClickListener(v -> {
            if (recorder == null) {
                start();
            } else {
                stop();
            }
        });
        setContentView(button);
    }

    private void start() {
        // Clamps the quality extra into the table's index range, defaulting to 1: 5 becomes 2 and
        // -3 becomes 0, so BIT_RATES is never indexed out of range.
        int quality = Math.max(0, Math.min(BIT_RATES.length - 1, getIntent().getIntExtra(EXTRA_QUALITY, 1)));
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(BIT_RATES[quality]);
        recorder.setOutputFile(getIntent().getData().getPath());
        int maxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, 0);
        if (maxDuration > 0) {
            // The extra is in seconds while MediaRecorder takes milliseconds: 30 becomes 30000.
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stop();
                }
            });
        }
        try {
            recorder.prepare();
            recorder.start();
            button.setText(Utils.getLocalString("stopButton", "Stop"));
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
            // A failed prepare or start releases the recorder and clears the field, then ends the
            // screen as cancelled.
            recorder.release();
            recorder = null;
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stop() {
        try {
            recorder.stop();
            // The OK result hands back the same uri the recording was written to.
            setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        } catch (RuntimeException e) {
            // stopped before anything was recorded
            Timber.e(e);
            setResult(RESULT_CANCELED);
        }
        // Released on both the OK and the cancelled path, and the field cleared, before the screen
        // finishes.
        recorder.release();
        recorder = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recorder still held when the screen is destroyed is released without stop, so no OK
        // result is set for it.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
