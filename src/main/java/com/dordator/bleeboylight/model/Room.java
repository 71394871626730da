/*
 * Model of a room: a string ID, name, background bitmap, on and big flags, and an ordered list of
 * lights without duplicates. A placeholder room whose ID equals the RoomPLUS constant is built by
 * createRoomPlus and recognized by isRoomPlus.
 */
package com.dordator.bleeboylight.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordator.bleeboylight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Room {

    /**
     * Duplicates are checked with Light.equals, which Light does not override, so only the same
     * object counts as a duplicate.
     */
    private List<Light> mLight = new ArrayList<>();
    /**
     * 房间状态
     */
    public boolean isBig = false,isTurnOn=false;
    /**
     * 房间名字
     */
    private String roomNameString;
    /**
     * 房间id
     */
    private int roomId = 0;
    /**
     * 房间背景图标
     */
    private Bitmap roomBg;

    /**
     * 房间ID
     */
    private String ID;

    public static final String RoomPLUS = "RoomPlus";

    public static final String LIGHT_LIST = "LIGHT_LIST";

    /**
     * New rooms get a fresh random UUID as their ID.
     */
    public Room(Bitmap bg, String roomName) {
        ID = UUID.randomUUID().toString();
        roomBg = bg;
        roomNameString = roomName;
    }

    /**
     * Used by createRoom and createRoomPlus to keep a given ID instead of generating one.
     */
    private Room(String id) {
        ID = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public static Room createRoom(String id, String name, Bitmap bg) {
        Room room = new Room(id);
        room.setRoomNameString(name);
        room.setRoomBg(bg);
        return room;
    }

    public String getID() {
        return ID;
    }

    public Bitmap getRoomBg() {
        return roomBg;
    }

    public String getRoomNameString() {
        return roomNameString;
    }

    public void setRoomBg(Bitmap mBitmap) {
        this.roomBg = mBitmap;
    }

    public void setRoomNameString(String name) {
        this.roomNameString = name;
    }

    public boolean isRoomPlus() {
        return ID.equals(RoomPLUS);
    }

    /**
     * Adding the same Light object twice leaves one entry; a different object with the same
     * address is still added.
     */
    public void addLight(Light l) {
        if (!this.mLight.contains(l)) {
            this.mLight.add(l);
        }
    }

    public void removeLight(Light light) {
        this.mLight.remove(light);
    }

    public void removeAllLight() {
        this.mLight.clear();
    }

    /**
     * Returns the live list, so changes through it skip addLight's duplicate check.
     */
    public List<Light> getLight() {
        return mLight;
    }

    /**
     * The placeholder room has no name, so getRoomNameString returns null for it.
     */
    public static Room createRoomPlus(Context context) {
        Room room = new Room(RoomPLUS);
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.room_plus);
        room.setRoomBg(bg);
        return room;
    }

    public boolean isTurnOn() {
        return isTurnOn;
    }

    public void setTurnOn(boolean isTurnOn) {
        this.isTurnOn = isTurnOn;
    }
}
