/*
 * Stand-in for the phone maker's DirectGraphics, which no package registry serves: a small working
 * replacement that holds only the member the game calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    /**
     * Draws width x height pixels of 4444 ARGB shorts, row r starting at pixels[offset + r *
     * scanlength], at (x, y). Manipulation 8192 mirrors each row; format is always 4444.
     */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                    int width, int height, int manipulation, int format);
}
