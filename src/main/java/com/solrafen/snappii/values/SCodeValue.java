package com.solrafen.snappii.values;

/**
 * A scanned bar code or QR code: its text, and the picture of the code at its path.
 */
public class SCodeValue extends SFileValue {
    private boolean qrCode;

    public SCodeValue() {
    }

    /**
     * A new code value flagged empty; qrCode starts false.
     */
    public static SCodeValue createEmpty() {
        SCodeValue value = new SCodeValue();
        value.setEmpty(true);
        return value;
    }

    public boolean isQrCode() {
        return qrCode;
    }

    public void setQrCode(boolean qrCode) {
        this.qrCode = qrCode;
    }

    /**
     * Adds the QR flag on top of what the parent's copyTo carries over.
     */
    protected final void copyTo(SCodeValue dest) {
        super.copyTo(dest);
        dest.qrCode = qrCode;
    }

    @Override
    public SCodeValue clone(String controlId) {
        SCodeValue clone = new SCodeValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}
