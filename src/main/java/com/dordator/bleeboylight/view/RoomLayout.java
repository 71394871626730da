/*
 * A plain FrameLayout that offers the three usual constructors and adds no behaviour, so its
 * children stack in the order they are added.
 */
package com.dordator.bleeboylight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 房间的容器：房间图片、名字、编辑删除层，其余的子View是房间里的灯
 */
public class RoomLayout extends FrameLayout {

    public RoomLayout(Context context) {
        super(context);
    }

    public RoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
