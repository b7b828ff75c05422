package com.solrafen.snappii.config.themes.common

/** The border of an input: its style, colours (normal, focused, required) and width. */
class Outline(val style: String, val color: Color, val focusedColor: Color, val requiredColor: Color, val width: Int)
