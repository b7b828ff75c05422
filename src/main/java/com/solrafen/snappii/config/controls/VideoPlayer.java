/*
 * Describes a video player on a screen. The video and its thumbnail can each be given as a fixed
 * URL or as the id of a record field, and the class keeps all four as separate strings. Nothing
 * ties a URL to its field id, so either, both or neither may be set; the class only stores them.
 */
package com.solrafen.snappii.config.controls;

public class VideoPlayer extends SnappiiButton {
    private String mediaUrl;
    private String mediaFieldId;
    private String thumbnailUrl;
    private String thumbnailFieldId;

    public VideoPlayer() {
    }

    public VideoPlayer(SnappiiButton button) {
        super(button);
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaFieldId() {
        return mediaFieldId;
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailFieldId() {
        return thumbnailFieldId;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }
}
