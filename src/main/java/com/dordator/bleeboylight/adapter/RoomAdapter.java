/*
 * Shows one page of rooms in a GridView: each adapter instance holds a page number, mIndex, and
 * shows up to PAGE_SIZE rooms from the shared list starting at mIndex times four; a two-room list
 * is a special case with one room per page. Each bind inflates a new room view, scales the room
 * background to full or half size, and records that choice in room.isBig. A click on a room
 * switches all its lights at once by posting EventBus events. A long click opens an edit and
 * delete overlay, and delete hands the room's lights back to the main light list through State.
 * After setView, every layout change of the grid calls initLightView, which lays out light views
 * inside each room's FrameLayout on a three-column grid and merges the room's lights into the
 * saved light list.
 */
package com.dordator.bleeboylight.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.control.event.ColdPassChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.LightViewFactory;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboylight.view.RoomLayout;
import com.dordator.bleeboyligt.tool.JsonLightRoomUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends BaseAdapter {
    /**
     * Rooms per page; getCount and getItem both page by this value.
     */
    public static final int PAGE_SIZE = 4;
    private static final String TAG = "RoomAdapter";
    private LayoutInflater mInflater;
    private int mIndex;
    /**
     * Holds the same list reference as mList.
     */
    private List<Room> List;
    /**
     * Shared app state supplying page sizes, fragments and light drawing.
     */
    private State state = State.getState();
    private Context mContext;
    private GridView mGridView;
    private int viewWidth;
    private int viewHeight;
    private int lightWidth;
    private int margin_x;
    private int margin_y;
    /**
     * Working list refilled on each merge in initLightView and returned as is by
     * getLigtCoordinate.
     */
    private List<Light> ligtCoordinate = null;
    private List<Room> mList;

    public RoomAdapter(Context context, List<Room> pojos, int index) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mIndex = index;
        List = pojos;
        this.mList = pojos;
        viewWidth = state.viewPageWidth;
        // Room height is the page width less 80 px, not the page height.
        viewHeight = state.viewPageWidth - 80;
        lightWidth = state.lightWidth;
        // Horizontal gap for three lights in half a page with four gaps: width 1000 and lightWidth
        // 100 give (500 - 300) / 4 = 50; a negative result falls back to 5.
        margin_x = (state.viewPageWidth / 2 - lightWidth * 3) / 4;
        if (margin_x < 0) {
            margin_x = 5;
        }
        // Vertical gap for two rows with three gaps: height 800 and lightWidth 100 give (400 -
        // 200) / 3 = 66; a negative result falls back to 5.
        margin_y = (state.viewPageHeight / 2 - lightWidth * 2) / 3;
        if (margin_y < 0) {
            margin_y = 5;
        }
        ligtCoordinate = new ArrayList<Light>();
    }

    public List<Light> getLigtCoordinate() {
        // Returns the internal list itself, so its contents change whenever initLightView merges
        // again.
        return this.ligtCoordinate;
    }

    public void setView(GridView g) {
        mGridView = g;
        // The listener stays on the grid, so lights are laid out again after every layout pass,
        // not just the first.
        mGridView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        initLightView((GridView) v);
                    }
                });
    }

    public List<Room> getList() {
        return this.mList;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public int getCount() {
        // Rooms left from this page onward, capped at PAGE_SIZE: with 6 rooms page 0 gives 4 and
        // page 1 gives 6 - 4 = 2; any two-room list gives 1.
        int count = mList.size() - mIndex * PAGE_SIZE;
        if (mList.size() == 2) {
            count = 1;
        }
        if (count > PAGE_SIZE) {
            count = PAGE_SIZE;
        }
        Log.e(TAG, "---RoomAdapter---" + mList.size() + "---" + count);

        return count;
    }

    @Override
    public Room getItem(int position) {
        // With two rooms each page holds one room, so page mIndex shows room mIndex; otherwise
        // page 1, position 2 maps to room 6.
        if (mList.size() == 2) {
            return mList.get(mIndex + position);
        } else {
            return mList.get(mIndex * PAGE_SIZE + position);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final Room room = getItem(position);
        // The room's id becomes its position on this page, and initLightView later copies it into
        // each light's room name id.
        room.setRoomId(position);
        // convertView is ignored, so each call inflates and fills a new view.
        ViewHolder holder = new ViewHolder();
        convertView = createViewAndInitHolder(holder);
        //重设room大小
        reSizeRoom(holder, room);
        //控件设置
        viewSetting(holder, room);

        return convertView;
    }

    //创建视图并初始化控件及设置tag
    private View createViewAndInitHolder(ViewHolder holder) {
        View convertView = mInflater.inflate(R.layout.room_item, null);
        holder.roomBg = (ImageView) convertView.findViewById(R.id.iv_room_bg);
        holder.view_edit = convertView.findViewById(R.id.layout_edit);
        holder.view_delete = convertView.findViewById(R.id.layout_delete);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_room_name);
        holder.lo_edit = convertView.findViewById(R.id.lo_edit);
        convertView.setTag(holder);
        return convertView;
    }

    private void reSizeRoom(final ViewHolder holder, final Room room) {
        Bitmap bitmap = room.getRoomBg();
        // A real room shown alone on its page fills the full area and is marked big; every other
        // case, the add-room tile included, is drawn at half width and half height.
        if (getCount() == 1 && !room.isRoomPlus()) {

            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, false);
            holder.roomBg.setImageBitmap(scaledBitmap);
            room.isBig = true;
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, viewWidth / 2, viewHeight / 2, false);
            holder.roomBg.setImageBitmap(bitmap);
            room.isBig = false;
        }
    }

    private void viewSetting(final ViewHolder holder, final Room room) {
        // Text size follows page width: width 1000 gives 20.
        holder.tv_name.setTextSize(viewWidth / 50f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.view_edit.getLayoutParams();
        // Width 1000 gives a 25 px margin; the same params object is then given to both the edit
        // and the delete views.
        int margin = viewWidth / 40;
        params.setMargins(margin, margin, margin, margin);
        holder.view_edit.setLayoutParams(params);
        holder.view_delete.setLayoutParams(params);
        if (room.isRoomPlus()) {
            holder.tv_name.setText("");
        } else {
            holder.tv_name.setText(room.getRoomNameString());
        }
        holder.roomBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room.isRoomPlus()) {
                    /**
                     * 添加房间处添加对话框
                     *
                     */
                    state.getFragment_led().showDialog();
                } else {
                    // The room's flag is applied to every light as read, then flipped at the end,
                    // so the next click does the opposite.
                    boolean isOn = room.isTurnOn();
                    List<Light> lights = room.getLight();
                    for (Light l : lights) {
                        l.isTurnOn = isOn;
                        state.drawLight(l, isOn);
                        // Lights that support cold and warm are sent their cold and warm values,
                        // as a ColorColdChange when switched on or a ColdPassChange when off;
                        // other lights get a ColorChang with their color and on flag.
                        if (l.isColdWarmRgb()) {
                            Log.e(TAG, "---是房间里的灯1---" + l.isInColdWarmState + "---" + isOn);
                            if (isOn) {
                                EventBus.getDefault().post(
                                        new ColorColdChange(l.getAddress(), l.getCold(), l.getWarm()));// 将灯光广播出去
                            } else {
                                EventBus.getDefault().post(
                                        new ColdPassChange(l.getAddress(), l.getCold(), l.getWarm()));
                            }
                        } else {
                            Log.e(TAG, "---是房间里的灯2---" + l.isInColdWarmState + "---" + isOn);
                            EventBus.getDefault().post(
                                    new ColorChang(l.getAddress(), l.getColor(),
                                            l.isTurnOn));// 将灯光广播出去
                        }
                    }
                    room.setTurnOn(!isOn);
                }
            }
        });
        holder.roomBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a real room consumes the long click and shows the overlay; the add-room
                // tile returns false.
                if (!room.isRoomPlus()) {
                    holder.lo_edit.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });
        holder.view_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.lo_edit.setVisibility(View.GONE);
                // Each light is detached from the room, its room ids set to -1 and its UUID to the
                // list marker, saved, and handed back to the main light adapter before the room is
                // removed.
                for (Light l : room.getLight()) {
                    l.setRoomId(-1);
                    l.setRoomNameId(-1);
                    l.setRoomUUID(Room.LIGHT_LIST);
                    JsonLightRoomUtils.updateLight(mContext, l);
                    state.getFragment1LightAdapter().addItem(l);
                }
                state.getFragment1LightAdapter().notifyDataSetChanged();
                state.removeRoom(room);
            }
        });
        holder.view_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is taken from the full room list, not the page position.
                int id = mList.lastIndexOf(room);
                state.getFragment_led().startRoomSetting(null, true, id);
                holder.lo_edit.setVisibility(View.GONE);
            }
        });
        holder.lo_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化所有的灯光的坐标	初始有为0 有一个为0.....不为0之类的
     *
     * @param fl    房间对应的容器
     * @param room 房间
     * @Title: initLightView
     */
    private void initLightView(final FrameLayout fl, final Room room) {
        // 1.加上灯光后 先要 判断是移动还是增加
        if (!room.isRoomPlus()) {
            List<Light> lightList = room.getLight();
            int lightNum = lightList.size();
            // The room view is assumed to hold three children of its own, so only the rest count
            // as light views.
            int lightViewNum = fl.getChildCount() - 3;  //减去房间图标  减去“编辑”“删除”
            // 2.如果是增加
            if (lightNum > lightViewNum && lightViewNum == 0) {
                for (int k = 0; k < lightNum; k++) {
                    Light l = lightList.get(k);
                    // Big rooms keep the x and y each light already has.
                    if (room.isBig) {

                    } else {
                        // Slot k goes to row k / 3 and column k % 3: k = 4 gives i = 5, row 1,
                        // column 1, so with lightWidth 100 and margins 50 and 66 the light sits at
                        // x = 200, y = 232.
                        int i = k + 1;
                        int row = (int) Math.floor((i - 1) * 1.0f / 3.0f);
                        int column;
                        if (i % 3 == 0) {
                            column = 2;
                        } else {
                            column = i % 3 - 1;
                        }
                        l.x = (lightWidth + margin_x) * column + margin_x;
                        l.y = (lightWidth + margin_y) * row + margin_y;
                    }
                    l.setRoomNameId(room.getRoomId());
                    // Each light view is inserted just before the last child, so that child stays
                    // on top.
                    fl.addView(LightViewFactory.createLight(mContext, l, state.lightWidth), fl.getChildCount() - 1);
                }
            }
            // 3.如果是移动  由于已经都在集合中了 重新添加
            else if (lightNum < lightViewNum && lightViewNum > 0) {
                for(int i =0; i < lightViewNum;i++){
                    // Each removal takes the child second from the end, once for each light view
                    // counted.
                    fl.removeViewAt(fl.getChildCount()-2);
                }
                for (int k = 0; k < lightNum; k++) {
                    Light l = lightList.get(k);
                    // 1.计算出坐标
                    if (room.isBig) {

                    } else {
                        int i = k + 1;
                        int row = (int) Math.floor((i - 1) * 1.0f / 3.0f);
                        int column = i % 3 == 0 ? 2 : i % 3 - 1;
                        l.x = (lightWidth + margin_x) * column + margin_x;
                        l.y = (lightWidth + margin_y) * row + margin_y;
                    }
                    l.setRoomNameId(room.getRoomId());
                    // 2.重新创建并添加到父容器
                    fl.addView(LightViewFactory.createLight(mContext, l, state.lightWidth), fl.getChildCount() - 1);
                }
            }

            // 4.合并已保存的灯光和房间里的灯光 去重后写回
            if (room.getLight().size() != 0) {
                // ligtCoordinate is emptied first, so no entry of an earlier pass is written back;
                // the saved lights plus this room's lights go through state.removeLight before
                // being written.
                ligtCoordinate.clear();
                ligtCoordinate.addAll(JsonLightRoomUtils.readLight(mContext));
                ligtCoordinate.addAll(room.getLight());
                JsonLightRoomUtils.writeLight(mContext, state.removeLight(ligtCoordinate));

            }
        }
    }

    /**
     * Pairs each visible grid child with the adapter's item at the same index; every child is
     * assumed to be a FrameLayout.
     */
    private void initLightView(GridView gridView) {
        RoomAdapter roomAdapter = (RoomAdapter) gridView.getAdapter();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            initLightView((FrameLayout) gridView.getChildAt(i),
                    roomAdapter.getItem(i));
        }
    }

    public GridView getGridView() {
        return mGridView;
    }

    /**
     * Fresh per bind and set as the view tag; roomLayout is not filled by this adapter.
     */
    static class ViewHolder {
        public ImageView roomBg;
        public View lo_edit;
        public View view_edit;
        public View view_delete;
        public TextView tv_name;
        public RoomLayout roomLayout;
    }

}
