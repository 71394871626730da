/*
 * Draws a round glow for a light: a solid circle in the given color, then over it a radial
 * gradient from that color at the center to transparent at the rim, on a square bitmap mWidth
 * pixels wide.
 */
package com.dordator.bleeboylight.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class LightBitmapFactory {

    public static Bitmap getBitmap(int color,int mWidth){
        // 创建一个指定大小的位图对象
        Bitmap newb = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_4444);
        // 创建与newb位图相关的画布
        Canvas canvasTemp = new Canvas(newb);
        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);// 设置画笔的锯齿效果。
        // Integer division sets center and radius; for mWidth 101 both are 50, leaving a one-pixel
        // strip on the right and bottom.
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, p);
        // 0 is fully transparent; with null positions the two colors are spread evenly from the
        // center out to the radius.
        int[] colors = {color, 0};// 中间颜色-透明
        // 定义放射性渐变器
        RadialGradient mRadialGradient = new RadialGradient(mWidth / 2, mWidth / 2, mWidth / 2, colors, null, Shader.TileMode.REPEAT);
        // 为画笔设置渐变描影器
        p.setShader(mRadialGradient);
        // 在相关联的画布上面绘制相关的实心圆
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, p);
        return newb;
    }
}
