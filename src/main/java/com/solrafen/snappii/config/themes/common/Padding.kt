/*
 * Four fixed insets, passed in top, left, bottom, right order.
 */
package com.solrafen.snappii.config.themes.common

class Padding(val top: Int, val left: Int, val bottom: Int, val right: Int)
