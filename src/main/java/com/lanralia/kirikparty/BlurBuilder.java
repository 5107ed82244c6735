/*
 * Reads the bitmap's pixels into an array, averages each channel over a square window around every
 * pixel, and builds a new ARGB_8888 bitmap from the results, leaving the source bitmap unchanged.
 */
package com.lanralia.kirikparty;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A box blur in plain Java: every pixel of the copy is the mean of the pixels within RADIUS of it.
 */
public class BlurBuilder {
    private static final int RADIUS = 4;

    public static Bitmap blur(Context context, Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] src = new int[w * h], dst = new int[w * h];
        image.getPixels(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so a corner pixel averages 5x5 = 25 pixels
                // while an interior one averages 9x9 = 81.
                for (int yy = Math.max(0, y - RADIUS); yy <= Math.min(h - 1, y + RADIUS); yy++) {
                    for (int xx = Math.max(0, x - RADIUS); xx <= Math.min(w - 1, x + RADIUS); xx++) {
                        int c = src[yy * w + xx];
                        // The unsigned shift keeps alpha positive; with >> an alpha of 0xff would
                        // come out as -1.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                dst[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
    }
}
