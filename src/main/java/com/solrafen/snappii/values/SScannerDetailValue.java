/*
 * Holds the scanned content plus two display flags, one for the front camera and one for hiding
 * actions; clone carries all three over to a new control id.
 */
package com.solrafen.snappii.values;

/**
 * What the scanner screen shows: the scanned content.
 */
public class SScannerDetailValue extends SValue {
    private String content;
    /**
     * Both flags start false, as Java booleans do, and change only through their setters or
     * copyTo.
     */
    private boolean useFrontCamera;
    private boolean notShowActions;

    public SScannerDetailValue() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    public boolean isNotShowActions() {
        return notShowActions;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    /**
     * All three fields are copied as they are; content is an immutable string, so the copies stay
     * independent.
     */
    protected final void copyTo(SScannerDetailValue dest) {
        super.copyTo(dest);
        dest.content = content;
        dest.useFrontCamera = useFrontCamera;
        dest.notShowActions = notShowActions;
    }

    @Override
    public SScannerDetailValue clone(String controlId) {
        SScannerDetailValue clone = new SScannerDetailValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
