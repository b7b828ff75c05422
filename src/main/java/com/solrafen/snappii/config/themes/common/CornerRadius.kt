/*
 * Four corner radii, clockwise from top-left, fixed at construction.
 */
package com.solrafen.snappii.config.themes.common

class CornerRadius(val topLeft: Int, val topRight: Int, val bottomRight: Int, val bottomLeft: Int)
