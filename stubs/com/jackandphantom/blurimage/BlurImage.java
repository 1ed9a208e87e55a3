// Replacement for the BlurImage library, which no registry here serves: blurs a copy of the
// loaded bitmap with a box blur of the given radius and puts it into an ImageView.
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class BlurImage {

    private Bitmap bitmap;
    private int radius;
    private boolean async;

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BlurImage intensity(int radius) {
        this.radius = radius;
        return this;
    }

    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    /** Leaves the view alone when no bitmap was loaded. */
    public void into(final ImageView view) {
        if (bitmap == null) {
            return;
        }
        if (!async) {
            view.setImageBitmap(blur(bitmap, radius));
            return;
        }
        final Bitmap source = bitmap;
        final int r = radius;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred = blur(source, r);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(blurred);
                    }
                });
            }
        }).start();
    }

    private static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = average(pixels, width, height, radius, 1, width);
        pixels = average(pixels, height, width, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Replaces each pixel by the mean of the 2 * radius + 1 pixels around it on its line, edges
     * repeated. A line has length pixels, step apart; lines start next apart.
     */
    private static int[] average(int[] in, int length, int lines, int radius, int step, int next) {
        int[] out = new int[in.length];
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * next;
            int[] sum = new int[4];
            for (int k = -radius; k <= radius; k++) {
                add(sum, in[start + Math.min(length - 1, Math.max(0, k)) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[0] / count) << 24 | (sum[1] / count) << 16
                        | (sum[2] / count) << 8 | sum[3] / count;
                add(sum, in[start + Math.max(0, i - radius) * step], -1);
                add(sum, in[start + Math.min(length - 1, i + radius + 1) * step], 1);
            }
        }
        return out;
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
