/*
 * Holds a button's video URL and the YouTube video id taken from it, along with the data field id
 * that can supply the URL; getFieldId returns that field id. Setting the URL recomputes the id
 * straight away, so the two never drift apart, though the id becomes null when no id can be
 * extracted.
 */
package com.solrafen.snappii.config.controls;

import android.net.Uri;

import com.solrafen.snappii.config.FieldId;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class VideoButton extends SnappiiButton {

    private FieldId urlFieldId = FieldId.EMPTY;

    private String urlFieldValue = null;

    private String videoUrl = "";

    private String videoId = "";

    public VideoButton() {
    }

    public VideoButton(String controlId) {
        setControlId(controlId);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        this.videoId = getVideoIdFromUrl(videoUrl);
    }

    public String getYoutubeId() {
        return videoId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public FieldId getFieldId() {
        return getUrlFieldId();
    }

    public static String getVideoIdFromUrl(String videoUrl) {
        String result = null;
        if (!StringUtils.isBlank(videoUrl)) {
            Uri uri = Uri.parse(videoUrl);
            try {
                String host = uri.getHost().toLowerCase();
                if (host.endsWith("youtu.be")) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (!pathSegments.isEmpty()) {
                        result = pathSegments.get(0);
                    }
                }

                if (host.endsWith("youtube.com")) {
                    result = uri.getQueryParameter("v");
                }
            } catch (Exception e) {
                Timber.e(e, e.toString());
            }
        } else {
            Timber.e("Youtube video url is NULL");
        }
        return result;
    }
}
