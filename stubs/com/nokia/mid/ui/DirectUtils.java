/*
 * Stand-in for the phone maker's DirectUtils, which no package registry serves: a small working
 * replacement that wraps the MIDP Graphics in a DirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    private static final int FLIP_HORIZONTAL = 8192;

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
                                   int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int pixel = pixels[offset + row * scanlength + col];
                        // Each 4-bit channel n becomes the 8-bit n * 17, so 0xF gives 0xFF.
                        int colour = 0;
                        for (int shift = 12; shift >= 0; shift -= 4) {
                            colour = (colour << 8) | (((pixel >> shift) & 0xF) * 17);
                        }
                        if (!transparency) {
                            colour |= 0xFF000000;
                        }
                        int target = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                        argb[row * width + target] = colour;
                    }
                }
                // drawImage lets the host clip, where drawRGB would refuse a negative x.
                graphics.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y,
                                   Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
