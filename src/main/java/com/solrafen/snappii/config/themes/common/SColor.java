package com.solrafen.snappii.config.themes.common;

/**
 * The colour objects of the themes, read by Gson.
 */
public class SColor extends Color {
}
