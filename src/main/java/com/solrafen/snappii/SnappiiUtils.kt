/*
 * Looks up the Control matching a view's controlId in the application config, giving null when the
 * module or config is absent.
 */
package com.solrafen.snappii

import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.ui.view.SView
import com.solrafen.snappii.values.SValue

fun <T : Control?> SView<out SValue>.getControlById(): T? {
    return SnappiiApplication.getInstance().appModule?.config?.getControlById(controlId)
}
