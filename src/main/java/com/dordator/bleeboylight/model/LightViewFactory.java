/*
 * Builds the ImageView for one light. It picks a bitmap from the light's color when on or black
 * when off, links view and light both ways (setView plus a LightViewHolder tag), and sizes it to a
 * lightWidth square. It then places it by the light's x and y, and attaches a DragControl touch
 * listener so it can be moved.
 */
package com.dordator.bleeboylight.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordator.bleeboylight.control.DragControl;
import com.dordator.bleeboylight.control.LightViewHolder;
import com.dordator.bleeboyligt.tool.OperateHardware;

public class LightViewFactory {

    public static ImageView createLight(Context context, Light l, int lightWidth) {
        ImageView v = new ImageView(context);
        // The bitmap comes from OperateHardware.getBitmap, not LightBitmapFactory, and ignores
        // lightWidth.
        Bitmap b = OperateHardware.getBitmap(l.isTurnOn ? l.getColor() : Color.BLACK, context);
        v.setImageBitmap(b);
        l.setView(v);
        LightViewHolder holder = new LightViewHolder();
        holder.light = l;
        // The holder tag lets touch handlers such as DragControl get the Light back from the view.
        v.setTag(holder);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lightWidth, lightWidth);
        // In a FrameLayout, left and top margins put the view's top-left corner at (x, y).
        layoutParams.setMargins(l.x, l.y, 0, 0);
        v.setLayoutParams(layoutParams);
        v.setLongClickable(true);
        v.setOnTouchListener(new DragControl());
        return v;
    }

}
