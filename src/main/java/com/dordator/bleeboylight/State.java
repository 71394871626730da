/*
 * Keeps one shared, in-memory model of the app's lights, rooms, scenes and songs, together with
 * the adapters and grid views that show them. Callers must set the context, activity and LED
 * fragment before load() does any work; load() then registers on the default EventBus and, once
 * per process, builds the light adapters, the room pages and the scene list. LightFind and
 * LightLost events move lights between the free light list, rooms and a lost list, while
 * listAllLight holds every light currently found. Room and scene edits post BitmapChange events,
 * whose background handler saves the light/room JSON and writes or deletes the image file. Colour,
 * cold/warm and on/off updates find lights by address, or all of them through ALL_DEVICE, and
 * redraw their views.
 */
package com.dordator.bleeboylight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordator.bleeboylight.activity.Fragment_Led;
import com.dordator.bleeboylight.activity.Fragment_Music;
import com.dordator.bleeboylight.activity.Fragment_Scene;
import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.adapter.LightListAdapter;
import com.dordator.bleeboylight.adapter.MusicLightAdapter;
import com.dordator.bleeboylight.adapter.RoomAdapter;
import com.dordator.bleeboylight.adapter.SceneAdapter;
import com.dordator.bleeboylight.adapter.SceneLightAdapter;
import com.dordator.bleeboylight.adapter.ViewPagerAdapter;
import com.dordator.bleeboylight.control.event.BitmapChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.control.event.LightFind;
import com.dordator.bleeboylight.control.event.LightLost;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.LightViewFactory;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboylight.model.Scene;
import com.dordator.bleeboylight.model.Song;
import com.dordator.bleeboylight.view.DragView;
import com.dordator.bleeboyligt.tool.JsonLightRoomUtils;
import com.dordator.bleeboyligt.tool.JsonUtils;
import com.dordator.bleeboyligt.tool.OperateHardware;
import com.dordator.bleeboyligt.tool.OperaterFile;
import com.dordator.bleeboyligt.tool.Util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton: the constructor is private and getState() returns one eagerly built instance, so
 * every screen reads and changes the same lists.
 */
public class State {

    private static final String TAG = "State";
    private static final State state = new State();
    private DragView dragView;
    /**
     * Set from the context in setActivity_Fragment_Size; callers read it directly.
     */
    public float dip2pxScale;
    private MainActivity mActivity;
    private Fragment_Led fragment_led;
    private Fragment_Scene fragment_scene;
    private Fragment_Music fragment_music;
    private Context mContext;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Page width is the screen width, and the height is copied from it, so room pages are square.
     */
    public int viewPageWidth;
    public int viewPageHeight;
    /**
     * Pixel size of a light icon; load() fills it from 60dp only while it is still zero, so a
     * value set earlier is kept.
     */
    public int lightWidth;

    /**
     * Becomes true after the first full load, so later load() calls only re-check EventBus
     * registration and never add rooms, pages or scenes a second time.
     */
    private boolean isLoad = false;
    /**
     * 灯列表adapter
     */
    private LightListAdapter fragment1LightAdapter;
    /**
     * 房间背景列表
     */
    private List<Room> roomList;
    /**
     * 房间背景Adapter列表
     */
    private List<RoomAdapter> roomAdapterList;

    /**
     * 场景列表
     */
    private List<Scene> sceneList;
    /**
     * 灯列表
     */
    private List<Light> lightList;
    /**
     * 丢失的灯列表
     */
    private List<Light> lightList_old;
    /**
     * 所有添加设备列表
     */
    private List<Light> listAllLight;
    /**
     * 房间内灯列表
     */
    private List<Light> listLightRoom;

    /**
     * 灯原来的房间地址（哪一个房间）
     */
    private List<Light> lightRoomNumberList;

    /**
     * 歌曲列表
     */
    private List<Song> songList;

    private Handler mHandler = new Handler();
    /**
     * viewPage列表
     */
    private List<View> viewList;
    /**
     * 场景adapter
     */
    private SceneAdapter sceneAdapter;
    private EventBus eventBus;
    /**
     * Must be set before addRoom, removeRoom or editRoom, which call it with no null check.
     */
    private OnStateChangedListener mStateChangedListener;
    /**
     * Result of mActivity.firstLoad(); loadRoom and loadScene use it to pick built-in defaults or
     * the saved JSON.
     */
    private boolean isFirstLoad;
    private List<Light> lightState;
    private Light lightTwo;
    private MusicLightAdapter musicLightAdapter;
    private SceneLightAdapter sceneLightAdapter;
    /**
     * Sentinel address that the colour, cold/warm and restore methods treat as every light in
     * listAllLight.
     */
    public static final String ALL_DEVICE = "ALL_DEVICE";

    private ImageView imageView;
    public static final String COLD = "COLD";
    public static final String WARM = "WARM";
    public static final String COLOR = "COLOR";
    public static final String ISCOLDWARM = "ISCOLDWARM";
    public static final String ADDRESS = "ADDRESS";

    /**
     * 按地址去重灯列表时使用
     */
    private Map<String,Light> lightPressrvationMap = new HashMap<String,Light>();

    private State() {
        roomList = new ArrayList<Room>();
        roomAdapterList = new ArrayList<RoomAdapter>();
        sceneList = new ArrayList<Scene>();
        lightList = new ArrayList<Light>();
        lightList_old = new ArrayList<Light>();
        // listAllLight and listLightRoom are copy-on-write, so a loop over them sees a snapshot
        // and keeps working while the same list is added to or removed from, including saveData on
        // the EventBus background thread.
        listAllLight = new CopyOnWriteArrayList<Light>();
        listLightRoom = new CopyOnWriteArrayList<Light>();
        lightRoomNumberList = new ArrayList<Light>();
        songList = new ArrayList<Song>();
        viewList = new ArrayList<View>();
        lightState = new ArrayList<Light>();
        lightTwo = null;
        imageView = null;
    }

    public static State getState() {
        return state;
    }

    /**
     * Must run before load(), which does nothing while mContext is null.
     */
    public void setActivity_Fragment_Size(Context context, MainActivity activity) {
        mActivity = activity;
        mContext = context;
        dip2pxScale = OperateHardware.dip2pxScale(context);
        viewPageWidth = OperateHardware.getSreenWidth(context);
        viewPageHeight = viewPageWidth;
    }

    public void setFragment_LED(Fragment_Led fragment) {
        fragment_led = fragment;
    }

    public void setActivity_Fragment_Scene(Fragment_Scene fragment) {
        fragment_scene = fragment;
    }

    public MainActivity getmActivity() {
        return mActivity;
    }

    public Fragment_Led getFragment_led() {
        return fragment_led;
    }

    public Fragment_Scene getFragment_scene() {
        return fragment_scene;
    }

    public List<Light> getLightState() {
        return lightState;
    }

    public void setLightState(List<Light> lightState) {
        this.lightState = lightState;
    }

    public ViewPagerAdapter getViewPagerAdapter() {
        return viewPagerAdapter;
    }

    public void setViewPagerAdapter(ViewPagerAdapter viewPagerAdapter) {
        this.viewPagerAdapter = viewPagerAdapter;
    }

    /**
     * Needs setActivity_Fragment_Size and setFragment_LED first: loadRoom reads resources through
     * fragment_led and firstLoad() through mActivity.
     */
    public void load() {
        // 加载Event Bus
        if (mContext != null) {
            eventBus = EventBus.getDefault();
            if (lightWidth == 0) {
                lightWidth = OperateHardware.dip2px(State.getState().getContext(), 60.0F);
            }

            try {
                // The isRegistered check keeps repeated load() calls from registering twice; a
                // registration failure is logged and the load still goes on.
                if (!eventBus.isRegistered(this)) {
                    eventBus.register(this);
                }
            } catch (EventBusException e) {
                Log.i(TAG, e.getMessage());
            }
            Log.e(TAG, "isLoad " + isLoad);
            if (!isLoad) {
                // 判断是否第一次加载
                isFirstLoad = mActivity.firstLoad();
                loadLight();
                loadRoom();
                loadScene();
                isLoad = true;
            }

        }
    }

    /**
     * 加载列表
     */
    private void loadLight() {
        // The adapters are created once and wrap the live lightList and listAllLight, so later
        // adds show up after notifyDataSetChanged with no new adapter.
        lightList_old.clear();
        if (fragment1LightAdapter == null)
            fragment1LightAdapter = new LightListAdapter(mContext, lightList);
        if (musicLightAdapter == null)
            musicLightAdapter = new MusicLightAdapter(mContext, listAllLight);
    }

    /**
     * 加载房间页面
     */
    private void loadRoom() {

        // The plus tile goes in first and every later room is inserted at size() - 1, so the plus
        // tile always stays last; e.g. [plus] becomes [bedroom, plus].
        if (roomList.isEmpty()) {
            Room room2plus = Room.createRoomPlus(mContext);
            roomList.add(room2plus);

            // 最开始默认的房间背景
            Bitmap bitmap;
            // This bedroom image is the default room background on first load and the fallback for
            // any saved room whose image file cannot be read.
            bitmap = BitmapFactory.decodeResource(
                    fragment_led.getResources(), R.drawable.bed_room);
            Log.e(TAG, "---isFirstLoad---" + isFirstLoad);
            if (isFirstLoad) {
                Room defRoom = new Room(bitmap, mActivity.getResources().getString(R.string.bedroom));
                // Posting the event makes the background handler save the JSON and store this
                // image under the room's ID.
                eventBus.post(new BitmapChange(defRoom.getRoomBg(), defRoom.getID(), true));
                roomList.add(roomList.size() - 1, defRoom);
            } else {
                Log.e(TAG, "---isFirstLoad---" + roomList.size());
                List<Room> rlist = JsonUtils.parseRoom(mActivity);
                Log.e(TAG, rlist.toString());
                for (Room e : rlist) {
                    // Each saved room's background is read from the file named by its ID.
                    Bitmap b = OperaterFile.readBitmap(e.getID());
                    b = b == null ? bitmap : b;
                    e.setRoomBg(b);
                    roomList.add(roomList.size() - 1, e);
                }
                Log.e(TAG, "---isFirstLoad---" + roomList.size());
            }
            // Pages are built only after roomList holds all rooms plus the plus tile.
            roomAdjust();
        }
    }

    // 加载场景
    private void loadScene() {
        // Parallel arrays: index i pairs a scene image with its name, and the loop bound 5 matches
        // both lengths.
        int[] bitmaps = new int[]{R.drawable.mode1, R.drawable.mode2, R.drawable.mode3, R.drawable.mode4, R.drawable.mode5};
        int[] strs = new int[]{R.string.reading_time, R.string.cool, R.string.captivate, R.string.romantic, R.string.bright};
         if (isFirstLoad) {
             for (int i = 0; i < 5; i++) {
                 Scene defScene = new Scene(mActivity.getResources().getString(strs[i]),
                         BitmapFactory.decodeResource(mContext.getResources(),
                                 bitmaps[i]));
                 eventBus.post(new BitmapChange(defScene.getBitmap(), defScene.getID(), true));
                 sceneList.add(defScene);
                 // Scene JSON is rewritten after each add, so the final write holds all five
                 // default scenes.
                 saveScene();
             }

         } else {
             // Fallback image for saved scenes whose bitmap file is missing.
             Bitmap readTimeBmp = BitmapFactory.decodeResource(mContext.getResources(),
                     bitmaps[0]);
             List<Scene> slist = JsonUtils.parseScene(mActivity);
             for (Scene s : slist) {
                 Bitmap b = OperaterFile.readBitmap(s.getID());
                 b = b == null ? readTimeBmp : b;
                 s.setBitmap(b);
                 sceneList.add(s);
             }
         }
        sceneAdapter = new SceneAdapter(mContext, sceneList);
        Log.e("listAllLight灯的数量",""+"---" + listAllLight.size());
        // Wraps listAllLight, which is still empty at load time and fills as LightFind events
        // arrive.
        sceneLightAdapter = new SceneLightAdapter(mContext, listAllLight);
    }

    /**
     * 房间列表调整
     */
    private void roomAdjust() {
        int p_num = 0;
        // Exactly two entries (one room plus the plus tile) get two pages, numbered 0 and 1.
        if (roomList.size() == 2) {
            // 给gridView添加adapter
            RoomAdapter roomAdapterOne = new RoomAdapter(mContext, roomList, 0);
            RoomAdapter roomAdapterTwo = new RoomAdapter(mContext, roomList, 1);
            roomAdapterList.add(roomAdapterOne);
            roomAdapterList.add(roomAdapterTwo);
            GridView gr1 = new GridView(mContext);
            gr1.setAdapter(roomAdapterOne);
            roomAdapterOne.setView(gr1);
            GridView gr2 = new GridView(mContext);
            gr2.setAdapter(roomAdapterTwo);
            roomAdapterTwo.setView(gr2);
            viewList.add(gr1);
            viewList.add(gr2);


        } else {
            if (!roomList.isEmpty()) {
                // Page count is the ceiling of rooms over PAGE_SIZE, computed in float; one room
                // more than a full page adds a second page.
                p_num =  (int) Math.ceil(roomList.size() / (float) RoomAdapter.PAGE_SIZE);
            }
            for (int i = 0; i < p_num; i++) {
                Log.e(TAG, "---运行的次数为---" + i);
                RoomAdapter roomAdapter = new RoomAdapter(mContext, roomList,
                        i);
                roomAdapterList.add(roomAdapter);
                GridView grid = new GridView(mContext);
                grid.setAdapter(roomAdapter);
                // setView links each adapter to its grid, which lightOriginalLocation later
                // reaches through getGridView to add icons.
                roomAdapter.setView(grid);
                viewList.add(grid);
            }
        }

    }

    public List<View> getViewPageList() {
        return viewList;
    }

    public LightListAdapter getFragment1LightAdapter() {
        return fragment1LightAdapter;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    public List<RoomAdapter> getRoomAdapterList() {
        return roomAdapterList;
    }

    public SceneAdapter getSceneAdapter() {
        return sceneAdapter;
    }

    /**
     * roomList itself is not changed here; the listener gets the room after the image-and-save
     * event is posted.
     */
    public void addRoom(final Room r) {
        eventBus.post(new BitmapChange(r.getRoomBg(), r.getID(), true));
        mStateChangedListener.OnRoomListAdd(r);
    }

    public void removeRoom(final Room r) {
        // isAdd false makes the background handler delete the room's image file.
        eventBus.post(new BitmapChange(r.getRoomBg(), r.getID(), false));
        mStateChangedListener.OnRoomListRemove(r);
    }

    public void setStateChangedListener(OnStateChangedListener s) {
        mStateChangedListener = s;
    }

    public interface OnStateChangedListener {
        void OnRoomListAdd(Room addRoom);

        void OnRoomListRemove(Room removeRoom);

        void OnRoomListEdit(int pos);
    }

    public void editRoom(int position) {
        // position must be a valid roomList index, or get() throws before anything is posted.
        Room r = roomList.get(position);
        eventBus.post(new BitmapChange(r.getRoomBg(), r.getID(), true));
        mStateChangedListener.OnRoomListEdit(position);
    }

    public Context getContext() {
        return mContext;
    }

    public DragView getDragView() {
        return dragView;
    }

    public void setDragView(DragView dragView) {
        this.dragView = dragView;
    }

    public GridView getCurrentView() {
        return fragment_led.getCurrentView();
    }

    /**
     * synchronized on this instance, as is saveScene, so background BitmapChange handlers and
     * other callers never write JSON at the same time. Lights whose room UUID equals
     * Room.LIGHT_LIST are left out; the rest are saved together with roomList.
     */
    public synchronized void saveData() {
        List<Light> temp = new ArrayList<Light>();
        for (Light ll : listAllLight) {
            if (!ll.getRoomUUID().equals(Room.LIGHT_LIST)) {
                temp.add(ll);
            }
        }
        if (roomList.size() == 1) {
            Log.d(TAG, Thread.currentThread().getStackTrace().toString());
        }
        JsonUtils.writeJson(temp, roomList, mActivity);
    }

    public synchronized void saveScene() {
        JsonUtils.writeSceneJson(sceneList, mActivity);
    }

    /**
     * 当灯找到的时候执行
     */
    public void onEventMainThread(LightFind light) throws InterruptedException {
        // 已经添加过的灯不做处理
        for (Light lightfind : listAllLight) {
            // Returns before any change, so a repeated find event leaves every list untouched.
            if (lightfind.getAddress().equals(light.address)) {
                return;
            }
        }

        Light newLight = new Light(light.address, light.color,
                light.isTurn, light.isInColdWarm,
                getContext().getResources().getString(R.string.light));
        Log.e(TAG, "---看下情况" + light.address + "---" + light.color + "---" + light.isTurn + "---" + light.isInColdWarm);
        newLight.setIsColdWarmRgb(light.isColdWarmRgb);
        // 灯保存过的名字
        for (Light saved : JsonUtils.parseLight(mActivity)) {
            // No break: when several saved entries share the address, the last one's name wins.
            if (saved.getAddress().equals(light.address)) {
                newLight.setName(saved.getName());
            }
        }

        if (light.isInColdWarm) {
            newLight.setColdAndWarm(light.cold, light.warm);
        }

        // Matches are gathered first and removed together, because removing from the ArrayList
        // while looping over it would throw ConcurrentModificationException.
        List<Light> temp = new ArrayList<Light>();
        for (Light ll : lightList_old) {
            if (ll != null && ll.getAddress().equals(light.address)
                    && !ll.getAddress().equals(Room.LIGHT_LIST)) {
                temp.add(ll);
            }
        }
        lightList_old.removeAll(temp);
        // 灯列表中已经存在此灯则不做处理
        for (Light l : lightList) {
            if (l.getAddress().equals(light.address)) {
                return;
            }
        }

        // 读取灯原来的房间
        lightRoomNumberList = JsonLightRoomUtils.readLight(mContext);
        if (lightRoomNumberList == null) {
            Log.e(TAG, "---lightRoomNumberList---为空---" + newLight.getAddress());
            lightList.add(newLight);
            fragment1LightAdapter.notifyDataSetChanged();
        } else {
            // 把灯按照原来的位置放置于房间里，没有保存过的灯放入列表
            if (roomList.size() == 1 || !lightOriginalLocation(newLight)) {
                Log.e(TAG, "---lightOriginalLocation---这个灯没有保存---" + newLight.getAddress());
                lightList.add(newLight);
                fragment1LightAdapter.notifyDataSetChanged();
                JsonLightRoomUtils.updateLight(mContext, newLight);
            }
        }

        listAllLight.add(newLight);
        musicLightAdapter.notifyDataSetChanged();
        fragment1LightAdapter.notifyDataSetChanged();

    }

    /**
     * 灯有没有放置在原来的房间
     */
    public boolean lightOriginalLocation(Light light) {

        for (Light l : lightRoomNumberList) {
            if (l.getAddress().equals(light.getAddress())) {
                // getRoomNameId is the room's place on its page; the saved room name finds the
                // page (place i of page p is roomList index p * 4 + i).
                int index = l.getRoomNameId();
                // The search visits the saved place on each page in turn, e.g. index, index +
                // PAGE_SIZE, index + 2 * PAGE_SIZE, and stops at the first room whose name
                // matches.
                for (int k = index; k < roomList.size(); k += RoomAdapter.PAGE_SIZE) {
                    if (l.getRoomName().equals(roomList.get(k).getRoomNameString())) {
                        index = k;
                        break;
                    }
                }
                // The last room is the plus tile: a light whose place is past the rooms (its room
                // was deleted) goes to the list.
                if (index >= roomList.size() - 1)
                    return false;
                light.x = l.x;
                light.y = l.y;
                light.setRoomName(l.getRoomName());
                light.setRoomNameId(l.getRoomNameId());
                // Any roomId other than -1 makes updateViewColor redraw this light's icon.
                light.setRoomId(0);

                // The icon goes into the grid cell at the saved place, inserted just below the
                // cell's last child. If that cell is not in the grid yet, only the room model gets
                // the light.
                imageView = LightViewFactory.createLight(mContext, light, lightWidth);
                light.setView(imageView);
                // index / PAGE_SIZE turns the roomList index into the page, and so into that
                // page's adapter.
                FrameLayout fb = (FrameLayout) roomAdapterList.get(index / RoomAdapter.PAGE_SIZE).getGridView()
                        .getChildAt(light.getRoomNameId());
                if (fb != null)
                    fb.addView(imageView, fb.getChildCount() - 1);

                roomList.get(index).addLight(light);
                roomAdapterList.get(index / RoomAdapter.PAGE_SIZE).notifyDataSetChanged();
                return true;
            }

        }
        return false;
    }

    /**
     * 灯丢失的时候执行
     */
    public void onEventMainThread(LightLost light){
        Log.e(TAG, "---"+ listAllLight.size());
        Log.e(TAG, "LightLost" + light.address);
        Light l = null;
        for (Light lightEqu : listAllLight) {
            if (lightEqu.getAddress().equals(light.address)) {
                l = lightEqu;
            }
        }

        if (l != null) {
            // 把灯放到lightList_old里面
            int indexLightList_old = lightList_old.lastIndexOf(l);
            if (indexLightList_old >= 0) {
                lightList_old.set(indexLightList_old, l);
            } else {
                lightList_old.add(l);
            }

            fragment1LightAdapter.removeItem(l);

            for (Room r : roomList) {
                // The room's lights are copied into listLightRoom so that r.removeLight inside the
                // loop does not change the list being iterated.
                listLightRoom.clear();
                listLightRoom.addAll(r.getLight());
                Iterator<Light> it = listLightRoom.iterator();
                while (it.hasNext()) {
                    Light e = it.next();
                    if (e.getAddress().equals(light.address)) {
                        try {
                            View view = e.getView();
                            if (view != null) {
                                // The model entry is removed first; if the icon has no parent the
                                // removeView call throws, and the catch only logs, so the room
                                // model still loses the light.
                                r.removeLight(e);
                                ((FrameLayout) e.getView().getParent())
                                        .removeView(e.getView());
                            }
                        } catch (Exception e2) {
                            Log.i(TAG, e2.getMessage());
                        }
                    }
                }
            }

            listAllLight.remove(l);
        }
    }

    public void removeAllLightInRoom() {
        // Covers every entry in roomList, the plus tile included.
        for (Room r : roomList) {
            r.removeAllLight();
        }

    }

    /**
     * Runs on an EventBus background thread. It saves the light and room JSON first, then writes
     * the bitmap under fileName when isAdd is true or deletes that file when false.
     */
    public void onEventAsync(BitmapChange bitmapChange) {
        saveData();
        if (bitmapChange.isAdd) {
            OperaterFile.saveBitmap2Temp(bitmapChange.bitmap, bitmapChange.fileName, mContext);
        } else {
            OperaterFile.delBitmap(bitmapChange.fileName);
        }
    }

    /**
     * Returns the live list, not a copy; changes made by callers affect State.
     */
    public List<Light> getAllLight() {
        return listAllLight;
    }

    // 当灯转换为冷暖状态的时候
    public void setColdWarm(String address, boolean isInColdWarm, int cold,
                            int warm) {
        if (address.equals(ALL_DEVICE)) {
            for (Light light : listAllLight) {
                setColdWarm(light, isInColdWarm, cold, warm);
            }

        } else {
            for (Light light : listAllLight) {
                if (light.getAddress().equals(address))
                    setColdWarm(light, isInColdWarm, cold, warm);
            }
        }
    }

    public void setColdWarm(Light light, boolean isInColdWarm, int cold,
                            int warm) {
        // Cold and warm values are stored only when entering cold/warm mode; leaving it clears the
        // flag but keeps the old values.
        if (isInColdWarm)
            light.setColdAndWarm(cold, warm);
        light.setInColdWarmState(isInColdWarm);
    }

    /**
     * A colour of -1 keeps the current colour, so opaque white, which is also -1 as an int, cannot
     * be set here. Only lights with roomId other than -1 have their icons redrawn.
     */
    public void updateViewColor(String address, int color, boolean turn) {
        Log.e(TAG, "---" + address + "---" + color + "---" + Util.toHexEncoding(color) + "---红---" + Color.red(color) + "---绿---" + Color.green(color) + "---蓝---" + Color.blue(color));
        if (address.equals(ALL_DEVICE)) {
            for (Light light : listAllLight) {
                light.isTurnOn = turn;
                Log.e(TAG, "---true---" + Util.toHexEncoding(color == -1 ? light.getColor() : color)
                        + "---" + turn);
                light.setColor(color == -1 ? light.getColor() : color);
                if (light.getRoomId() != -1) {
                    Log.e(TAG, "----" + light.getRoomId());
                    drawLight(light, turn);
                }
            }
            fragment1LightAdapter.notifyDataSetChanged();
        } else {
            // No break, so the last light with the address is the one updated.
            Light light = null;
            for (Light l : listAllLight) {
                if (l.getAddress().equals(address)) {
                    light = l;
                }
            }

            if (light != null) {
                light.isTurnOn = turn;
                Log.e(TAG, "---false---" + Util.toHexEncoding(color == -1 ? light.getColor() : color) + "---红---" + Color.red(color == -1 ? light.getColor() : color) + "---绿---" + Color.green(color == -1 ? light.getColor() : color) + "---蓝---" + Color.blue(color == -1 ? light.getColor() : color) + "---" + turn);
                light.setColor(color == -1 ? light.getColor() : color);
                Log.e(TAG, "---" + light.getRoomId());
                if (light.getRoomId() != -1) {
                    drawLight(light, turn);

                } else {
                    Log.e("f1LightAdapter电灯的数量", "---"+fragment1LightAdapter.getCount() + "个灯");
                    fragment1LightAdapter.notifyDataSetChanged();
                    sceneLightAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Redraws each room light's matching entry in listAllLight, using the on/off flag of the copy
     * held by the room.
     */
    public void updateViewColorOne(){
        for(Room room : roomList){
            for (Light listLight :room.getLight()){
                for (Light eListLight : listAllLight){
                    if (listLight.getAddress().equals(eListLight.getAddress())){
                        drawLight(eListLight,listLight.isTurnOn);
                    }
                }
            }
        }
    }

    /**
     * The light must already have a view, set when it was placed in a room; an off light is drawn
     * black, whatever its stored colour.
     */
    public void drawLight(final Light light, boolean isTurnOn) {
        int color ;
        if (isTurnOn) {
            color = light.getColor();
        } else {
            color = Color.BLACK;
        }
        Log.e(TAG, "---" + Util.toHexEncoding(color));
        Bitmap b = OperateHardware.getBitmap(color, mContext);
        light.getView().setImageBitmap(b);
    }

    // 所有灯开关状态一致时同步总开关
    public void isAllTurn() {
        boolean isAllSame = false;
        boolean temp = true;
        for (Light light : listAllLight) {
            if (light.isTurnOn == isAllSame) {
                temp = isAllSame;
                continue;
            }
            if (light.isTurnOn != temp) {
                return;
            }
            isAllSame = temp;
        }

        fragment_led.changeSwitch(isAllSame);
    }

    public Scene getScene(String sceneId) {
        for (Scene scene : sceneList) {
            if (scene.getID().equals(sceneId)) {
                return scene;
            }
        }

        // Unknown ids give null, so callers must check.
        return null;
    }

    public SceneLightAdapter getSceneLightAdapter() {
        return sceneLightAdapter;
    }

    public void removeScene(Scene scene) {
        // The background handler deletes the scene's image and saves the light/room JSON; scene
        // JSON is written only by saveScene.
        eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), false));
        sceneList.remove(scene);
        sceneAdapter.notifyDataSetChanged();

    }

    public void addScene(Scene scene) {
        eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), true));
        sceneList.add(scene);
        sceneAdapter.notifyDataSetChanged();

    }

    /**
     * 编辑已有的场景
     */
    public void editScene(Scene scene) {
        // Rewrites the scene's image file under its ID; the scene object is expected to be changed
        // in place already, since sceneList is not touched.
        eventBus.post(new BitmapChange(scene.getBitmap(), scene.getID(), true));
        sceneAdapter.notifyDataSetChanged();

    }

    public List<Song> getSongList() {
        return songList;
    }

    public Fragment_Music getFragment_music() {
        return fragment_music;
    }

    public void setFragment_music(Fragment_Music fragment_music) {
        this.fragment_music = fragment_music;
    }

    public MusicLightAdapter getMusicLightAdapter() {
        return musicLightAdapter;
    }

    public Light getLight(String address) {
        for (Light light : listAllLight) {
            if (light.getAddress().equals(address)) {
                return light;
            }
        }
        // An unmatched address yields the first light. With no lights, get(0) throws
        // IndexOutOfBoundsException.
        return listAllLight.get(0);
    }

    // 恢复灯的原本状态
    public void backPrimaryColor(String address) {
        // Restores the listed lights, or all of them for ALL_DEVICE, by reposting their stored
        // state as colour events.
        if (address.equals(ALL_DEVICE)) {
            for (Light light : listAllLight) {
                Log.e(TAG, "---这是2---");
                backPrimaryColor(light);
            }

        } else {
            Log.e(TAG, "---这是1---");
            for (Light light : listAllLight) {
                if (light.getAddress().equals(address))
                    backPrimaryColor(light);
            }
        }
    }

    public void backPrimaryColor(Light light) {
        // Cold/warm lights repost their stored cold and warm values, other lights their stored
        // colour and on state, and setIsColdWarmRgb records which mode was sent.
        if (light.isInColdWarmState) {
            Log.e(TAG, "---这是3---");
            light.setIsColdWarmRgb(true);
            eventBus.post(new ColorColdChange(light.getAddress(), light
                    .getCold(), light.getWarm()));
        } else {
            Log.e(TAG, "---这是4---");
            light.setIsColdWarmRgb(false);
            eventBus.post(new ColorChang(light.getAddress(), light.getColor(),
                    light.isTurnOn));
        }
    }

    /**
     * Only the free list and the master list are cleared; rooms, the lost list and adapter
     * refreshes are left alone.
     */
    public void cleanLight() {
        lightList.clear();
        listAllLight.clear();
    }


    /**
     * Removes duplicate lights by address: for each address the last occurrence is kept, the same
     * list object is refilled and returned, and its order follows HashMap iteration, not input
     * order.
     */
    public List<Light> removeLight(List<Light> lightPreservation){
        for (Light lightRoot : lightPreservation){
            lightPressrvationMap.put(lightRoot.getAddress(), lightRoot);
        }

        lightPreservation.clear();

        Set<Map.Entry<String, Light>> lightEntrySet = lightPressrvationMap.entrySet();
        for(Map.Entry<String, Light> lightEntry : lightEntrySet){
            lightPreservation.add(lightEntry.getValue());
        }
        lightPressrvationMap.clear();
        return  lightPreservation;
    }


}
