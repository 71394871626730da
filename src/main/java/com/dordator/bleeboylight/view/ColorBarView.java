/*
 * A horizontal slider that darkens one base colour: the bar is a black-to-colour gradient, and the
 * handle position place scales each RGB channel of that base colour. Touches set place, while
 * setColor replaces the base colour and keeps place. Both report the scaled colour to the
 * listener, except setColor(color, false), which updates without a report.
 */
package com.dordator.bleeboylight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色条：从黑色到给定颜色，滑块的位置决定当前颜色（给定颜色按位置缩放）
 */
public class ColorBarView extends View {

    public interface OnBarChangedListener {
        void onBarChanged(int color);
    }

    private int color = Color.WHITE;
    /** 滑块位置 0..1，1 为给定颜色本身 */
    private float place = 1f;
    private OnBarChangedListener listener;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorBarView(Context context) {
        super(context);
    }

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBarChangedListenner(OnBarChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        setColor(color, true);
    }

    public void setColor(int color, boolean report) {
        this.color = color;
        invalidate();
        if (report && listener != null) {
            listener.onBarChanged(getCurrentColor());
        }
    }

    /**
     * Each channel is multiplied by place and rounded, and alpha is dropped; e.g. base (200, 100,
     * 50) at place 0.5 gives (100, 50, 25).
     */
    public int getCurrentColor() {
        return Color.rgb(Math.round(Color.red(color) * place),
                Math.round(Color.green(color) * place),
                Math.round(Color.blue(color) * place));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getHeight() / 2f;
        // r is half the view height: the gradient spans r to width - r, the same range the handle
        // centre moves in, and the bar is inset r/2 at top and bottom.
        barPaint.setShader(new LinearGradient(r, 0, getWidth() - r, 0,
                Color.BLACK, color, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(0, r / 2, getWidth(), getHeight() - r / 2, r / 2, r / 2, barPaint);
        float x = r + place * (getWidth() - 2 * r);
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(x, r, r, handlePaint);
        handlePaint.setColor(getCurrentColor());
        canvas.drawCircle(x, r, r * 2 / 3, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float r = getHeight() / 2f;
                // Inverse of the handle mapping in onDraw, clamped to 0..1; e.g. width 300 and
                // height 40 give r = 20, and a touch at x = 150 gives place 130 / 260 = 0.5.
                place = Math.max(0f, Math.min(1f, (event.getX() - r) / (getWidth() - 2 * r)));
                invalidate();
                if (listener != null) {
                    listener.onBarChanged(getCurrentColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
