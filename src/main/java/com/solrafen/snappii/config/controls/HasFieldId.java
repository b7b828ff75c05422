/*
 * Lets callers read the field id of any control that is tied to a field.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public interface HasFieldId {
    FieldId getFieldId();
}
