/*
 * Draws the dragged light's bitmap as a square lightWidth on a side, centred on the last point
 * passed to drawdrag, and draws nothing once drawdrag is called with dragging false.
 */
package com.dordator.bleeboylight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dordator.bleeboylight.State;
import com.dordator.bleeboyligt.tool.OperateHardware;

/**
 * 拖动灯时，在房间页面和灯列表上面绘制被拖动的灯
 */
public class DragView extends View {
    private boolean isDragging;
    private int mX;
    private int mY;
    private int mColor;
    private Bitmap mBitmap;
    private Rect mRect = new Rect();

    public DragView(Context context) {
        super(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * x, y is the centre of the dragged light; dragging false clears it.
     */
    public void drawdrag(int x, int y, boolean dragging, int color) {
        mX = x;
        mY = y;
        isDragging = dragging;
        // The bitmap is fetched again only when none is cached or the colour has changed, so
        // repeated move calls reuse it; with dragging false the old bitmap stays cached.
        if (dragging && (mBitmap == null || color != mColor)) {
            mBitmap = OperateHardware.getBitmap(color, getContext());
        }
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDragging && mBitmap != null) {
            int half = State.getState().lightWidth / 2;
            mRect.set(mX - half, mY - half, mX + half, mY + half);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }
    }
}
