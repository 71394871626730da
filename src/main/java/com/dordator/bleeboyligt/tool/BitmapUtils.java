/*
 * Bitmap helpers: a downsampling decoder for content URIs, an estimate of the most common colour,
 * and a background blur. getDominantColor and BoxBlurFilter both shrink the input first, so their
 * cost depends on the small copy rather than on the source size.
 */
package com.dordator.bleeboyligt.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 读取uri的图片，按比例缩小到大约 width x height；读不出来时返回null
     */
    public static Bitmap sizeBitmap(Uri uri, int width, int height, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // sample doubles while halving once more keeps both sides at or above the target; e.g.
            // 400 x 300 aimed at 100 x 100 stops at sample 2 and decodes 200 x 150.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            // For data that is not an image, the bounds pass leaves outWidth at -1, sample stays 1
            // and this decode returns null; a URI that cannot be opened throws instead and reaches
            // the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "sizeBitmap " + uri + " " + e);
            return null;
        }
    }

    /**
     * 图片中出现最多的颜色
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        int[] pixels = new int[32 * 32];
        small.getPixels(pixels, 0, 32, 0, 0, 32, 32);
        // 每个颜色分量取高4位分组，数量最多的一组取平均
        int[] count = new int[4096];
        long[] red = new long[4096], green = new long[4096], blue = new long[4096];
        int best = 0;
        for (int p : pixels) {
            // Four high bits per channel make a 12-bit key; e.g. (200, 100, 50) gives 12, 6 and 3,
            // so the key is 12 << 8 | 6 << 4 | 3 = 3171.
            int key = (Color.red(p) >> 4) << 8 | (Color.green(p) >> 4) << 4 | Color.blue(p) >> 4;
            count[key]++;
            red[key] += Color.red(p);
            green[key] += Color.green(p);
            blue[key] += Color.blue(p);
            // Only a strictly larger count moves best, so on a tie the bucket that reached the
            // count first wins; n is at least 1 because all 1024 pixels are counted.
            if (count[key] > count[best]) {
                best = key;
            }
        }
        int n = count[best];
        return Color.rgb((int) (red[best] / n), (int) (green[best] / n), (int) (blue[best] / n));
    }

    /**
     * 模糊后的图片，作为背景
     */
    public static Drawable BoxBlurFilter(Bitmap bitmap, Context context) {
        // A quarter-size copy is blurred, never smaller than 1 x 1; e.g. 400 x 300 becomes 100 x
        // 75.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        // 横竖各做一次盒式模糊，重复三次
        for (int i = 0; i < 3; i++) {
            // blur writes its result transposed, so the second call, with width and height
            // swapped, blurs the other axis and restores the orientation; after the loop the
            // result is back in in.
            blur(in, out, w, h, 5);
            blur(out, in, h, w, 5);
        }
        Bitmap blurred = Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * 一行一行求半径radius内的平均值，结果转置写入out
     */
    private static void blur(int[] in, int[] out, int width, int height, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int index = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // The window for x = 0 reads indices clamped to the row, so edge pixels repeat beyond
            // the border.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index + Math.min(Math.max(i, 0), width - 1)];
                a += Color.alpha(p);
                r += Color.red(p);
                g += Color.green(p);
                b += Color.blue(p);
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = Color.argb(a / size, r / size, g / size, b / size);
                // After writing x the window slides: pixel x + radius + 1 enters and pixel x -
                // radius leaves, both clamped, so each output costs constant work.
                int p1 = in[index + Math.min(x + radius + 1, width - 1)];
                int p2 = in[index + Math.max(x - radius, 0)];
                a += Color.alpha(p1) - Color.alpha(p2);
                r += Color.red(p1) - Color.red(p2);
                g += Color.green(p1) - Color.green(p2);
                b += Color.blue(p1) - Color.blue(p2);
            }
        }
    }
}
