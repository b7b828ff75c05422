/*
 * Extends a form input with the settings of a video recording: a maximum duration, a record
 * quality and the id of the field that receives the thumbnail. These are plain fields with no
 * checks, zero or null until set.
 */
package com.solrafen.snappii.config.controls;

public class VideoInput extends FormInput {
    private int maxDuration;
    private RecordQuality recordQuality;
    private String thumbnailFieldId;

    public VideoInput() {
    }

    public VideoInput(SnappiiButton button) {
        super(button);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

    public String getThumbnailFieldId() {
        return thumbnailFieldId;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }
}
