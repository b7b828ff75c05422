/*
 * Holds an audio recording input's maximum duration and record quality. The no-argument
 * constructor leaves them at 0 and null until the setters are called.
 */
package com.solrafen.snappii.config.controls;

public class AudioInput extends FormInput {
    private int maxDuration;
    private RecordQuality recordQuality;

    public AudioInput() {
    }

    public AudioInput(SnappiiButton button) {
        super(button);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }
}
