/*
 * Stand-in for the WheelMenu library (com.anupcowkur.wheelmenu), which no registry serves here.
 * Written for this project from what its callers use; it is not the library's code.
 */
package com.anupcowkur.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A wheel image split into equal divisions that the user turns by touch. Division 0 sits at the
 * top at the start, the others follow clockwise. When turning brings another division to the top,
 * the listener is told its index; on release the wheel settles with that division centred at the
 * top.
 */
public class WheelMenu extends ImageView {

    public interface WheelChangeListener {
        void onSelectionChange(int selectedPosition);
    }

    private int divCount = 1;
    private WheelChangeListener wheelChangeListener;
    /** Clockwise turn of the wheel in degrees. */
    private float rotation = 0f;
    private double lastAngle;
    private int selectedPosition = 0;

    public WheelMenu(Context context) {
        super(context);
    }

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDivCount(int divCount) {
        this.divCount = divCount;
    }

    public void setWheelImage(int resId) {
        setImageResource(resId);
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        this.wheelChangeListener = listener;
    }

    private double angleOf(MotionEvent event) {
        return Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                event.getX() - getWidth() / 2f));
    }

    /** The division whose centre is nearest to the top at the current turn. */
    private int topDivision() {
        float divAngle = 360f / divCount;
        float atTop = ((-rotation) % 360f + 360f) % 360f;
        return Math.round(atTop / divAngle) % divCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOf(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                double angle = angleOf(event);
                double delta = angle - lastAngle;
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                lastAngle = angle;
                rotation += (float) delta;
                invalidate();
                int top = topDivision();
                if (top != selectedPosition) {
                    selectedPosition = top;
                    if (wheelChangeListener != null)
                        wheelChangeListener.onSelectionChange(top);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotation = -selectedPosition * 360f / divCount;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
