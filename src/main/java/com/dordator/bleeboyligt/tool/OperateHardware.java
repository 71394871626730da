/*
 * Helpers for converting display units, reading screen size and external storage state, and
 * drawing a colored LED icon. The conversions read the display density from the given Context's
 * resources. getBitmap paints a color into the LED area of a drawable resource and returns the
 * result as a new bitmap.
 */
package com.dordator.bleeboyligt.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dordator.bleeboylight.R;

public class OperateHardware {
    private static final String TAG = "OperateHardware";

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 9dp at
        // density 1.5 gives 13.5 + 0.5, which truncates to 14.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 3.0 gives 33.33 + 0.5, which truncates to
        // 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float dip2pxScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getSreenWidth(Context context) {
        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        return dm2.widthPixels;
    }

    public static int getSreenHeight(Context context) {
        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        return dm2.heightPixels;
    }

    public static boolean existSDcard() {
        // Returns true only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private Bitmap light;

    public static Bitmap getBitmap(int color,Context mContext) {
        Bitmap light = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.led_drag);
        int w = light.getWidth();
        // The positions scale with the image width: for w = 320 the unit w / 3.2 is 100, so x =
        // 167, y = 127 and r = 111.
        int x = (int) ((w / 3.2) * 1.67);
        int y = (int) ((w / 3.2) * 1.27);
        int r = (int) ((w / 3.2) * 1.11); //x,y,r为图片上led位置的参数信息

        // The new bitmap is square, w by w, so any part of the source below row w is cut off.
        Bitmap newb = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444);
        Canvas canvasTemp = new Canvas(newb);
        Paint p = new Paint();
        canvasTemp.drawBitmap(light, 0, 0, p);
        p.setColor(color);
        p.setAntiAlias(true);
        canvasTemp.drawCircle(x, y, r, p);

        //渐变扩展
        int[] colors = new int[]{color, 0};
        // The circle is drawn a second time with a gradient from the color at the center to fully
        // transparent (0) at radius r; the shader overrides the paint color for this draw.
        RadialGradient mRadialGradient = new RadialGradient(x, y, r, colors, null, Shader.TileMode.REPEAT);
        p.setShader(mRadialGradient);
        canvasTemp.drawCircle(x, y, r, p);

        return newb;
    }
}
