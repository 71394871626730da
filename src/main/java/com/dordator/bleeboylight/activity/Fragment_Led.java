/*
 * Shows the lights in a horizontal list and the rooms as pages of GridViews in a ViewPager. All of
 * these lists and adapters are held by the shared State, and State calls back into this fragment.
 * Room add, edit and remove callbacks keep the pages, their per-page RoomAdapters and the column
 * counts in step with the room list. A master switch posts an on or off EventBus event for every
 * light. Activity results chain a room picture from camera or gallery, through the crop screen,
 * into the room edit screen, and write the colour-setting results back into State. onCreate
 * registers with State and loads it before onCreateView builds the views.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.adapter.LightListAdapter;
import com.dordator.bleeboylight.adapter.RoomAdapter;
import com.dordator.bleeboylight.adapter.ViewPagerAdapter;
import com.dordator.bleeboylight.control.ImageSelectDialog;
import com.dordator.bleeboylight.control.event.ColdPassChange;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboylight.control.event.ColorColdChange;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboylight.view.DragView;
import com.dordator.bleeboylight.view.HorizontalListView;
import com.dordator.bleeboyligt.tool.OperateHardware;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class Fragment_Led extends Fragment {

    private static final String TAG = Fragment_Led.class.getName();
    /**
     * Codes 0, 1 and 3 are used as literals for gallery, camera and crop, so these two must stay
     * distinct from them. Both codes are handled identically in onActivityResult.
     */
    private static final int COLOR_REQUEST_CODE = 4;
    private static final int ALL_COLOR_REQUEST_CODE = 5;

    private Context mContext;
    private LightListAdapter ledAdapter;
    private ImageView imageView_Switch;
    private TextView textView_Switch;
    private View fm_Led;
    private HorizontalListView hv_ledList;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private Room room;
    private List<Room> roomList;
    private List<View> viewPageList;

    private boolean mSwitchOn = false;           //总开关状态|界面图标控制

    private State state = State.getState();
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "---创建");
        // The application context is used for the GridViews and RoomAdapters built later inside
        // State callbacks.
        mContext = getActivity().getApplicationContext();

        initDATA();

    }

    private void initDATA() {
        // The fragment is handed to State before load, so State can call back into it, for example
        // changeSwitch or startSetColorActivity.
        state.setFragment_LED(this);
        roomList = state.getRoomList();
        state.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the ViewPager and the switch views are then looked up from
        // this root.
        fm_Led = inflater.inflate(R.layout.fragment_led, null);
        Log.e(TAG, "---创建2----");

        initViewPager();
        initView();
        setListener();

        return fm_Led;
    }

    private void initViewPager() {
        viewPager = (ViewPager) fm_Led.findViewById(R.id.vp_bg);
        viewPageList = state.getViewPageList();
        viewPagerAdapter = new ViewPagerAdapter(viewPageList);
        // The adapter is stored back into State so State can refresh the pager when it changes the
        // shared page list.
        state.setViewPagerAdapter(viewPagerAdapter);
        viewPager.setAdapter(viewPagerAdapter);
    }


    private void initView() {
        state.setDragView((DragView) fm_Led.findViewById(R.id.drag_view));
        imageView_Switch = (ImageView) fm_Led.findViewById(R.id.imageView_switch);
        textView_Switch = (TextView) fm_Led.findViewById(R.id.textView_switch);
        hv_ledList = (HorizontalListView) fm_Led.findViewById(R.id.list_horizontal);
        ledAdapter = state.getFragment1LightAdapter();
        hv_ledList.setAdapter(ledAdapter);
        ledAdapter.setmView(hv_ledList);
    }


    /**
     * Sets the first page to one column when roomList has exactly two entries, and to two columns
     * otherwise; later pages always get two. Needs at least one RoomAdapter, since index 0 is read
     * unconditionally.
     */
    private void changNumColumns() {
        int colum = roomList.size() == 2 ? 1 : 2;
        List<RoomAdapter> roomAdapterList = state.getRoomAdapterList();
        roomAdapterList.get(0).getGridView().setNumColumns(colum);
        Log.e(TAG, "---changNumColumns---" + roomAdapterList.size());
        if (roomAdapterList.size() >= 2) {
            for (int i = 1; i < roomAdapterList.size(); i++) {
                roomAdapterList.get(i).getGridView().setNumColumns(2);
            }
        }
    }

    private void setListener() {

        /**
         * 添加回调
         */
        state.setStateChangedListener(new State.OnStateChangedListener() {
            @Override
            public void OnRoomListAdd(Room room) {
                if (!roomList.contains(room)) {
                    // The new room is inserted before the current last entry, so that entry stays
                    // at the end. For example, [A, B, X] plus C gives [A, B, C, X].
                    roomList.add(roomList.size() - 1, room);
                    Log.e(TAG, "---添加--1---" + roomList.size());
                    List<RoomAdapter> roomAdapterList = state.getRoomAdapterList();
                    Log.e(TAG, "---添加---" + roomAdapterList.size());
                    int roomSize = roomList.size();
                    // A remainder of 1 means the insertion has just started a new last page.
                    int NumLastPage = roomSize % RoomAdapter.PAGE_SIZE;

                    // At two rooms a second page with adapter index 1 is added. At three rooms the
                    // last page and its adapter are dropped again and the pager returns to page 0.
                    // Beyond one full page, a remainder of 1 appends a page whose adapter index
                    // equals the current adapter count.
                    if (roomList.size() == 2) {
                        RoomAdapter roomAdapter = new RoomAdapter(mContext, roomList, 1);
                        GridView g = new GridView(mContext);
                        g.setAdapter(roomAdapter);
                        roomAdapter.setView(g);
                        roomAdapterList.add(roomAdapter);
                        viewPageList.add(g);
                        viewPagerAdapter.notifyDataSetChanged();
                        Log.e(TAG, "---添加--2---");
                    } else if (roomList.size() == 3) {
                        viewPageList.remove(viewPageList.size() - 1);
                        state.getRoomAdapterList().remove(state.getRoomAdapterList().size() - 1);
                        viewPagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                        Log.e(TAG, "---添加--3---");
                    } else if (NumLastPage == 1 && roomList.size() > RoomAdapter.PAGE_SIZE) {
                        Log.e(TAG, "---添加--大于4---");
                        RoomAdapter roomAdapter = new RoomAdapter(mContext, roomList, roomAdapterList.size());
                        GridView g = new GridView(mContext);
                        g.setAdapter(roomAdapter);
                        roomAdapter.setView(g);
                        roomAdapterList.add(roomAdapter);
                        viewPageList.add(g);
                        viewPagerAdapter.notifyDataSetChanged();
                    }


                    //确定从哪一页开始刷新
                    int page = (int) Math.ceil(roomList.size() * 1.0f / RoomAdapter.PAGE_SIZE);
                    if (NumLastPage == 1) {
                        page = page - 2;
                    } else {
                        page = page - 1;
                    }

                    for (int i = page; i < roomAdapterList.size(); i++) {
                        Log.e(TAG, "---OnRoomListAddpage---" + page + "---" + roomList.size() + "---" + roomAdapterList.size());
                        roomAdapterList.get(i).notifyDataSetChanged();
                    }
                    Log.e(TAG, "---添加--5---" + viewPagerAdapter.getCount());
                    changNumColumns();
                }
            }

            @Override
            public void OnRoomListEdit(int position) {
                // Integer division maps a room position to its page. For example, position
                // PAGE_SIZE + 2 falls on page 1.
                RoomAdapter roomAdapter = state.getRoomAdapterList().get(position / RoomAdapter.PAGE_SIZE);
                roomAdapter.notifyDataSetChanged();
            }


            /**
             * 用于删除
             * @param room
             */
            @Override
            public void OnRoomListRemove(Room room) {
                Log.i(TAG, "roomlist before" + roomList.size());
                // Removal goes through State's list, but the later checks read roomList; they rely
                // on both names referring to the same list.
                List<Room> AllRoomList = state.getRoomList();
                List<RoomAdapter> roomAdapterList = state.getRoomAdapterList();
                // The index is taken before removal, so the starting page reflects where the room
                // used to be.
                int rIndex = AllRoomList.lastIndexOf(room);
                AllRoomList.remove(room);

                int NumLastPage = AllRoomList.size() % RoomAdapter.PAGE_SIZE;
                Log.e(TAG, "---" + AllRoomList.size());
                // Mirrors the add handler, which drops a page when the count reaches three.
                // Falling back to two rooms restores the second page with adapter index 1.
                if (AllRoomList.size() == 2) {
                    RoomAdapter roomAdapter = new RoomAdapter(mContext, roomList, 1);
                    GridView g = new GridView(mContext);
                    g.setAdapter(roomAdapter);
                    roomAdapter.setView(g);
                    roomAdapterList.add(roomAdapter);
                    viewPageList.add(g);
                    viewPagerAdapter.notifyDataSetChanged();
                }

                // Rooms after the removed one shift back by one slot, so every page from the
                // removed room's page onward is refreshed. For example, rIndex 2 * PAGE_SIZE gives
                // page 2.
                int page = (int) Math.floor(rIndex * 1.0f / RoomAdapter.PAGE_SIZE);
                Log.e(TAG, "---" + page + "---" + roomAdapterList.size());
                for (int i = page; i < roomAdapterList.size(); i++) {
                    Log.e(TAG, "---适配器的数量---" + roomAdapterList.size() + "---适配器是第几个----" + roomAdapterList.get(i).getIndex()
                            + "---第几个房间---" + room.getRoomId() + "---gridView中个数---" + roomAdapterList.get(i).getGridView().getAdapter().getCount());
                    roomAdapterList.get(i).notifyDataSetChanged();
                }
                // A remainder of 0 means the last page has just become empty, so that page and its
                // adapter are removed together to keep the two lists the same length.
                if (NumLastPage == 0 || roomList.size() == 1) {
                    viewPageList.remove(viewPageList.size() - 1);
                    state.getRoomAdapterList().remove(state.getRoomAdapterList().size() - 1);
                    viewPagerAdapter.notifyDataSetChanged();
                }
                changNumColumns();
            }
        });


        imageView_Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cold/warm lights get a ColdPassChange when switched off and a ColorColdChange
                // when switched on. Both carry cold and 255 - cold, so the two channels always sum
                // to 255; for example, cold 200 gives warm 55. Other lights get a ColorChang with
                // their current colour and an on/off flag.
                if (mSwitchOn) {        //总开关是打开的，要关闭所有灯
                    imageView_Switch.setImageResource(R.drawable.btn_off);
                    textView_Switch.setText(R.string.turn_on_all);

                    for (Light l : state.getAllLight()) {
                        Log.e(TAG, "---关闭Light222---" + l.getAddress() + "---" + l.isColdWarmRgb());
                        if (l.isColdWarmRgb()) {
                            EventBus.getDefault().post(new ColdPassChange(l.getAddress(), l.getCold(), 255 - l.getCold()));
                        } else {
                            eventBus.post(new ColorChang(l.getAddress(), l.getColor(), false));
                        }
                    }
                    state.updateViewColor(State.ALL_DEVICE, Color.WHITE, false);
                } else {                 //总开关是关闭的，要开起所有灯
                    imageView_Switch.setImageResource(R.drawable.btn_on);
                    textView_Switch.setText(R.string.turn_off_all);

                    for (Light l : state.getAllLight()) {
                        Log.e(TAG, "---打开Light222---" + l.getAddress() + "---" + l.isColdWarmRgb());

                        if (l.isColdWarmRgb()) {
                            eventBus.post(new ColorColdChange(l.getAddress(), l.getCold(), 255 - l.getCold()));
                        } else {
                            eventBus.post(new ColorChang(l.getAddress(), l.getColor(), true));
                        }
                    }
                    state.updateViewColor(State.ALL_DEVICE, Color.WHITE, true);
                }
                // The flag is flipped only after all events are posted and the views updated, so
                // each branch reads the state from before the click.
                mSwitchOn = !mSwitchOn;
            }
        });


    }


    public void showDialog() {
        ImageSelectDialog.buildDialog(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Cancelled results are ignored entirely, including by the camera, gallery and crop
        // branches.
        if (resultCode != Activity.RESULT_CANCELED) {
            String macAddress = "";
            int color = 0;
            boolean isOn = false;
            int cold = 0, warm = 0;
            // Only the colour screens return address, colour and cold/warm data; the colour
            // defaults to white when absent.
            if (requestCode == COLOR_REQUEST_CODE || requestCode == ALL_COLOR_REQUEST_CODE) {
                macAddress = data.getStringExtra(State.ADDRESS);
                color = data.getIntExtra(State.COLOR, Color.WHITE);
                isOn = data.getBooleanExtra(State.ISCOLDWARM, false);

            }
            switch (requestCode) {
                case COLOR_REQUEST_CODE:
                case ALL_COLOR_REQUEST_CODE:
                    cold = data.getIntExtra(State.COLD, 0);
                    warm = data.getIntExtra(State.WARM, 0);
                    // The cold/warm values are stored before the view colour is refreshed for that
                    // address.
                    state.setColdWarm(macAddress, isOn, cold, warm);
                    state.updateViewColor(macAddress, color, true);
                    break;
                case 1:             //拍照返回
                    if (OperateHardware.existSDcard()) {
                        // The photo is read from a fixed file in DCIM named from
                        // Activity_Room_Edit.TEMP, not from data, and external storage must be
                        // present.
                        File sdcardTempFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(sdcardTempFile, Activity_Room_Edit.TEMP + ".jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(getActivity(), R.string.no_sd, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:             //裁剪返回
                    Log.i(TAG, "get RESULT_IMAGE_CODE");
                    // The crop screen returns the saved file's Uri, which opens the room editor in
                    // Uri (new room) mode.
                    Uri uri = data.getParcelableExtra(Activity_crop_image.IMAGE);
                    startRoomSetting(uri, false, 0);
                    break;
                case 0:             //相册返回
                    startPhotoZoom(data.getData());
                    break;
                default:
                    Log.i(TAG, "onActivityResult " + requestCode);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Request code 3 routes the crop result to the matching case in onActivityResult; a 1:1
        // ratio produces a square room image.
        Intent intent = new Intent(mContext, Activity_crop_image.class);
        intent.putExtra(Activity_crop_image.IMAGE, uri);
        intent.putExtra(Activity_crop_image.RATIO_X, 1);
        intent.putExtra(Activity_crop_image.RATIO_Y, 1);
        startActivityForResult(intent, 3);
    }


    /**
     * With edit set, the room position is passed as the "ID" extra and the Uri is ignored;
     * otherwise the Uri is sent as the intent data. The result of neither start is awaited.
     */
    public void startRoomSetting(Uri uri, boolean edit, int position) {
        Intent intent = new Intent(getActivity(), Activity_Room_Edit.class);
        if (edit) {
            intent.putExtra(Activity_Room_Edit.TYPE, Activity_Room_Edit.TYPE_ROOM_ID);
            intent.putExtra("ID", position);
            startActivity(intent);
        } else {
            intent.putExtra(Activity_Room_Edit.TYPE, Activity_Room_Edit.TYPE_URI);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    public void startSetColorActivity(String address, int color) {
        Intent intent = new Intent(getActivity(), Activity_color_setting.class);
        intent.putExtra(State.ADDRESS, address);
        intent.putExtra(State.COLOR, color);
        // COLOR_REQUEST_CODE makes the result go through the colour branch of onActivityResult.
        startActivityForResult(intent, COLOR_REQUEST_CODE);
    }

    /**
     * Updates only the icon, the label and the flag, without posting any light events, so State
     * can sync the switch to the lights' actual state.
     */
    public void changeSwitch(boolean bool) {
        if (bool) {
            imageView_Switch.setImageResource(R.drawable.btn_on);
            textView_Switch.setText(R.string.turn_off_all);
            mSwitchOn = true;
        } else {
            imageView_Switch.setImageResource(R.drawable.btn_off);
            textView_Switch.setText(R.string.turn_on_all);
            mSwitchOn = false;
        }
    }

    @Override
    public void onResume() {
        // Light colours are refreshed, the columns are recomputed and the switch state is
        // re-evaluated every time the fragment returns.
        state.updateViewColorOne();
        super.onResume();
        changNumColumns();
        state.isAllTurn();
        Log.e(TAG, "---恢复");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "---暂停");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "---停止");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "---启动");
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Every page this fragment adds is a GridView, and the cast relies on that holding for the
     * shared page list too.
     */
    public GridView getCurrentView() {
        return (GridView) viewPageList.get(viewPager.getCurrentItem());
    }

}
