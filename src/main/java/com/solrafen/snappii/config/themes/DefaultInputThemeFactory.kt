/*
 * Builds the default input theme from the app's color resources, setting its name, background,
 * outline, corner radii, padding and font; each call returns a new InputTheme.
 */
package com.solrafen.snappii.config.themes

import android.content.res.Resources
import com.snappii_corp.equipment_inventory_app.R
import com.solrafen.snappii.config.themes.common.Color
import com.solrafen.snappii.config.themes.common.CornerRadius
import com.solrafen.snappii.config.themes.common.Font
import com.solrafen.snappii.config.themes.common.Outline
import com.solrafen.snappii.config.themes.common.Padding

fun create(resources: Resources) : InputTheme {
    val theme = InputTheme()
    theme.name = "defaultInputTheme"
    theme.backgroundColor = Color(resources.getColor(R.color.normal_input_background_color))
    val color = Color(resources.getColor(R.color.normal_input_border_color))
    val requiredColor = Color(resources.getColor(R.color.required_input_border_color))
    // Passes the normal border color twice and the required-input border color once, so required
    // inputs get their own outline color.
    theme.outline = Outline("border", color, color, requiredColor, 1)
    theme.cornerRadius = CornerRadius(3, 3, 3, 3)
    theme.padding = Padding(3, 5, 3, 5)
    val textColor = Color(resources.getColor(R.color.normal_input_text_color))
    theme.font = Font(textColor, 13)
    return theme
}
