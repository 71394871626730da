/*
 * Drives dragging a light view between rooms and the unassigned light list. onTouch feeds every
 * event to a GestureDetector. A tap toggles the light through EventBus events, a long press opens
 * color setting, and each scroll records the source room, hides the original view and draws a
 * floating copy on the shared DragView. On release, the light is removed from its source, then
 * getRoom finds the room under the finger and setLight either places the light there with a new
 * view or returns it to the list adapter. Views, adapters and screen sizes all come from the State
 * singleton.
 */
package com.dordator.bleeboylight.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.activity.Fragment_Led;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.adapter.LightListAdapter;
import com.dordator.bleeboylight.adapter.RoomAdapter;
import com.dordator.bleeboylight.control.event.ColdPassChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.LightViewFactory;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboylight.view.DragView;
import com.dordator.bleeboyligt.tool.JsonLightRoomUtils;
import com.dordator.bleeboyligt.tool.OperateHardware;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用处：描述灯拖动的那些事..
 */


public class DragControl implements View.OnTouchListener {
    private static final String TAG = "DragControl";
    /**
     * The context is held statically so getContext can return it without an instance. init sets
     * it.
     */
    private static Context mContext;


    private ImageView dragImageView; // 可拖动的View
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;  // 操作浮动的窗体


    /**
     * roomId is the source room captured in onScroll, and roomIdEnd is the target position set as
     * a side effect of getRoom. setLight reads roomIdEnd.
     */
    private int xStart;
    private int yStart;
    private int lightWidth;

    private boolean isInit;// 初始话几个参数
    private GestureDetector mGestureDetector;
    private int roomId;
    private MainActivity mainActivity;
    private DragView dragView;  // 拖动时绘制的view
    private GridView gridView;
    private LightListAdapter lightListAdapter;
    private Fragment_Led fragment_led;
    private LightViewHolder holder;
    private List<GridView> viewList;
    private View mView;
    private boolean isOne;
    private ViewPager viewPager;
    private int roomIdEnd;
    private int margin_x;
    private int margin_y;
    private Bitmap mBitmap;
    private final int LengthClose = 5;

    /**
     * These starting pixel values are replaced in init with 105dp and 90dp converted to pixels.
     */
    private int viewLightViewHeight = 320;
    private int titleHeight = 280;

    private State state;
    private List<Light> lightPreservation;

    public DragControl() {
        state = State.getState();
        isInit = false;
        lightPreservation = new ArrayList<Light>();
        init();
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // holder, gridView and dragView are fetched again only when a different light view is
        // touched, so one listener instance serves every light view.
        isOne = v == mView;
        if (!isOne) { // 在不同的灯之间 移动后
            mView = v;
            holder = (LightViewHolder) v.getTag();
            Log.e(TAG, "id start" + holder.light.getRoomId());
            gridView = state.getCurrentView();
            dragView = state.getDragView();
        }
        if (!isInit) {
            init();
        }

        // The net effect is that on ACTION_DOWN the parent may still intercept, while every later
        // event, cancel included, stops the parent (for example the ViewPager) from taking over
        // the drag.
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mGestureDetector.onTouchEvent(event)) {

        } else if (event.getAction() == MotionEvent.ACTION_UP) { // 如果是抬起,将可移动的View移除
            // This runs only when the detector did not consume the release. A finished tap is
            // consumed by onSingleTapUp, which returns true, so a tap never reaches this drop
            // path.
            if (!isOne || !mGestureDetector.onTouchEvent(event)) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Raw screen coordinates are shifted by the title height into the drag area, then
                // clamped so the light's centre stays half a light width inside the edges.
                y -= titleHeight;
                x = borderAdjust(x, state.viewPageWidth);
                y = borderAdjust(y, state.viewPageHeight + viewLightViewHeight - lightWidth / 2);
                dragView.drawdrag( x,  y,  false, holder.light.isTurnOn ? holder.light.getColor() : Color.BLACK);

                // onScroll copies roomId from the light's room name id, and a negative value means
                // the drag started in the light list rather than in a room.
                if (roomId < 0) {
                    lightListAdapter.removeItem(holder.light);
                } else {
                    Room r = ((RoomAdapter) gridView.getAdapter()).getItem(roomId);
                    FrameLayout f1 = (FrameLayout) gridView.getChildAt(roomId);
                    if (f1 != null) {
                        f1.removeView(mView);
                    }
                    r.removeLight(holder.light);
                    // The source room is compacted first, so its remaining lights close the gap
                    // before the target is resolved.
                    updateLightLayout(roomId); // 更新房间灯的位置
                }

                // 获得移动到的房间的ID
                Room room = getRoom(x, y);
                setLight(room, holder.light, x, y); // 设置灯到相应的房间中
                Log.i(TAG, "index start" + roomId + " end " + roomIdEnd);
                v.setDrawingCacheEnabled(false);
            }
        }

        return true;
    }


    private void init() {
        mGestureDetector = new GestureDetector(state.getContext(), new MyGestureListener());
        mContext = state.getContext();
        mainActivity = state.getmActivity();
        lightListAdapter = state.getFragment1LightAdapter();
        viewLightViewHeight = OperateHardware.dip2px(mContext, 105); // 算上父布局 一共高度
        titleHeight = OperateHardware.dip2px(mContext, 90);  // 标题的高度
        lightWidth = state.lightWidth;
        // Three lights across half the page width leave four equal gaps. For example, width 720
        // and lightWidth 60 give (360-180)/4 = 45. When the lights don't fit, the gap falls back
        // to LengthClose.
        margin_x = (state.viewPageWidth / 2 - lightWidth * 3) / 4; // 为了使小灯之间均匀的分布
        if (margin_x < 0)
            margin_x = LengthClose;
        // Two rows across half the page height leave three gaps. For example, height 600 and
        // lightWidth 60 give (300-120)/3 = 60.
        margin_y = (state.viewPageHeight / 2 - lightWidth * 2) / 3;
        if (margin_y < 0)
            margin_y = LengthClose;
        fragment_led = state.getFragment_led();
        isInit = true;

    }

    /**
     * 设置灯到相应的 房间 或者 房间列表中
     *
     * @param room 房间
     * @param x    移动到的坐标
     * @param y    移动到的坐标
     */
    private void setLight(Room room, Light light, int x, int y) {
        // A room holds at most six lights. A null or full room sends the light back to the list
        // branch below.
        if (room != null &&room.getLight().size() < 6) { // 房间不为空 且房间中的灯不超过6个

            Log.i(TAG, "setLight() in room" + roomIdEnd);
            light.setRoomUUID(room.getID());
            light.setRoomId(roomIdEnd);
            light.setRoomName(room.getRoomNameString());
            light.setRoomNameId(room.getRoomId());
            // The light is added before its position is computed, so lastIndexOf returns its final
            // slot.
            room.addLight(light);// 方便在灯的编号的处理时 判断正确
            x = borderAdjust(x, state.viewPageWidth);
            y = borderAdjust(y, state.viewPageHeight - lightWidth / 2);
            // In a big room, the light is placed freely with its centre on the drop point.
            // Otherwise it takes the next cell of a three-column grid.
            if (room.isBig) {
                int index = room.getLight().lastIndexOf(light) + 1;
                Log.i(TAG, "size " + room.getLight().size() + " index " + index);
                light.x = x - lightWidth / 2;
                light.y = y - lightWidth / 2;

            } else {  // 小房间的开头 坐标
                int index = room.getLight().lastIndexOf(light) + 1;
                Log.i(TAG, "size " + room.getLight().size() + " index " + index);
                // index is 1-based. For example, index 4 gives row 1 and column 0, so with
                // lightWidth 60, margin_x 45 and margin_y 60 the light sits at x 45 and y 180.
                int row = (int) Math.floor((index - 1) * 1.0f / 3.0f);
                int column = index % 3 == 0 ? 2 : (index % 3) - 1;
                light.x = column * (lightWidth + margin_x) + margin_x;
                light.y = row * (lightWidth + margin_y) + margin_y;
            }


            // 将移动到房间的灯从灯列表中删除，由状态保存
            lightPreservation = JsonLightRoomUtils.readLight(mContext);
            lightPreservation.addAll(room.getLight()); // 添加新列表所有灯
            JsonLightRoomUtils.writeLight(mContext, state.removeLight(lightPreservation)); //删除重复灯


            ImageView imageView = LightViewFactory.createLight(mContext, light, lightWidth);
            light.setView(imageView);
            imageView.setLongClickable(true);
            // Registering this listener lets the new view be dragged again.
            imageView.setOnTouchListener(this);

            FrameLayout fb = (FrameLayout) gridView.getChildAt(roomIdEnd);

            // Inserting before the current last child keeps that child drawn on top of the lights,
            // since a FrameLayout draws its later children over earlier ones.
            fb.addView(imageView, fb.getChildCount() - 1);


        } else {// 在灯列表中 不用安排坐标
            Log.i(TAG, "setLight()  in LightListAdapter");
            light.setRoomUUID(Room.LIGHT_LIST);
            // Room id -1 is the marker onTouch tests later to decide that the light must be
            // removed from the list adapter.
            light.setRoomId(-1);
            JsonLightRoomUtils.updateLight(mContext, holder.light); // 灯的信息更新 ，
            lightListAdapter.addItem(holder.light);
            lightListAdapter.notifyDataSetChanged();

        }
    }


    /**
     * 移动屏幕中 灯的坐标（x,y,物理坐标原点的参数）
     * 移动到的坐标
     *
     * @param x 移动到的坐标
     * @param y 移动到的坐标
     * @return 移动到的房间，没有则为null
     */
    private Room getRoom(int x, int y) {
        Room r;
        // pointToPosition returns a negative value when no grid item is under the point. roomIdEnd
        // keeps this result for setLight.
        roomIdEnd = gridView.pointToPosition(x, y);

        if (roomIdEnd < 0) { // 没有移动到房间上
            r = null;
        } else { // 滑动 到房间中
            RoomAdapter adapter = (RoomAdapter) gridView.getAdapter();
            r = adapter.getItem(roomIdEnd);
            // The add-room tile is a grid item too, but a drop on it counts as no room.
            if (r.isRoomPlus()) {// 滑动到 房间的加号上
                r = null;
            } else {
                Log.i(TAG, "get room" + r);
            }
        }
        return r;
    }


    /**
     * 移动屏幕中 灯的坐标(x or y) -边界的调整值 （0，border）区间)
     *
     * @param xy     x或者y
     * @param border 边界的参数
     * @return 调整后的坐标
     */
    private int borderAdjust(int xy, int border) {
        // This clamps to the range lightWidth/2 to border - lightWidth/2. With lightWidth 60 and
        // border 720, 10 becomes 30 and 700 becomes 690.
        if (xy < lightWidth / 2) {
            xy = lightWidth / 2;
        } else if (xy > border - lightWidth / 2) {
            xy = border - lightWidth / 2;
        }
        return xy;
    }

    /**
     * 更新该房间 灯的排布
     *
     * @param rId 房间id
     */
    private void updateLightLayout(int rId) {
        if (gridView == null) {
            Log.e(TAG, "gridView null ");
            return;
        }
        if (gridView.getAdapter() == null) {
            Log.e(TAG, "gridView getAdapter  null ");
            return;
        }

        RoomAdapter roomAdapter = (RoomAdapter) gridView.getAdapter();
        Room room = roomAdapter.getItem(rId);
        if (room == null) {
            Log.e(TAG, "room null " + rId);
            return;
        }
        // Only visible views are repositioned. The view being dragged is hidden in onScroll and
        // has already been removed from the room in onTouch.
        for ( Light light : room.getLight()) {
            View v = light.getView();
            if (v != null && v.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                // Lights in big rooms keep their free positions.
                if (room.isBig) {

                } else {
                    int index = room.getLight().lastIndexOf(light) + 1;
                    Log.i(TAG, "size " + room.getLight().size() + " index " + index);
                    int row = (int) Math.floor((index - 1) * 1.0f / 3.0f);
                    int column = index % 3 == 0 ? 2 : (index % 3) - 1;
                    int mLeft = column * (lightWidth + margin_x) + margin_x;
                    int mTop = row * (lightWidth + margin_y) + margin_y;
                    // The margins are written into the view's existing layout params, and light.x
                    // and light.y are kept in step with them.
                    layoutParams.setMargins(mLeft, mTop, 0, 0);
                    light.x = mLeft;
                    light.y = mTop;

                }
            }

        }
    }


    /**
     * The detector's results decide what onTouch does. Only the callbacks overridden here act on
     * the touched light in holder.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {//轻点
            // For a cold-warm light in cold-warm mode, an off light is sent its cold and warm
            // values through ColorColdChange and an on light gets ColdPassChange. A non-cold-warm
            // light toggles through ColorChang. A cold-warm light outside that mode always gets
            // ColdPassChange.
            if (holder.light.isInColdWarmState&&holder.light.isColdWarmRgb()){//---如果是冷暖灯---
                Log.e(TAG, "---onSingleTapConfirmed---true---" + holder.light.isInColdWarmState+"---" + holder.light.isTurnOn);
                if(!holder.light.isTurnOn){
                    EventBus.getDefault().post(new ColorColdChange(holder.light.getAddress(), holder.light.getCold(),holder.light.getWarm()));
                }else{
                    EventBus.getDefault().post(new ColdPassChange(holder.light.getAddress(), holder.light.getCold(),holder.light.getWarm()));
                }

            }else if (!holder.light.isColdWarmRgb()){
                Log.e(TAG, "---onSingleTapConfirmed1---false---" + holder.light.isInColdWarmState +"---" + !holder.light.isTurnOn);
                EventBus.getDefault().post(new ColorChang(holder.light.getAddress(), holder.light.getColor(), !holder.light.isTurnOn));
            }else{//---光亮度转换---
                Log.e(TAG, "---onSingleTapConfirmed2---false---" + holder.light.isInColdWarmState +"---" + holder.light.isTurnOn);
                EventBus.getDefault().post(new ColdPassChange(holder.light.getAddress(), holder.light.getCold(),holder.light.getWarm()));
            }

            // The view is updated to the flipped on state, with -1 in the color slot, and then
            // State re-evaluates the all-lights state.
            state.updateViewColor(holder.light.getAddress(), -1, !holder.light.isTurnOn);
            state.isAllTurn();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Color editing goes through the LED fragment, which receives the light's address and
            // current color.
            fragment_led.startSetColorActivity(holder.light.getAddress(), holder.light.getColor());


        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int x = (int) e2.getRawX();
            int y = (int) e2.getRawY();
            y -= titleHeight;
            x = borderAdjust(x, state.viewPageWidth);
            y = borderAdjust(y, state.viewPageHeight + viewLightViewHeight - lightWidth / 2);
            // Each scroll event records the source room id, so the drop in onTouch knows which
            // room or list to remove the light from.
            roomId=holder.light.getRoomNameId();
           if (mView.getVisibility()==View.VISIBLE){
               mView.setVisibility(View.INVISIBLE);
           }
            // The flag is true while dragging, and the drop in onTouch passes false. A light that
            // is off is drawn in black.
            dragView.drawdrag(x, y, true, holder.light.isTurnOn ? holder.light.getColor() : Color.BLACK);
            return true;
        }
    }

}
