/*
 * Holds shared numeric limits: the maximum stroke width, used as the settings seek bar's upper
 * bound, and a grid column count.
 */
package com.galderio.blackout;

public class Config {
    public static final int MAX_STROKE_WIDTH = 100;
    public static final int NUM_GRID_COLUMN = 3;
}
