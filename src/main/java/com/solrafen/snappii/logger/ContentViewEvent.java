package com.solrafen.snappii.logger;

/**
 * An analytics event telling which kind of content the user opened.
 */
public class ContentViewEvent {
    private String contentType;

    /**
     * Returns this so calls can be chained; a null type prints as "null".
     */
    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        return "ContentView{contentType=" + contentType + "}";
    }
}
