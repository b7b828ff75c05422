/*
 * Mutable holder for how an input is drawn: its name, background colour, outline, corner radius,
 * padding and font. Every property starts null, so callers treat any absent part as unset.
 */
package com.solrafen.snappii.config.themes

import com.solrafen.snappii.config.themes.common.Color
import com.solrafen.snappii.config.themes.common.CornerRadius
import com.solrafen.snappii.config.themes.common.Font
import com.solrafen.snappii.config.themes.common.Outline
import com.solrafen.snappii.config.themes.common.Padding

/** How an input is drawn. */
class InputTheme {
    var name: String? = null
    var backgroundColor: Color? = null
    var outline: Outline? = null
    var cornerRadius: CornerRadius? = null
    var padding: Padding? = null
    var font: Font? = null
}
