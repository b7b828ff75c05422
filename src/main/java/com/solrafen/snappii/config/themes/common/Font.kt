/*
 * Immutable font setting made of a text colour and an integer size.
 */
package com.solrafen.snappii.config.themes.common

class Font(val color: Color, val size: Int)
