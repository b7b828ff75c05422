/*
 * Holds a scanner input's settings: QR code versus bar code, front camera, an image parameter
 * name, and the fields that receive the scanned data and the scanned image.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * Scans a bar code or a QR code.
 */
public class CodeInput extends FormInput {
    private boolean QRCode;
    private String parameterImageName;
    /**
     * Both field ids start as FieldId.EMPTY rather than null, so getCodeDataFieldId returns EMPTY
     * when no target field is set, unless a setter was given null.
     */
    private FieldId codeDataFieldId = FieldId.EMPTY;
    private FieldId codeImageFieldId = FieldId.EMPTY;
    private boolean useFrontCamera;

    public CodeInput() {
    }

    public CodeInput(SnappiiButton button) {
        super(button);
    }

    public void setQRCode(boolean QRCode) {
        this.QRCode = QRCode;
    }

    public void setParameterImageName(String parameterImageName) {
        this.parameterImageName = parameterImageName;
    }

    public FieldId getCodeDataFieldId() {
        return codeDataFieldId;
    }

    public void setCodeDataFieldId(FieldId codeDataFieldId) {
        this.codeDataFieldId = codeDataFieldId;
    }

    public void setCodeImageFieldId(FieldId codeImageFieldId) {
        this.codeImageFieldId = codeImageFieldId;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    public boolean isQRCode() {
        return QRCode;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }
}
