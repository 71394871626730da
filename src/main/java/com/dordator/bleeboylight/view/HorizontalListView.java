/*
 * An AdapterView that places every adapter item side by side and scrolls them all with a single
 * offset. Adapter changes only mark the children stale; the next onLayout rebuilds them, measures
 * them, clamps the offset to the content width and positions them. Touch handling splits gestures:
 * a mostly horizontal move past the touch slop is intercepted and scrolls the list, and anything
 * else stays with the child under the finger.
 */
package com.dordator.bleeboylight.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向的列表：适配器的每一项并排显示，可以左右滑动，触摸事件交给每一项自己处理（拖动灯）
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private boolean mChanged;
    private int mOffset;        // 向左滑动的距离
    private float mLastX;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    /**
     * Both callbacks only flag a rebuild and request layout; the children are recreated in
     * onLayout, not here.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts scrolled to the left end.
        mOffset = 0;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        if (mChanged) {
            mChanged = false;
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // No convert view is passed, so every rebuild creates a fresh view for each item.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without params default to their own width and the full inner height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int width = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width or height is measured exactly; a MATCH_PARENT height becomes exactly
            // the inner height, WRAP_CONTENT becomes at most that, and a width that is not fixed
            // is unspecified.
            int w = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(w, h);
            width += child.getMeasuredWidth();
        }
        // 不能滑出列表的两端
        int maxOffset = Math.max(0, width + getPaddingRight() - (right - left));
        mOffset = Math.max(0, Math.min(mOffset, maxOffset));
        int x = getPaddingLeft() - mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动由列表处理，其余的交给灯（拖动）
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    // mLastX restarts here, so scrolling begins from the point of interception
                    // instead of jumping by the slop already moved.
                    mLastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset; onLayout clamps it on the requested
                // pass.
                mOffset += (int) (mLastX - ev.getX());
                mLastX = ev.getX();
                requestLayout();
                return true;
        }
        return true;
    }
}
