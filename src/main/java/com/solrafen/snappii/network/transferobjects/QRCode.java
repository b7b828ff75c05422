package com.solrafen.snappii.network.transferobjects;

/**
 * A QR code of the app: its tag and the content it encodes.
 */
public class QRCode {

    /**
     * A plain holder: tag and content stay null until set.
     */
    private String tag;
    private String content;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
