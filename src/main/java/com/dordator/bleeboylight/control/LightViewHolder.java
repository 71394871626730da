/*
 * Bundles a light with its name and color views, and DragControl reads it from a view's tag.
 */
package com.dordator.bleeboylight.control;

import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.bleeboylight.model.Light;

/**
 * 用处：描述视图的组建，需要到的那些内容
 */


public class LightViewHolder {

    public Light light;
    public TextView tvName;
    public ImageView ivLightColor;


}
